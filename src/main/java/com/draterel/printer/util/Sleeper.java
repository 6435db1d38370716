package com.draterel.printer.util;

public class Sleeper {
	private Sleeper() {
	}

	/**
	 * Sleeps, ending early without an error when the thread is interrupted.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again so callers can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}
}
