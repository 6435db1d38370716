/*
 * Holds transaction-list settings: one icon per transaction status (approved, declined, refunded,
 * pending), the currency label, and the colours of the section header, line items and total amount
 * row.
 */
package com.cyvenia.mintegrate.ui.customization;

import com.cyvenia.mintegrate.ui.R;

public class TransactionListUICustomization extends BaseUICustomization {

	/**
	 * Four status icon ids are declared on one line. Each getter and setter pair maps by name, for
	 * example getIconApproved reads icon_approved.
	 */
	private int icon_declined = R.drawable.icon_declined, icon_approved = R.drawable.icon_paid, icon_refunded = R.drawable.ico_refunded, icon_pending = R.drawable.ico_pending;
	/**
	 * Defaults to "AUD $". This is separate from the currency symbol held by
	 * PaymentViewCustomization, so changing one does not change the other.
	 */
	private String currency = "AUD $";
	/**
	 * Like the three fields below, this is an Android colour resource id rather than an ARGB
	 * value.
	 */
	private int headerBackground = R.color.section_header_light_gray;
	private int headerTextColor = R.color.black;
	private int lineItemBackground = R.color.white;
	private int totalAmountBackground = R.color.default_theme_color;
	
	

	/*
	 * Getter Function
	 */
	
	public String getCurrency() {
		return currency;
	}
	
	public int getHeaderBackground() {
		return headerBackground;
	}

	public int getHeaderTextColor() {
		return headerTextColor;
	}

	public int getIconApproved() {
		return icon_approved;
	}
	public int getIconDeclined() {
		return icon_declined;
	}
	public int getIconPending() {
		return icon_pending;
	}
	public int getIconRefunded() {
		return icon_refunded;
	}
	public int getLineItemBackground() {
		return lineItemBackground;
	}
	public int getTotalAmountBackground() {
		return totalAmountBackground;
	}
	
	/*
	 * Setter Function
	 */
	
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public void setHeaderBackground(int headerBackground) {
		this.headerBackground = headerBackground;
	}
	
	public void setHeaderTextColor(int headerTextColor) {
		this.headerTextColor = headerTextColor;
	}
	
	/**
	 * Sets the approved icon. The parameter is a drawable resource id and is not validated.
	 */
	public void setIconApproved(int icon) {
		this.icon_approved = icon;
	}
	public void setIconDeclined(int icon) {
		this.icon_declined = icon;
	}
	public void setIconPending(int icon) {
		this.icon_pending = icon;
	}
	
	/**
	 * Sets the refunded icon, stored in icon_refunded.
	 */
	public void setIconRefunded(int icon) {
		this.icon_refunded = icon;
	}
	
	public void setLineItemBackground(int lineItemBackground) {
		this.lineItemBackground = lineItemBackground;
	}
	
	public void setTotalAmountBackground(int totalAmountBackground) {
		this.totalAmountBackground = totalAmountBackground;
	}
	
}
