package com.draterel.printer.error;

/**
 * The file and maintenance calls of a configurable printer.
 */
public interface PrinterOperations extends FileTransfer {
}
