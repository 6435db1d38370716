package com.draterel.api.common;

/**
 * A failed call of the port API; the same thing as the library's own printer error.
 */
public class PrinterException extends com.draterel.printer.core.PrinterException {
    /**
     * A catch of the library's printer error also catches this subclass.
     */
    public PrinterException(String message) {
        super(message);
    }
}
