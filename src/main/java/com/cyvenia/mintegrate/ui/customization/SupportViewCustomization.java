/*
 * Stores the support screen's contact details: a web link, a phone number and its display text. It
 * also holds the string resources for the dialogs behind each contact option.
 */
package com.cyvenia.mintegrate.ui.customization;

import com.cyvenia.mintegrate.ui.R;

public class SupportViewCustomization extends BaseUICustomization {

	/**
	 * The web link and phone number start empty, while displayContactNumber starts null, so
	 * callers reading it must handle null.
	 */
	private String webLink = "";
	private String contactNumber = "";
	private String displayContactNumber;
	/**
	 * These two values are Android string resource ids, not literal text, and must be resolved
	 * through resources before display.
	 */
	private int contactDialogMessage = R.string.txt_support_call;
	private int webLinkDialogMessage = R.string.txt_support_link;
	
	
	/*
	 * Get Function
	 */
	public int getContactDialogMessage() {
		return this.contactDialogMessage;
	}
	public String getContactNumber() {
		return contactNumber;
	}
	
	public String getDisplayContactNumber() {
		return displayContactNumber;
	}
	
	public String getWebLink() {
		return this.webLink;
	}
	
	public int getWebLinkDialogMessage() {
		return this.webLinkDialogMessage;
	}
	
	/*
	 * Setter Function
	 */
	
	public void setContactDialogMessage(int contactDialogMessage) {
		this.contactDialogMessage = contactDialogMessage;
	}
	
	/**
	 * Stores the number as given. No format check is made and it does not touch
	 * displayContactNumber, so the two can differ.
	 */
	public void setContactNumber(String phoneNumber) {
		this.contactNumber = phoneNumber;
	}
	
	public void setDisplayContactNumber(String displayContactText) {
		this.displayContactNumber = displayContactText;
	}
	
	public void setWebLink(String webLink) {
		this.webLink = webLink;
	}
	
	public void setWebLinkDialogMessage(int webLinkDialogMessage) {
		this.webLinkDialogMessage = webLinkDialogMessage;
	}
}
