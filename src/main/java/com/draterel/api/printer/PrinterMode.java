package com.draterel.api.printer;

/**
 * The language a port speaks to its printer.
 */
public enum PrinterMode {
    /**
     * This is the printer language. printer.core.PrinterMode, by contrast, names the media
     * handling modes.
     */
    ZPL, CPCL
}
