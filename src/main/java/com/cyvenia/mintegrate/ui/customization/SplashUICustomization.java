/*
 * Stores the splash screen's image, whether the login button and sign-in link are shown, and the
 * powered-by text colour.
 */
package com.cyvenia.mintegrate.ui.customization;

import com.cyvenia.mintegrate.ui.R;

public class SplashUICustomization extends LoginBaseUICustomization {

	/**
	 * A drawable resource id for the splash image, defaulting to the bundled splash drawable.
	 */
	private int splashImage = R.drawable.splash;
	/**
	 * Both visibility flags default to true, so the splash screen shows the login button and the
	 * sign-in link until a caller turns them off.
	 */
	private boolean isShowLoginButton = true;
	private boolean isShowSignInLink = true;
	private int powerByTextColor = R.color.black;

	public int getPowerByTextColor() {
		return powerByTextColor;
	}
	
	/*
	 * Getter Function
	 */
	
	public int getSplashImage() {
		return splashImage;
	}
	
	public boolean isShowLoginButton() {
		return isShowLoginButton;
	}
	
	public boolean isShowSignInLink() {
		return isShowSignInLink;
	}

	public void setPowerByTextColor(int powerByTextColor) {
		this.powerByTextColor = powerByTextColor;
	}

	/*
	 * Setter Function
	 */
	
	public void setShowLoginButton(boolean isShowLoginButton) {
		this.isShowLoginButton = isShowLoginButton;
	}
	
	public void setShowSignInLink(boolean isShowSignInLink) {
		this.isShowSignInLink = isShowSignInLink;
	}
	
	public void setSplashImage(int splashImage) {
		this.splashImage = splashImage;
	}
}
