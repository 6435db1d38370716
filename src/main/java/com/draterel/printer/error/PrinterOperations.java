package com.draterel.printer.error;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

/**
 * File copy and maintenance operations of a full printer: calibration, defaults, configuration
 * labels and network resets.
 */
public interface PrinterOperations extends FileTransfer {
    /**
     * Each operation returns nothing and can throw ConnectionException.
     */
    void calibrate() throws ConnectionException;

    void restoreDefaults() throws ConnectionException;

    void printConfigLabel() throws ConnectionException;

    void printNetworkConfig() throws ConnectionException;

    void resetNetwork() throws ConnectionException;

    void sendDefaultNetworkPrompt() throws ConnectionException;

    void exitMode() throws ConnectionException;

    /**
     * The connection the settings are read and written over.
     */
    Connection getSettingsConnection();
}
