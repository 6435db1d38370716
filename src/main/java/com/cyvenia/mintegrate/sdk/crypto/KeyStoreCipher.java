/*
 * Provides RSA encryption over the Android key store, with subclasses supplying the key pair
 * parameters, the cipher transformation and an optional cipher parameter spec. Every encrypt or
 * decrypt call goes through keyStore(), which loads the store and makes the key pair under the
 * alias if the alias is not there yet. Encryption uses the public key from the alias's certificate
 * and decryption uses the private key. Both encode with Base64 without line wraps, and any
 * security failure comes out as an IllegalStateException.
 */
package com.cyvenia.mintegrate.sdk.crypto;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

/**
 * RSA with a key pair that the Android key store keeps under one alias and makes on first use.
 */
abstract class KeyStoreCipher implements CryptoProvider {

    private static final String KEY_STORE = "AndroidKeyStore";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String alias;
    private final String transformation;
    /**
     * May be null, as RsaKeyStoreCipher passes, in which case the cipher is set up with its own
     * defaults.
     */
    private final AlgorithmParameterSpec cipherSpec;

    KeyStoreCipher(String alias, String transformation, AlgorithmParameterSpec cipherSpec) {
        this.alias = alias;
        this.transformation = transformation;
        this.cipherSpec = cipherSpec;
    }

    /**
     * What the key store needs to make the key pair under the alias.
     */
    abstract AlgorithmParameterSpec keySpec(String alias);

    private KeyStore keyStore() throws GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        try {
            // The key store has to be loaded before any lookup; its IOException is rewrapped so
            // callers need only one catch.
            keyStore.load(null);
        } catch (java.io.IOException e) {
            throw new GeneralSecurityException(e);
        }
        if (!keyStore.containsAlias(alias)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", KEY_STORE);
            generator.initialize(keySpec(alias));
            // The returned pair is not kept here, because the key store provider holds it under
            // the alias, where the later getCertificate and getKey calls find it.
            generator.generateKeyPair();
        }
        return keyStore;
    }

    @Override
    public String encrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, keyStore().getCertificate(alias).getPublicKey(), cipherSpec);
            return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encryption failed", e);
        }
    }

    @Override
    public String decrypt(String encoded) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // Keys in this key store take no password, hence the null.
            cipher.init(Cipher.DECRYPT_MODE, (PrivateKey) keyStore().getKey(alias, null), cipherSpec);
            return new String(cipher.doFinal(Base64.decode(encoded, Base64.NO_WRAP)), UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("decryption failed", e);
        }
    }
}
