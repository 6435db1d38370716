/*
 * Holds app-wide options that are not tied to one screen: whether a completed payment is rolled
 * back by refund or by void, and whether SMS and email receipts are enabled. It does not extend
 * the screen base type.
 */
package com.cyvenia.mintegrate.ui.customization;

public class UICustomization {
	
	/**
	 * Defaults to REFUND. Both receipt flags below default to true.
	 */
	private RollbackType mRollbackType = RollbackType.REFUND;
	private boolean isSMSReceiptEnable = true;
	private boolean isEmailReceiptEnabled = true;
	
	
	public RollbackType getRollbackType() {
		return mRollbackType;
	}
	
	public boolean isEmailReceiptEnable() {
		return isEmailReceiptEnabled;
	}

	public boolean isSMSReceiptEnabled() {
		return isSMSReceiptEnable;
	}
	
	public void setEmailReceiptEnable(boolean isEmailReceiptEnabled) {
		this.isEmailReceiptEnabled = isEmailReceiptEnabled;
	}
	public void setRollbackType(RollbackType rollbackType) {
		this.mRollbackType = rollbackType;
	}
	public void setSMSReceiptEnabled(boolean b) {
		this.isSMSReceiptEnable	 = b;
	}
	
	/**
	 * The two ways a transaction can be rolled back, as chosen through setRollbackType.
	 */
	public enum RollbackType {
		REFUND, VOID
	} 
	
}
