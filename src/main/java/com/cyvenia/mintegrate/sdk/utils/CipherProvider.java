/*
 * Holds one process-wide encryption helper, chosen once from the device's API level, and forwards
 * encrypt and decrypt calls to it. initialize must run before getInstance, which otherwise returns
 * null, and later initialize calls keep the first instance.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.content.Context;
import android.os.Build;

import com.cyvenia.mintegrate.sdk.crypto.CryptoProvider;
import com.cyvenia.mintegrate.sdk.crypto.FileKeyStoreCipher;
import com.cyvenia.mintegrate.sdk.crypto.OaepKeyStoreCipher;
import com.cyvenia.mintegrate.sdk.crypto.RsaKeyStoreCipher;

public class CipherProvider {

    private static CipherProvider instance;

    private CryptoProvider provider;

    /**
     * API levels 16 and 17 use the file-based cipher and 18 to 22 the RSA one. Every other level,
     * including those below 16, falls to the OAEP cipher.
     */
    private CipherProvider(Context context) {

        // The cipher implementation depends on the platform API level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            provider = new FileKeyStoreCipher(context);
        } else if(Build.VERSION.SDK_INT >= 18 && Build.VERSION.SDK_INT <= 22){
            provider = new RsaKeyStoreCipher(context);
        } else {
            provider = new OaepKeyStoreCipher();
        }

    }

    public static CipherProvider getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        if(instance == null) {
            instance = new CipherProvider(context);
        }
    }

    public String encrypt(String data) {
        return provider.encrypt(data);
    }

    public String decrypt(String encoded) {
        return provider.decrypt(encoded);
    }

}
