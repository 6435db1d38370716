/*
 * Groups the transaction-list and transaction-detail settings under one holder. Each is created
 * eagerly and handed out as the live instance, so callers can edit it in place or replace it
 * through its setter.
 */
package com.cyvenia.mintegrate.ui.customization;

public class TransactionViewCustomization extends BaseUICustomization {
	
	/**
	 * These two fields are package-private, so classes in this package can read or replace them
	 * directly, bypassing the accessors.
	 */
	TransactionListUICustomization transactionListUICustomization = new TransactionListUICustomization();
	TransactionDetailUICustomization transactionDetailUICustomization = new TransactionDetailUICustomization();
	
	/*
	 * Getter Function
	 * 
	 */
	
	public TransactionDetailUICustomization getTransactionDetailUICustomization(){
		return transactionDetailUICustomization;
	}
	
	public TransactionListUICustomization getTransactionListUICustomization() {
		return transactionListUICustomization;
	}
	/*
	 * Setter Function
	 */


	public void setTransactionDetailUICustomization(
			TransactionDetailUICustomization transactionDetailUICustomization) {
		// The replacement is stored as given. A null here makes the getter return null afterwards.
		this.transactionDetailUICustomization = transactionDetailUICustomization;
	}


	public void setTransactionListUICustomization(
			TransactionListUICustomization transactionListUICustomization) {
		this.transactionListUICustomization = transactionListUICustomization;
	}
	
}
