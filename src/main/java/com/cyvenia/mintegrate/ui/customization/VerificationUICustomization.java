/*
 * Holds two drawable resource ids for the verification step, one for the cloud image and one for
 * the progress image, each with a bundled default.
 */
package com.cyvenia.mintegrate.ui.customization;

import com.cyvenia.mintegrate.ui.R;

public class VerificationUICustomization extends PaymentBaseUICustomization {
	
	/**
	 * These are drawable resource ids. The setters store any int unchecked.
	 */
	private int couldImage = R.drawable.cloud_loading;
	private int progressImagge = R.drawable.progress_loading;
	
	
	/*
	 * Get Function
	 */
	public int getCouldImage() {
		return couldImage;
	}
	public int getProgressImagge() {
		return progressImagge;
	}
	
	/*
	 * Set Function
	 */
	
	public void setCouldImage(int couldImage) {
		this.couldImage = couldImage;
	}
	public void setProgressImagge(int progressImagge) {
		this.progressImagge = progressImagge;
	}
}
