/*
 * Creates a single StringCipher chosen by the device's API level and forwards translate and
 * transliterate calls to it. initialize must run before getInstance; until then getInstance
 * returns null.
 */
package com.cyvenia.mintegrate.ui.utils;

import android.content.Context;
import android.os.Build;

import com.cyvenia.mintegrate.ui.keystore.FileKeyStoreCipher;
import com.cyvenia.mintegrate.ui.keystore.OaepKeyStoreCipher;
import com.cyvenia.mintegrate.ui.keystore.RsaKeyStoreCipher;
import com.cyvenia.mintegrate.ui.keystore.StringCipher;

public class SdkAwareStringConverter {
    private StringCipher converter;

    private static SdkAwareStringConverter instance;

    /**
     * API 16–17 use FileKeyStoreCipher, API 18–22 use RsaKeyStoreCipher, and every other level,
     * including those below 16, uses OaepKeyStoreCipher.
     */
    private SdkAwareStringConverter(Context context) {
        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            converter = new FileKeyStoreCipher(context);
        } else if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            converter = new RsaKeyStoreCipher(context);
        } else {
            converter = new OaepKeyStoreCipher();
        }

    }

    /**
     * Only the first call builds the instance, and later contexts are ignored. The null check is
     * unsynchronized.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            instance = new SdkAwareStringConverter(context);
        }
    }

    public String translate(String input) {
        return converter.translate(input);
    }

    public String transliterate(String input) {
        return converter.transliterate(input);
    }

    public static SdkAwareStringConverter getInstance() {
        return instance;
    }
}
