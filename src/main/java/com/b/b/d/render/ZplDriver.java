/*
 * ZPL implementation of AbstractPrinter that binds four helpers (file/status access, config,
 * graphics and commands) to a single connection. setConnection swaps the connection and rebuilds
 * all four so none keeps the old link. getInfo always reports ZPL, and getStatus returns a new
 * StatusParser on each call.
 */
package com.b.b.d.render;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.core.PrinterStatus;

public class ZplDriver extends AbstractPrinter {

	public ZplDriver(Connection dataConn) {
		super(dataConn);
		status = new DriveFileAccess(dataConn);
		this.config = new ZplConfigAccess(dataConn);
		this.graphics = new ZplGfaSender(dataConn);
		this.commands = new CommandSender(dataConn);
	}

	public void setConnection(Connection conn) {
		this.connection = conn;
		status = new DriveFileAccess(this.connection);
		this.config = new ZplConfigAccess(this.connection);
		graphics = new ZplGfaSender(this.connection);
		commands = new CommandSender(this.connection);
	}
	
	
	public PrinterLanguage getInfo() {
		return PrinterLanguage.ZPL;
	}

	public PrinterStatus getStatus() throws ConnectionException {
		return new StatusParser(connection);
	}

}
