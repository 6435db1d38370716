/*
 * Holds the drawable resource id for the icon shown on the signature step, defaulting to the
 * bundled signature icon.
 */
package com.cyvenia.mintegrate.ui.customization;

import com.cyvenia.mintegrate.ui.R;

public class SignatureUICustomization  extends BaseUICustomization{
	
	/**
	 * A drawable resource id. The setter replaces it without checking that it exists.
	 */
	private int mSignatureIcon = R.drawable.ico_signature;
	
	/*
	 * Getter Function
	 */

	public int getSignatureIcon() {
		return mSignatureIcon;
	}
	
	/*
	 * Setter Function
	 */
	public void setSignatureIcon(int mSignatureIcon) {
		this.mSignatureIcon = mSignatureIcon;
	}
	
}
