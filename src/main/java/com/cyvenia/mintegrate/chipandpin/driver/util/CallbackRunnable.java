/*
 * Adapts a ThreadUtils.MainTask to Runnable so that runOnMainThread can post it to a Handler.
 */
package com.cyvenia.mintegrate.chipandpin.driver.util;

final class CallbackRunnable implements Runnable {
	final ThreadUtils.MainTask callback;

	CallbackRunnable(ThreadUtils.MainTask callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.execute();
	}
}
