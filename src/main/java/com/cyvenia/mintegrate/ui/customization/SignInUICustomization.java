/*
 * Stores the sign-in screen's styled title and the colour of its powered-by text, on top of what
 * the login base type provides.
 */
package com.cyvenia.mintegrate.ui.customization;

import android.text.Spanned;

import com.cyvenia.mintegrate.ui.R;

public class SignInUICustomization extends LoginBaseUICustomization{

	/**
	 * Stays null until setTitle is called. The getter returns whatever was stored, so callers must
	 * handle null.
	 */
	private Spanned title;
	/**
	 * A colour resource id that defaults to black.
	 */
	private int powerByTextColor = R.color.black;

	/*
	 * Getter Function
	 */
	
	public int getPowerByTextColor() {
		return powerByTextColor;
	}
	
	public Spanned getTitle() {
		return this.title;
	}	
	
	/*
	 * Setter Function
	 */
	
	public void setPowerByTextColor(int powerByTextColor) {
		this.powerByTextColor = powerByTextColor;
	}
	
	public void setTitle(Spanned title) {
		this.title = title;
	}	
}
