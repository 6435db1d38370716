package com.draterel.printer.core.discovery;

/**
 * Told of each printer found, then of the end of the search or of an error.
 */
public interface DiscoveryHandler {
	/**
	 * This is called once per printer found, before onComplete.
	 */
	void onResponse(DeviceInfo info);

	void onComplete();

	void onError(String message);
}
