/*
 * Makes the SDK cipher usable as a StringCipher; the constructor only passes the context up, and
 * every method is inherited.
 */
package com.cyvenia.mintegrate.ui.keystore;

import android.content.Context;

/**
 * The SDK's RsaKeyStoreCipher as a StringCipher.
 */
public class RsaKeyStoreCipher extends com.cyvenia.mintegrate.sdk.crypto.RsaKeyStoreCipher implements StringCipher {

    public RsaKeyStoreCipher(Context context) {
        super(context);
    }
}
