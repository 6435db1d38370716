/*
 * Holds one customizable text for the send-receipt screen, read and written through a plain getter
 * and setter.
 */
package com.cyvenia.mintegrate.ui.customization;

public class SendReceiptUICustomization extends BaseUICustomization{

/**
 * Starts as an empty string rather than null, so the getter returns "" until a caller sets a
 * value.
 */
private String DescriptionAtBottom="";
	
	public String getDescriptionAtBottom() {
		return DescriptionAtBottom;
	}
	public void setDescriptionAtBottom(String text) {
		this.DescriptionAtBottom = text;
	}

}
