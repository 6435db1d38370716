/*
 * Serves as the print-job callback that ProfileWriter hands to the firmware upload. Only onStatus
 * does any work: it reopens the updated printer's connection and installs it on the owning
 * writer's printer, so later restore steps write through that connection.
 */
package com.b.b.d.render;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.core.ConfigurablePrinter;
import com.draterel.printer.core.PrintJob;

class CloneCallback implements PrintJob {
    final ProfileWriter owner;

    CloneCallback(ProfileWriter pw) {
        this.owner = pw;
    }

    @Override
    public void reset() {
    }

    @Override
    public void setPosition(int row, int column) {
    }

    // Reopens the connection after the firmware download and hands it back to the printer.
    @Override
    public void onStatus(ConfigurablePrinter afterDownloadPrinter, String status) {
        Connection connection = afterDownloadPrinter.getConnection();

        try {
            connection.open();
            this.owner.printer.setConnection(connection);
        } catch (ConnectionException e) {
        }

    }
}
