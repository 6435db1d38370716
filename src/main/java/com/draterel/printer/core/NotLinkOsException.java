package com.draterel.printer.core;

/**
 * Raised when a printer lacks Link-OS; the message is fixed.
 */
public class NotLinkOsException extends Exception {

    /**
     * The generated serial version UID
     */
    private static final long serialVersionUID = 710438925934533135L;

    /**
     * Constructs an instance of <code>NotLinkOsException</code> with a default detail
     * message.
     */
    public NotLinkOsException() {
        super("This is not a Link-OS printer");
    }
}
