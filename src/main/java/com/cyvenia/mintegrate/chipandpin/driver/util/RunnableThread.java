/*
 * Thread that runs a supplied Runnable; ThreadUtils.startThread creates and starts it.
 */
package com.cyvenia.mintegrate.chipandpin.driver.util;

final class RunnableThread extends Thread {
	final Runnable runnable;

	RunnableThread(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void run() {
		runnable.run();
	}
}
