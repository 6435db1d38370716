/*
 * Makes the SDK cipher usable as a StringCipher; the constructor only passes the context up, and
 * every method is inherited.
 */
package com.cyvenia.mintegrate.ui.keystore;

import android.content.Context;

/**
 * The SDK's FileKeyStoreCipher as a StringCipher.
 */
public class FileKeyStoreCipher extends com.cyvenia.mintegrate.sdk.crypto.FileKeyStoreCipher implements StringCipher {

    public FileKeyStoreCipher(Context context) {
        super(context);
    }
}
