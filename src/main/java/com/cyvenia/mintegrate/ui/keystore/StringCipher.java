package com.cyvenia.mintegrate.ui.keystore;

import com.cyvenia.mintegrate.sdk.crypto.CryptoProvider;

/**
 * Encrypts a string before it is stored (translate) and decrypts it after it is read
 * (transliterate), with the SDK's cipher.
 */
public interface StringCipher extends CryptoProvider {

    /**
     * Only renames: translate calls encrypt and transliterate calls decrypt, with nothing added.
     */
    default String translate(String input) {
        return encrypt(input);
    }

    default String transliterate(String input) {
        return decrypt(input);
    }
}
