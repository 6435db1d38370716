/*
 * Receives each configuration step; overriding onMessage is optional, since it does nothing by
 * default.
 */
package com.draterel.printer.weblink;

public abstract class ProgressListener {
	public abstract void onStep(PrinterCommand step);
	public void onMessage(String message) {}
}
