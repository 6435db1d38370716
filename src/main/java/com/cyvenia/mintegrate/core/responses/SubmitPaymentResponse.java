/*
 * Carries a payment result and moves it across a Parcel. Three nested enums model status, card
 * scheme and account type. Each is written as its ordinal and read back through an if-chain that
 * maps unknown numbers to a fallback: PENDING, NONE or UNKNOWN. writeToParcel and the Parcel
 * constructor must stay in step field by field, and CREATOR, backed by
 * SubmitPaymentResponseCreator, calls that constructor.
 */
package com.cyvenia.mintegrate.core.responses;

import android.os.Parcel;
import android.os.Parcelable;

public class SubmitPaymentResponse extends BaseResponse implements Parcelable {

    /**
     * Sent by ordinal (APPROVED 0 to PENDING 3), so reordering or inserting constants changes what
     * a parcelled number means. Any number other than those of APPROVED, CANCELLED or DECLINED
     * reads back as PENDING.
     */
    public enum Status {
        APPROVED,
        DECLINED,
        CANCELLED,
        PENDING
    }

    /**
     * Also sent by ordinal in declaration order: NONE 0, MASTERCARD 1, VISA 2, AMEX 3. Changing
     * this order changes what a parcelled number means.
     */
    public enum CARD_SCHEMES {
        NONE,
        MASTERCARD,
        VISA,
        AMEX
    }

    /**
     * Ordinals run from UNKNOWN 0 to DEFAULT 6 in declaration order, and the Parcel constructor
     * maps each of them back; for example, 4 becomes CURRENT.
     */
    public enum AccountType {
        UNKNOWN,
        CREDIT,
        SAVING,
        CHEQUE,
        CURRENT,
        CREDIT_LINE,
        DEFAULT;

        /**
         * Matches the exact constant name. Enum.valueOf throws IllegalArgumentException for an
         * unknown name, such as a lower-case "credit", and NullPointerException for null.
         */
        public static AccountType fromName(final String name) {
            return Enum.valueOf(AccountType.class, name);
        }

        /**
         * Returns a fresh copy, so a caller changing the array cannot affect later calls.
         */
        public static AccountType[] allValues() {
            return values().clone();
        }
    }

    private String mTransactionRequestID;
    private String mTransactionDate;
    private String mMaskedPAN;
    private String mApplicationLabel;
    private String mCardHolderName;
    private String mDeclineReason;
    /**
     * Amounts are kept as text; nothing here parses or checks them.
     */
    private String mTransactionAmount;
    private String mSurchargeAmount;
    private String mMerchantTradingName;

    private boolean mIsRefund;
    private boolean mIsVoid;
    /**
     * Has no default, so it must be set before writeToParcel, which calls ordinal() on it and
     * throws NullPointerException while it is null.
     */
    private Status mTransactionStatus;
    private int mInternalErrorCode;
    private String mInternamErrorMsg;
    /**
     * These defaults keep ordinal() in writeToParcel from failing unless a setter stores null.
     */
    private CARD_SCHEMES mCardScheme = CARD_SCHEMES.NONE;
    private AccountType mAccountType = AccountType.UNKNOWN;

    public SubmitPaymentResponse() {

    }

    /**
     * Reads in the exact order writeToParcel writes: date, request id, PAN, label, name, decline
     * reason, refund byte, status, scheme, amount, account type, merchant name, surcharge, void
     * byte, internal error code and message.
     */
    public SubmitPaymentResponse(Parcel in) {
        mTransactionDate = in.readString();
        mTransactionRequestID = in.readString();
        mMaskedPAN = in.readString();
        mApplicationLabel = in.readString();
        mCardHolderName = in.readString();
        mDeclineReason = in.readString();
        // Any byte other than 1 reads as false; writeToParcel writes only 0 or 1.
        mIsRefund = in.readByte() == 1;
        // For example, 1 is DECLINED's ordinal and gives DECLINED, while 3 or a stray 9 both reach
        // the else and give PENDING.
        int status = in.readInt();
        if (Status.APPROVED.ordinal() == status) {
            mTransactionStatus = Status.APPROVED;
        } else if (Status.CANCELLED.ordinal() == status) {
            mTransactionStatus = Status.CANCELLED;
        } else if (Status.DECLINED.ordinal() == status) {
            mTransactionStatus = Status.DECLINED;
        } else {
            mTransactionStatus = Status.PENDING;
        }

        // The same variable now holds the card scheme ordinal; for example, 2 gives VISA.
        status = in.readInt();
        // MASTERCARD, VISA and AMEX are recognised; any other ordinal is read back as NONE.
        if (CARD_SCHEMES.MASTERCARD.ordinal() == status) {
            mCardScheme = CARD_SCHEMES.MASTERCARD;
        } else if (CARD_SCHEMES.VISA.ordinal() == status) {
            mCardScheme = CARD_SCHEMES.VISA;
        } else if (CARD_SCHEMES.AMEX.ordinal() == status) {
            mCardScheme = CARD_SCHEMES.AMEX;
        } else {
            mCardScheme = CARD_SCHEMES.NONE;
        }

        // The amount sits between the scheme and the account type in the stream, mirroring
        // writeToParcel.
        mTransactionAmount = in.readString();
        // For example, 3 gives CHEQUE and 6 gives DEFAULT, while 0 or -1 falls through to UNKNOWN.
        status = in.readInt();

        // Every declared account type is recognised; any other ordinal is read back as UNKNOWN.
        if (AccountType.CHEQUE.ordinal() == status) {
            mAccountType = AccountType.CHEQUE;
        } else if (AccountType.SAVING.ordinal() == status) {
            mAccountType = AccountType.SAVING;
        } else if (AccountType.CREDIT.ordinal() == status) {
            mAccountType = AccountType.CREDIT;
        } else if (AccountType.CURRENT.ordinal() == status) {
            mAccountType = AccountType.CURRENT;
        } else if (AccountType.CREDIT_LINE.ordinal() == status) {
            mAccountType = AccountType.CREDIT_LINE;
        } else if (AccountType.DEFAULT.ordinal() == status) {
            mAccountType = AccountType.DEFAULT;
        } else {
            mAccountType = AccountType.UNKNOWN;
        }

        // These setters only assign, so using them here has the same effect as direct assignment.
        setMerchantTradingName(in.readString());
        setSurchargeAmount(in.readString());
        // Uses the same rule as the refund flag: only a byte of 1 means true.
        mIsVoid = in.readByte() == 1;
        mInternalErrorCode = in.readInt();
        mInternamErrorMsg = in.readString();
    }

    /**
     * Android reads this static field to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<SubmitPaymentResponse> CREATOR = new SubmitPaymentResponseCreator();

    public String getApplicationLabel() {
        return mApplicationLabel;
    }

    public boolean isRefund() {
        return mIsRefund;
    }

    public String getCardHolderName() {
        return mCardHolderName;
    }

    public String getDeclineReason() {
        return mDeclineReason;
    }

    public CARD_SCHEMES getCardScheme() {
        return mCardScheme;
    }

    public AccountType getAccountType() {
        return mAccountType;
    }

    public String getMaskedPAN() {
        return mMaskedPAN;
    }

    public String getTransactionAmount() {
        return mTransactionAmount;
    }

    public String getTransactionDate() {
        return mTransactionDate;
    }

    public String getTransactionRequestID() {
        return mTransactionRequestID;
    }

    public Status getTransactionStatus() {
        return mTransactionStatus;
    }

    public int getInternalErrorCode() {
        return mInternalErrorCode;
    }

    public String getInternalErrorMsg() {
        return mInternamErrorMsg;
    }

    public boolean isVoidTransaction() {
        return mIsVoid;
    }

    public void setCardScheme(CARD_SCHEMES cardScheme) {
        this.mCardScheme = cardScheme;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.mApplicationLabel = applicationLabel;
    }

    public void setIsTransactionRefund(boolean isRefund) {
        this.mIsRefund = isRefund;
    }

    public void setCardHolderName(String cardHolderName) {
        this.mCardHolderName = cardHolderName;
    }

    public void setDeclineReason(String declineReason) {
        this.mDeclineReason = declineReason;
    }

    public void setAccountType(AccountType accountType) {
        this.mAccountType = accountType;
    }

    public void setMaskedPAN(String maskedPAN) {
        this.mMaskedPAN = maskedPAN;
    }

    public void setTransactionAmount(String transactionAmount) {
        this.mTransactionAmount = transactionAmount;
    }

    public void setTransactionDate(String transactionDate) {
        this.mTransactionDate = transactionDate;
    }

    public void setTransactionRequestID(String transactionRequestID) {
        this.mTransactionRequestID = transactionRequestID;
    }

    public void setTransactionStatus(final Status status) {
        this.mTransactionStatus = status;
    }

    public void setInternalErrorCode(int errorCode) {
        this.mInternalErrorCode = errorCode;
    }

    public void setInternalErrorMsg(String msg) {
        this.mInternamErrorMsg = msg;
    }

    public void setIsTransactionVoid(boolean isVoid) {
        this.mIsVoid = isVoid;
    }

    public String getMerchantTradingName() {
        return mMerchantTradingName;
    }

    public void setMerchantTradingName(String merchantTradingName) {
        this.mMerchantTradingName = merchantTradingName;
    }

    public String getSurchargeAmount() {
        return mSurchargeAmount;
    }

    public void setSurchargeAmount(String surchargeAmount) {
        this.mSurchargeAmount = surchargeAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write needs a matching read at the same position in the constructor. Inserting a
        // field in only one place would shift every later read.
        dest.writeString(mTransactionDate);
        dest.writeString(mTransactionRequestID);
        dest.writeString(mMaskedPAN);
        dest.writeString(mApplicationLabel);
        dest.writeString(mCardHolderName);
        dest.writeString(mDeclineReason);
        // Booleans go as a single byte, 1 or 0, because they are read back with readByte.
        dest.writeByte((byte) (mIsRefund ? 1 : 0));
        // Throws NullPointerException if no status was set, so an object from the no-argument
        // constructor needs setTransactionStatus first.
        dest.writeInt(mTransactionStatus.ordinal());
        // The scheme and account type default to NONE and UNKNOWN, so these calls fail only if a
        // setter stored null.
        dest.writeInt(mCardScheme.ordinal());
        dest.writeString(mTransactionAmount);
        dest.writeInt(mAccountType.ordinal());
        dest.writeString(getMerchantTradingName());
        dest.writeString(getSurchargeAmount());
        dest.writeByte((byte) (mIsVoid ? 1 : 0));
        dest.writeInt(mInternalErrorCode);
        dest.writeString(mInternamErrorMsg);
    }
}
