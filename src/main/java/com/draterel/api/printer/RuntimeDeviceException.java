package com.draterel.api.printer;

/**
 * The printer refused or could not read what was asked of it.
 */
public class RuntimeDeviceException extends RuntimeException {
    /**
     * It is unchecked, so unlike PrinterException it need not be declared.
     */
    public RuntimeDeviceException(String message) {
        super(message);
    }
}
