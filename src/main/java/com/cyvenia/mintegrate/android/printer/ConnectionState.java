package com.cyvenia.mintegrate.android.printer;

/**
 * The state of the Bluetooth link to a printer.
 */
public enum ConnectionState {
    /**
     * STATE_CONNECTING lasts from connect until the link opens or fails; write refuses during it.
     */
    STATE_NONE, STATE_CONNECTING, STATE_CONNECTED
}
