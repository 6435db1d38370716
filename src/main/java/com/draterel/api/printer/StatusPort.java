package com.draterel.api.printer;

import com.draterel.api.common.PrinterException;

/**
 * Names of what a printer stores, at most the given count.
 */
public interface StatusPort {
    /**
     * Fewer names than count may come back.
     */
    String[] listNames(int count) throws PrinterException;
}
