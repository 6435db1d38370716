/*
 * Holds wait-for-card step settings: a title, a tint colour for the payment-mode controller, and
 * four flags. The flags turn the controller on, show an amount breakdown, allow tipping, and
 * support all card detection modes.
 */
package com.cyvenia.mintegrate.ui.customization;

import com.cyvenia.mintegrate.ui.R;

public class WaitForCardUICustomization extends PaymentBaseUICustomization {
	
	private String title = "";
	
	/**
	 * All four feature flags start false, so each feature stays off until its setter is called.
	 */
	private boolean mEnablePaymentModeController = false;
	private boolean mShowAmountBreakdown = false;
	private boolean mIsTippingSupported = false;
	private boolean mIsSupportForAllMode = false;

	private int mPaymentModeControllerTintColor = R.color.default_theme_color;
	
	/**
	 * Reads mIsTippingSupported. It pairs with setIsTippingSupported.
	 */
	public boolean IsTippingSupported() {
		return mIsTippingSupported;
	}

	/*
	 * Getter Section 
	 */
	
	public int getPaymentModeControllerTintColor() {
		return mPaymentModeControllerTintColor;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * Reads mIsSupportForAllMode, which is written by setSupportForAllCardDetectionMode rather
	 * than by a setter with a matching name.
	 */
	public boolean isAllCardDetectionModeSupported() {
		return mIsSupportForAllMode;
	}
	
	public boolean isAmountBreakdownShown() {
		return mShowAmountBreakdown;
	}
	
	public boolean isPaymentModeControllerEnabled() {
		return mEnablePaymentModeController;
	}
	
	/*
	 * Setter Section 
	 * 
	 */
	
	public void setEnablePaymentModeController(
			boolean isPaymentModeControllerEnabled) {
		this.mEnablePaymentModeController = isPaymentModeControllerEnabled;
	}
	
	public void setIsTippingSupported(boolean isTippingSupported) {
		this.mIsTippingSupported = isTippingSupported;
	}
	
	public void setPaymentModeControllerTintColor(
			int paymentModeControllerTintColor) {
		this.mPaymentModeControllerTintColor = paymentModeControllerTintColor;
	}
	
	/**
	 * The parameter shares the field's name, so the this prefix is what makes the assignment reach
	 * the field rather than the parameter.
	 */
	public void setSupportForAllCardDetectionMode(boolean mIsSupportForAllMode) {
		this.mIsSupportForAllMode = mIsSupportForAllMode;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Despite its name this is a setter: it stores the flag that isAmountBreakdownShown returns
	 * and does not itself show anything.
	 */
	public void showAmountBreakdown(boolean isShowAmountBreakdown) {
		this.mShowAmountBreakdown = isShowAmountBreakdown;
	}
	
}
