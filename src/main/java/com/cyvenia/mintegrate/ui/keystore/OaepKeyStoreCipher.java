package com.cyvenia.mintegrate.ui.keystore;

/**
 * The SDK's OaepKeyStoreCipher as a StringCipher.
 */
public class OaepKeyStoreCipher extends com.cyvenia.mintegrate.sdk.crypto.OaepKeyStoreCipher implements StringCipher {

    /**
     * Takes no Context, unlike the file and RSA variants.
     */
    public OaepKeyStoreCipher() {
        super();
    }
}
