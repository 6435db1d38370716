/*
 * Supplies KeyStoreCipher with an alias of its own, an OAEP transformation and the matching
 * parameter spec. The key spec comes from KeyGenParameterSpec, and it lets the key pair encrypt
 * and decrypt only with a SHA-256 digest and OAEP padding. Those are the same digest and padding
 * that the constructor hands to the cipher.
 */
package com.cyvenia.mintegrate.sdk.crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * API 23 and later: RSA with OAEP padding (SHA-256, MGF1 with SHA-1 as the key store takes it).
 */
public class OaepKeyStoreCipher extends KeyStoreCipher {

    public OaepKeyStoreCipher() {
        // Because this alias differs from RsaKeyStoreCipher's, the two classes never share a key
        // pair.
        super("mintegrate_oaep", "RSA/ECB/OAEPWithSHA-256AndMGF1Padding",
                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
    }

    @Override
    AlgorithmParameterSpec keySpec(String alias) {
        return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                .build();
    }
}
