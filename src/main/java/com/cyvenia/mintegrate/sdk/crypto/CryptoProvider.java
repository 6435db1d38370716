package com.cyvenia.mintegrate.sdk.crypto;

/**
 * Encrypts a short text for storage on the device and decrypts it again, also after a restart.
 */
public interface CryptoProvider {
    String encrypt(String data);

    /**
     * Takes a string that encrypt returned, also one from an earlier run of the app.
     */
    String decrypt(String encoded);
}
