/*
 * Holds transaction-detail screen settings: a description text, the refund button background and
 * the issue-receipt background.
 */
package com.cyvenia.mintegrate.ui.customization;

import com.cyvenia.mintegrate.ui.R;

public class TransactionDetailUICustomization extends BaseUICustomization {

	private String description = "";
	/**
	 * This default is a drawable resource, while issueReceiptBackground below defaults to a colour
	 * resource. Both are plain ints, so a replacement must be of a kind the reading view accepts.
	 */
	private int refundButtonBackground = R.drawable.selector_btn_default;
	private int issueReceiptBackground = R.color.default_theme_color;

	
	/*
	 * Get Function
	 */
	public String getDescription() {
		return description;
	}


	public int getIssueReceiptBackground() {
		return issueReceiptBackground;
	}


	public int getRefundButtonBackground() {
		return refundButtonBackground;
	}
	
	/*
	 * Set Function
	 */


	public void setDescription(String description) {
		// Stores the value as given, so null replaces the empty-string default.
		this.description = description;
	}


	public void setIssueReceiptBackground(int issueReceiptBackground) {
		this.issueReceiptBackground = issueReceiptBackground;
	}


	public void setRefundButtonBackground(int refundButtonBackground) {
		this.refundButtonBackground = refundButtonBackground;
	}
	
}
