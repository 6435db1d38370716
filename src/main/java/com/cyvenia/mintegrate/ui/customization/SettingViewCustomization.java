/*
 * Holds settings-screen options: whether all card detection modes are supported, whether the card
 * detection mode and signature verification options are shown, and the dialog background colour.
 */
package com.cyvenia.mintegrate.ui.customization;

import com.cyvenia.mintegrate.ui.R;

public class SettingViewCustomization extends BaseUICustomization {

	/**
	 * Like the two flags below, this is false until its setter is called.
	 */
	private boolean isAllCardDetectionModeSupported;

	private boolean isShowCardDetectionMode;

	private boolean isShowSignaureVerificaiton;

	/**
	 * Holds an Android colour resource id, not a packed ARGB value, so callers must resolve it
	 * before painting.
	 */
	private int dialogBackgroundColor = R.color.default_theme_color;

	public int getDialogBackgroundColor() {
		return dialogBackgroundColor;
	}

	public boolean isAllCardDetectionModeSupported() {
		return isAllCardDetectionModeSupported;
	}

	public boolean isShowCardDetectionMode() {
		return isShowCardDetectionMode;
	}
	public boolean isShowSignaureVerificaiton() {
		return isShowSignaureVerificaiton;
	}
	public void setAllCardDetectionModeSupported(
			boolean isAllCardDetectionModeSupported) {
		this.isAllCardDetectionModeSupported = isAllCardDetectionModeSupported;
	}
	/**
	 * Expects a resource id such as R.color.something. No check is made that it refers to a
	 * colour.
	 */
	public void setDialogBackgroundColor(int dialogBackgroundColor) {
		this.dialogBackgroundColor = dialogBackgroundColor;
	}
	
	/*
	 * Setter Function
	 */


	public void setShowCardDetectionMode(boolean isShowCardDetectionMode) {
		this.isShowCardDetectionMode = isShowCardDetectionMode;
	}

	public void setShowSignaureVerificaiton(boolean isShowSignaureVerificaiton) {
		this.isShowSignaureVerificaiton = isShowSignaureVerificaiton;
	}
}
