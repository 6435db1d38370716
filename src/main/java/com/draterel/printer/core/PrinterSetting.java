package com.draterel.printer.core;

/**
 * One entry of a printer's configuration list.
 */
public class PrinterSetting {
}
