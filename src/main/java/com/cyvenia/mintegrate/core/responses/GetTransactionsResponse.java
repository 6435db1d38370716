package com.cyvenia.mintegrate.core.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * GetTransactionsResponse contains collection of {@link TransactionSummary}
 * objects.
 *
 */
public class GetTransactionsResponse extends BaseResponse implements Parcelable {

	/**
	 * Response holding a page of transaction summaries plus a flag for whether more exist.
	 */
	public static final Parcelable.Creator<GetTransactionsResponse> CREATOR = new GetTransactionsResponseCreator();
	private String total;
	private boolean hasMore;
	private ArrayList<TransactionSummary> transactionSummaries = new ArrayList<TransactionSummary>();

	public GetTransactionsResponse()
	{

	}

	/**
	 * Only hasMore and the list are parceled; total is not written, so it is null after
	 * unparcelling.
	 */
	public GetTransactionsResponse(Parcel pcl)
	{
		hasMore = pcl.readByte() == 1 ? true : false;
		// Summaries are appended to the list already created by the field initialiser.
		pcl.readTypedList(transactionSummaries, TransactionSummary.CREATOR);
	}

	/**
	 *
	 * @return true if the query has more transactions
	 */
	public boolean IsHasMore() {
		return hasMore;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 *
	 * @return total number of entries
	 */
	public String getTotal() {
		return total;
	}

	/**
	 *
	 * @return List of {@link TransactionSummary} objects
	 */
	public ArrayList<TransactionSummary> getTransactionSummaries() {
		return transactionSummaries;
	}

	/**
	 *
	 * @param hasMore
	 *            true if the query has more transactions
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 *
	 * @param total
	 *            total number of entries
	 */
	public void setTotal(String total) {
		this.total = total;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// The order is the flag byte then the typed list, as the constructor reads them.
		out.writeByte((byte) (hasMore ? 1 : 0));
		out.writeTypedList(getTransactionSummaries());
	}

	/**
	 * TransactionSummary class represents partial transaction information.
	 *
	 */
	public static class TransactionSummary implements Parcelable {

		/**
		 * Creator used by readTypedList when rebuilding the summaries list.
		 */
		public static final Parcelable.Creator<TransactionSummary> CREATOR = new TransactionSummaryCreator();

		private String amountAuthorized;
		private String transactionDate;
		private String invoiceNumber;
		private String approvalCode;
		private String cardType;
		private String maskedPAN;
		private String applicationLabel;
		private String transactionRequestId;
		private String mStan;
		private String transactionId;
		private boolean refund;
		private String accountType;
		private int transactionStatus;
		private int transactionChannel;
		private int transactionService;
		private PAYMENT_STATUS paymentStatus = PAYMENT_STATUS.PAYMENT_UNKNOWN;
		private PAYMENT_CHANNEL_TYPE paymentChannelType = PAYMENT_CHANNEL_TYPE.PAYMENT_CHANNEL_TYPE_UNKNOWN;
		private PAYMENT_SERVICE_TYPE paymentServiceType = PAYMENT_SERVICE_TYPE.PAYMENT_SERVICE_TYPE_UNKNOWN;

		public TransactionSummary() {
		}

		/**
		 * Reads fields in exactly the order writeToParcel writes them, including transactionId
		 * twice.
		 */
		TransactionSummary(Parcel pcl)
		{
			transactionId = pcl.readString();
			amountAuthorized = pcl.readString();
			transactionDate = pcl.readString();
			// The second read of transactionId matches the second write; dropping either side
			// misaligns every later field.
			transactionId = pcl.readString();
			invoiceNumber = pcl.readString();
			approvalCode = pcl.readString();
			cardType = pcl.readString();
			maskedPAN = pcl.readString();
			applicationLabel = pcl.readString();
			transactionRequestId = pcl.readString();
			transactionStatus = pcl.readInt();
			// This mapping compares against ordinals, while getPaymentStatus compares against
			// codes, so the cached paymentStatus is recomputed whenever the getter is called.
			if (transactionStatus == PAYMENT_STATUS.PAYMENT_APPROVED.ordinal()) {
				paymentStatus = PAYMENT_STATUS.PAYMENT_APPROVED;
			} else if (transactionStatus == PAYMENT_STATUS.PAYMENT_PENDING_SIGNATURE.ordinal()) {
				paymentStatus = PAYMENT_STATUS.PAYMENT_PENDING_SIGNATURE;
			} else if (transactionStatus == PAYMENT_STATUS.PAYMENT_DECLINED.ordinal()) {
				paymentStatus = PAYMENT_STATUS.PAYMENT_DECLINED;
			}
			refund = pcl.readByte() == 1 ? true : false;
			mStan = pcl.readString();
			setAccountType(pcl.readString());
			transactionChannel = pcl.readInt();
			transactionService = pcl.readInt();
			// The stored ints are used as ordinals; a value outside the enum range throws
			// ArrayIndexOutOfBoundsException.
			paymentChannelType = PAYMENT_CHANNEL_TYPE.values()[transactionChannel];
			paymentServiceType = PAYMENT_SERVICE_TYPE.values()[transactionService];
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		/**
		 *
		 * @return Account type
		 */
		public String getAccountType() {
			return accountType;
		}

		/**
		 *
		 * @return Transaction amount
		 */
		public String getAmount() {
			return amountAuthorized;
		}

		/**
		 *
		 * @return Application Label
		 */
		public String getApplicationLabel() {
			return applicationLabel;
		}

		/**
		 *
		 * @return approval code
		 */
		public String getApprovalCode() {
			return approvalCode;
		}

		/**
		 *
		 * @return Card type
		 */
		public String getCardType() {
			return cardType;
		}

		/**
		 *
		 * @return Invoice number
		 */
		public String getInvoiceNumber() {
			return invoiceNumber;
		}

		/**
		 *
		 * @return true if refunded
		 */
		public boolean getIsRefund() {
			return refund;
		}

		/**
		 *
		 * @return Masked PAN
		 */
		public String getMaskedPAN() {
			return maskedPAN;
		}

		/**
		 *
		 * @return The Channel type used for the transaction (MPOS, MVT, PVT,
		 *         HPP, REC, ECOM)
		 */
		public PAYMENT_CHANNEL_TYPE getPaymentChannelType() {
			
			// Recomputed from the raw int on every call, so the int is the source of truth.
			paymentChannelType = PAYMENT_CHANNEL_TYPE.values()[transactionChannel];
			
			return paymentChannelType;
		}
		
		/**
		 *
		 * @return Payment service type (CP, CNP 3D, CNP, DD)
		 */
		public PAYMENT_SERVICE_TYPE getPaymentServiceType()
		{
			paymentServiceType = PAYMENT_SERVICE_TYPE.values()[transactionService];
			
			return paymentServiceType;
		}

		/**
		 *
		 * @return Transaction status
		 */
		public PAYMENT_STATUS getPaymentStatus() {
			// Any code other than approved, pending signature, cancelled or unknown maps to
			// declined.
			if (transactionStatus == PAYMENT_STATUS.PAYMENT_APPROVED.getPaymentStatus()) {
				paymentStatus = PAYMENT_STATUS.PAYMENT_APPROVED;
			} else if (transactionStatus == PAYMENT_STATUS.PAYMENT_PENDING_SIGNATURE.getPaymentStatus()) {
				paymentStatus = PAYMENT_STATUS.PAYMENT_PENDING_SIGNATURE;
			} else if (transactionStatus == PAYMENT_STATUS.PAYMENT_CANCELLED.getPaymentStatus()) {
				paymentStatus = PAYMENT_STATUS.PAYMENT_CANCELLED;
			} else if (transactionStatus == PAYMENT_STATUS.PAYMENT_UNKNOWN.getPaymentStatus()) {
				paymentStatus = PAYMENT_STATUS.PAYMENT_UNKNOWN;
			} else {
				paymentStatus = PAYMENT_STATUS.PAYMENT_DECLINED;
			}
			return paymentStatus;
		}

		/**
		 *
		 * @return Trace#
		 */
		public String getStan() {
			return mStan;
		}

		/**
		 *
		 * @return Transaction date
		 */
		public String getTransactionDate() {
			return transactionDate;
		}

		/**
		 *
		 * @return Transaction request id
		 */
		public String getTransactionRequestId() {
			return transactionRequestId;
		}

		/**
		 *
		 * @param accountType
		 *            Account type
		 */
		public void setAccountType(String accountType) {
			this.accountType = accountType;
		}

		/**
		 *
		 * @param amount
		 *            Transaction amount; commas are removed
		 */
		public void setAmount(String amount) {
			// Commas are stripped, so "2,000" becomes "2000"; null input throws.
			amount = amount.replaceAll(",", "");
			this.amountAuthorized = amount;
		}

		/**
		 *
		 * @param applicationLabel
		 *            Application Label
		 */
		public void setApplicationLabel(String applicationLabel) {
			this.applicationLabel = applicationLabel;
		}

		/**
		 *
		 * @param approvalCode
		 *            the approval code
		 */
		public void setApprovalCode(String approvalCode) {
			this.approvalCode = approvalCode;
		}

		/**
		 *
		 * @param cardType
		 *            the card type
		 */
		public void setCardType(String cardType) {
			this.cardType = cardType;
		}

		/**
		 *
		 * @param invoiceNumber
		 *            Transaction invoice number
		 */
		public void setInvoiceNumber(String invoiceNumber) {
			this.invoiceNumber = invoiceNumber;
		}

		/**
		 *
		 * @param isRefund
		 *            true if the transaction is refunded
		 */
		public void setIsRefund(boolean isRefund) {
			this.refund = isRefund;
		}

		/**
		 *
		 * @param maskedPAN
		 *            Transaction PAN that is masked
		 */
		public void setMaskedPAN(String maskedPAN) {
			this.maskedPAN = maskedPAN;
		}

		/**
		 *
		 * @param stan
		 *            Trace number
		 */
		public void setStan(String stan) {
			this.mStan = stan;
		}

		/**
		 *
		 * @param transactionDate
		 *            Transaction date
		 */
		public void setTransactionDate(String transactionDate) {
			this.transactionDate = transactionDate;
		}

		/**
		 *
		 * @param transactionRequestId
		 *            Transaction request id
		 */
		public void setTransactionRequestId(String transactionRequestId) {
			this.transactionRequestId = transactionRequestId;
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			// transactionId is written twice, and the constructor reads it twice to stay in step.
			out.writeString(this.transactionId);
			out.writeString(this.amountAuthorized);
			out.writeString(this.transactionDate);
			out.writeString(this.transactionId);
			out.writeString(this.invoiceNumber);
			out.writeString(this.approvalCode);
			out.writeString(this.cardType);
			out.writeString(this.maskedPAN);
			out.writeString(this.applicationLabel);
			out.writeString(this.transactionRequestId);
			// The raw status int is written, not the enum.
			out.writeInt(this.transactionStatus);
			out.writeByte((byte) (this.refund ? 1 : 0));
			out.writeString(this.mStan);
			out.writeString(this.getAccountType());
			out.writeInt(this.transactionChannel);
			out.writeInt(this.transactionService);
		}
		
		
		/**
		 * Each status carries a code separate from its ordinal: approved is ordinal 1 but code
		 * 100.
		 */
		public enum PAYMENT_STATUS {
			/**
			 * Unknown payment state.
			 */
			PAYMENT_UNKNOWN(0),
			/**
			 * Payment operation was approved.
			 */
			PAYMENT_APPROVED(100),
			/**
			 * Payment operation was cancelled.
			 */
			PAYMENT_CANCELLED(101),
			/**
			 * Payment operation is pending the receipt signature.
			 */
			PAYMENT_PENDING_SIGNATURE(103),
			/**
			 * Payment operation was declined.
			 */
			PAYMENT_DECLINED(104);
			private final int code;

			private PAYMENT_STATUS(int code) {
				this.code = code;
			}

			public final int getPaymentStatus() {
				return code;
			}

		}

		/**
		 * Codes equal ordinals here, and parceling relies on ordinal, so new constants must be
		 * appended at the end.
		 */
		public enum PAYMENT_CHANNEL_TYPE {
			/**
			 *  Unknown payment channel type
			 */
			PAYMENT_CHANNEL_TYPE_UNKNOWN(0),
			/**
			 *  Payment channel type MPOS
			 */
			PAYMENT_CHANNEL_TYPE_MPOS(1),
			/**
			 *  Payment channel type MVT
			 */
			PAYMENT_CHANNEL_TYPE_MVT(2),
			/**
			 *  Payment channel type PVT
			 */
			PAYMENT_CHANNEL_TYPE_PVT(3),
			/**
			 *  Payment channel type HPP
			 */
			PAYMENT_CHANNEL_TYPE_HPP(4),
			/**
			 *  Payment channel type REC
			 */
			PAYMENT_CHANNEL_TYPE_REC(5),
			/**
			 *  Payment channel type ECOM 
			 */
			PAYMENT_CHANNEL_TYPE_ECOM(6);
			
			private final int code;
			
			private PAYMENT_CHANNEL_TYPE(int code)
			{
				this.code = code;
			}
			
			public int getPaymentChannelType()
			{
				return code;
			}
		}
		
		/**
		 * Codes equal ordinals; parceling uses ordinal, so keep the order fixed and add new values
		 * at the end.
		 */
		public enum PAYMENT_SERVICE_TYPE {
			/**
			 *  Unknown service type payment.
			 */
			PAYMENT_SERVICE_TYPE_UNKNOWN(0),
			/**
			 *  Card Present service payment
			 */
			PAYMENT_SERVICE_TYPE_CP(1),
			/**
			 * Card Not Present 3D service payment
			 */
			PAYMENT_SERVICE_TYPE_CNP_3D(2),
			/**
			 *  Card Not Present service payment
			 */
			PAYMENT_SERVICE_TYPE_CNP(3),
			/**
			 *  Direct Debit service payment
			 */
			PAYMENT_SERVICE_TYPE_DD(4);
			
			private final int code;
			
			private PAYMENT_SERVICE_TYPE(int code)
			{
				this.code = code;
			}
			
			public int getPaymentServiceType()
			{
				return code;
			}
			
		}

	}

}
