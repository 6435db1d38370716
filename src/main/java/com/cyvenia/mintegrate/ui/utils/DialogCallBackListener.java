/*
 * Callback with one no-argument, no-result method for callers to invoke.
 */
package com.cyvenia.mintegrate.ui.utils;

public interface DialogCallBackListener{
	public void run();
}
