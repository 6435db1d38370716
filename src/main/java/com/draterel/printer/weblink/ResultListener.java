/*
 * Used by waitForReconnect. On each status callback it stores the printer's current connection in
 * the configurator's package-private printer field, so later steps use that connection.
 */
package com.draterel.printer.weblink;

import com.draterel.printer.core.ConfigurablePrinter;
import com.draterel.printer.core.StatusListener;

class ResultListener implements StatusListener {
	ResultListener(WeblinkConfigurator cfg) {configurator = cfg;}
	final WeblinkConfigurator configurator;
	@Override
	public void onStatus(ConfigurablePrinter printer, String message) {
		configurator.printer = printer.getConnection();
	}
}
