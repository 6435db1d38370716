package com.draterel.printer.core;

/** A progress listener that ignores all callbacks */
final class SilentProgressListener implements PrintJob {

	/**
	 * All callbacks do nothing, so progress and completion are not reported.
	 */
	@Override
	public void onStart() {}

	@Override
	public void onProgress(int total, int current) {}

	@Override
	public void onFileSent(ConfigurablePrinter printer, String path) {}
}
