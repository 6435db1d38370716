/*
 * Callback with one no-argument method called to report a touch.
 */
package com.cyvenia.mintegrate.ui.utils;

public interface InteractionListener {
	public void onTouch();
}
