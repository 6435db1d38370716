package com.draterel.printer.core;

/** A progress listener that ignores all callbacks */
final class SilentProgressListener implements PrintJob {

	/**
	 * All callbacks do nothing, so progress and completion are not reported.
	 */
	@Override
	public void reset() {}

	@Override
	public void setPosition(int total, int current) {}

	@Override
	public void onStatus(ConfigurablePrinter printer, String path) {}
}
