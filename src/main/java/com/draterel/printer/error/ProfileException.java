/*
 * Checked exception for profile operations that carries only a message.
 */
package com.draterel.printer.error;

public class ProfileException extends Exception {
    private static final long serialVersionUID = -4488969645179680574L;

    public ProfileException(String message) {
        super(message);
    }
}
