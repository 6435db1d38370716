/*
 * Holds the full details of one transaction and carries them across process boundaries as a
 * Parcel. writeToParcel and the Parcel constructor must visit the fields in the same order with
 * the same encodings, or every later field is read misaligned. Most values are strings; the
 * payment status travels as its numeric code, the service and channel types as ordinals, the two
 * flags as bytes, and the receipt as a length followed by its bytes. The status and both type
 * enums come from GetTransactionsResponse.TransactionSummary, and all three default to their
 * unknown values.
 */
package com.cyvenia.mintegrate.core.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse.TransactionSummary.PAYMENT_CHANNEL_TYPE;
import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse.TransactionSummary.PAYMENT_SERVICE_TYPE;
import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse.TransactionSummary.PAYMENT_STATUS;

public class GetTransactionDetailsResponse extends BaseResponse implements Parcelable {

	/**
	 * Android looks up this static field by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<GetTransactionDetailsResponse> CREATOR = new GetTransactionDetailsResponseCreator();
	
	/**
	 * setAmount strips commas before storing, but the Parcel constructor assigns the parceled
	 * value unchanged.
	 */
	private String amount;
	private String refundedAmount;
	private String transactionDate;
	private String invoiceNumber;
	private String cardType;
	private String maskedPAN;
	private String applicationLabel;
	private String transactionRequestId;
	private String traceNumber;
	private String cardHolderName;
	private String notes;
	/**
	 * Defaults to unknown.
	 */
	private PAYMENT_STATUS paymentStatus = PAYMENT_STATUS.PAYMENT_UNKNOWN;
	private boolean isRefund;
	private boolean isUserCanRefund;
	private String transLocalDate;
	private String transactionUTCDate;
	private String transTimezoneDSTString;
	private String  transactionTime;
	private String accountType;
	private String surcharge;
	private String merchantTradingName;
	/**
	 * Stays null when no receipt was set or when a parcel carried a zero length.
	 */
	private byte[] receipt;
	/**
	 * Sent by ordinal, so reordering the constants changes what a parceled int decodes to.
	 */
	private PAYMENT_SERVICE_TYPE paymentServiceType = PAYMENT_SERVICE_TYPE.PAYMENT_SERVICE_TYPE_UNKNOWN;
	private PAYMENT_CHANNEL_TYPE paymentChannelType = PAYMENT_CHANNEL_TYPE.PAYMENT_CHANNEL_TYPE_UNKNOWN;


	/**
	 * Leaves every string and the receipt null, both flags false and the three enums at their
	 * unknown values; the setters fill it in.
	 */
	public GetTransactionDetailsResponse()
	{
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a change to either method
	 * must be mirrored in the other.
	 */
	public GetTransactionDetailsResponse(Parcel pcl)
	{
		// Assigned directly rather than through the setters, so parceled amounts are not
		// comma-stripped again and a null amount does not throw.
		this.amount = pcl.readString();
		this.refundedAmount = pcl.readString();
		setTransactionDate(pcl.readString());
		setInvoiceNumber(pcl.readString());
		setCardType(pcl.readString());
		setMaskedPAN(pcl.readString());
		setApplicationLabel(pcl.readString());
		setTransactionRequestId(pcl.readString());
		setTraceNumber(pcl.readString());
		setCardHolderName(pcl.readString());
		setNotes(pcl.readString());
		// The status is parceled by its code, not its ordinal; a code matching no status comes
		// back as declined.
		int statusCode = pcl.readInt();
		if (statusCode == PAYMENT_STATUS.PAYMENT_APPROVED.getPaymentStatus()) {
			this.setPaymentStatus(PAYMENT_STATUS.PAYMENT_APPROVED);
		} else if (statusCode == PAYMENT_STATUS.PAYMENT_PENDING_SIGNATURE.getPaymentStatus()) {
			this.setPaymentStatus(PAYMENT_STATUS.PAYMENT_PENDING_SIGNATURE);
		} else {
			this.setPaymentStatus(PAYMENT_STATUS.PAYMENT_DECLINED);
			// Reached for codes other than 100 and 103: for example 101 matches cancelled and 0
			// matches unknown, while 999 matches nothing and stays declined.
			for (PAYMENT_STATUS status : PAYMENT_STATUS.values()) {
				if (status.getPaymentStatus() == statusCode) {
					this.setPaymentStatus(status);
					break;
				}
			}
		}
		// Any byte other than 1 reads as false, which fits the 1/0 that writeToParcel writes.
		setIsRefund(pcl.readByte() == 1);
		setIsUserCanRefund(pcl.readByte() == 1);
		setTransLocalDate(pcl.readString());
		setTransactionUTCDate(pcl.readString());
		setTransTimezoneDSTString(pcl.readString());
		setAccountType(pcl.readString());
		setTransactionTime(pcl.readString());
		setSurcharge(pcl.readString());
		setMerchantTradingName(pcl.readString());

		// writeToParcel writes this length ahead of the bytes, and 0 means there is no receipt.
		int receiptLength = pcl.readInt();
		byte[] receiptBytes = new byte[receiptLength];
		// A zero length skips reading, so an empty receipt array comes back as null rather than as
		// an empty array.
		if (receiptBytes.length != 0) {
			pcl.readByteArray(receiptBytes);
			setReceipt(receiptBytes);
		}
		// Decoded by ordinal: 2 gives PAYMENT_SERVICE_TYPE_CNP_3D, and an int outside the
		// constants' range throws ArrayIndexOutOfBoundsException.
		setPaymentServiceType(PAYMENT_SERVICE_TYPE.values()[pcl.readInt()]);
		setPaymentChannelType(PAYMENT_CHANNEL_TYPE.values()[pcl.readInt()]);
	}


	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getAccountType() {
		return accountType;
	}


	public String getAmount() {
		return amount;
	}


	public String getApplicationLabel() {
		return applicationLabel;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public String getCardType() {
		return cardType;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public String getMaskedPAN() {
		return maskedPAN;
	}

	public String getMerchantTradingName() {
		return merchantTradingName;
	}

	public String getNotes() {
		return notes;
	}
	
	public PAYMENT_CHANNEL_TYPE getPaymentChannelType()
	{
		return paymentChannelType;
	}

	public PAYMENT_SERVICE_TYPE getPaymentServiceType()
	{
		return paymentServiceType;
	}

	public PAYMENT_STATUS getPaymentStatus() {
		return paymentStatus;
	}

	/**
	 * Returns the stored array itself, so changes the caller makes to it show up in this response.
	 */
	public byte[] getReceipt() {
		return receipt;
	}

	public String getRefundedAmount() {
		return refundedAmount;
	}

	public String getSurcharge() {
		return surcharge;
	}

	public String getTraceNumber() {
		return traceNumber;
	}

	public String getTransLocalDate() {
		return transLocalDate;
	}

	public String getTransTimezoneDSTString() {
		return transTimezoneDSTString;
	}

	public String getTransactionDate() {
		return transactionDate;
	}

	public String getTransactionRequestId() {
		return transactionRequestId;
	}

	public String getTransactionTime()
	{
		return transactionTime;
	}

	public String getTransactionUTCDate() {
		return transactionUTCDate;
	}

	public boolean isRefund() {
		return isRefund;
	}

	public boolean isUserCanRefund() {
		return isUserCanRefund;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	/**
	 * Commas are removed, so "1,250.00" is stored as "1250.00"; a null amount throws here.
	 */
	public void setAmount(String amount) {
		amount = amount.replaceAll(",", "");
		this.amount = amount;
	}

	public void setApplicationLabel(String applicationLabel) {
		this.applicationLabel = applicationLabel;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public void setIsRefund(boolean isRefund) {
		this.isRefund = isRefund;
	}

	public void setIsUserCanRefund(boolean isUserCanRefund) {
		this.isUserCanRefund = isUserCanRefund;
	}

	public void setMaskedPAN(String maskedPAN) {
		this.maskedPAN = maskedPAN;
	}
	
	public void setMerchantTradingName(String merchantTradingName)
	{
		this.merchantTradingName = merchantTradingName;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public void setPaymentChannelType(PAYMENT_CHANNEL_TYPE paymentChannelType)
	{
		this.paymentChannelType = paymentChannelType;
	}
	
	public void setPaymentServiceType(PAYMENT_SERVICE_TYPE paymentServiceType)
	{
		this.paymentServiceType = paymentServiceType;
	}

	public void setPaymentStatus(PAYMENT_STATUS paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public void setReceipt(byte[] receipt) {
		this.receipt = receipt;
	}

	public void setRefundedAmount(String refundedAmount) {
		// Strips commas as setAmount does, so a null argument throws here too.
		refundedAmount = refundedAmount.replaceAll(",", "");
		this.refundedAmount = refundedAmount;
	}

	public void setSurcharge(String surcharge) {
		this.surcharge = surcharge;
	}

	public void setTraceNumber(String traceNumber) {
		this.traceNumber = traceNumber;
	}

	public void setTransLocalDate(String transLocalDate) {
		this.transLocalDate = transLocalDate;
	}

	public void setTransTimezoneDSTString(String transTimezoneDSTString) {
		this.transTimezoneDSTString = transTimezoneDSTString;
	}

	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}

	public void setTransactionRequestId(String transactionRequestId) {
		this.transactionRequestId = transactionRequestId;
	}

	public void setTransactionTime(String transactionTime) {
		this.transactionTime = transactionTime;
	}

	public void setTransactionUTCDate(String transactionUTCDate) {
		this.transactionUTCDate = transactionUTCDate;
	}

	/**
	 * Writes in the order the Parcel constructor reads back, so any new field needs the same
	 * position and encoding in both methods.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(this.getAmount());
		out.writeString(this.getRefundedAmount());
		out.writeString(this.getTransactionDate());
		out.writeString(this.getInvoiceNumber());
		out.writeString(this.getCardType());
		out.writeString(this.getMaskedPAN());
		out.writeString(this.getApplicationLabel());
		out.writeString(this.getTransactionRequestId());
		out.writeString(this.getTraceNumber());
		out.writeString(this.getCardHolderName());
		out.writeString(this.getNotes());
		// Writes the status's numeric code, such as 104 for declined, rather than its ordinal; the
		// constructor maps it back through its code lookup.
		out.writeInt(this.getPaymentStatus().getPaymentStatus());
		out.writeByte((byte) (isRefund ? 1:0));
		out.writeByte((byte) (isUserCanRefund ? 1:0));
		out.writeString(this.getTransLocalDate());
		out.writeString(this.getTransactionUTCDate());
		out.writeString(this.getTransTimezoneDSTString());
		out.writeString(this.getAccountType());
		out.writeString(this.getTransactionTime());
		out.writeString(this.getSurcharge());
		out.writeString(this.getMerchantTradingName());
		// A null receipt writes only a 0 length, which the constructor turns back into a null
		// receipt.
		if (this.getReceipt() != null) {
			out.writeInt(this.getReceipt().length);
			out.writeByteArray(this.getReceipt());
		} else {
			out.writeInt(0);
		}
		// Unlike the status, both types go by ordinal, so PAYMENT_CHANNEL_TYPE_ECOM is written as
		// 6.
		out.writeInt((this.getPaymentServiceType()).ordinal());
		out.writeInt((this.getPaymentChannelType()).ordinal());
	}
}
