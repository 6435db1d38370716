/*
 * Refund request that names the transaction request id being refunded. It offers two callbacks:
 * one for refund progress, and one that adds a wait for a merchant signature together with the
 * original transaction's details. Its parcel holds the nine base strings, the extra-data map, the
 * source id, and the card detection mode ordinal last. SubmitPaymentRequest, by contrast, writes
 * its own extra field after the mode. Payment type and GST description are not parceled.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;

import java.util.HashMap;

public final class SubmitRefundRequest extends RequestBase {

    public static interface RefundCallback extends ChipnPinCallback {

        public void onRefundProgress(Session session);
    }

    /**
     * Refund callback with support for refunding with merchant signature.
     */
    public static interface RefundWithMerchantSignatureCallback extends RefundCallback {

        /**
         * An implementer of this interface must also provide every RefundCallback and
         * ChipnPinCallback method, because it extends them.
         */
        public void onWaitForMerchantSignature(Session session, GetTransactionDetailsResponse originalTransactionDetails);
    }
    public static final Parcelable.Creator<SubmitRefundRequest> CREATOR = new SubmitRefundRequestCreator();
    private String refundSourceTransactionRequestId;

    public SubmitRefundRequest() {
    }

    /**
     * The source id is read before the mode ordinal, matching writeToParcel. An ordinal outside
     * 0..2 throws ArrayIndexOutOfBoundsException.
     */
    public SubmitRefundRequest(Parcel source) {
        setAmount(source.readString());
        setNotes(source.readString());
        setLatitude(source.readString());
        setLongitude(source.readString());
        setAltitude(source.readString());
        setAuthToken(source.readString());
        setUserID(source.readString());
        setUserPin(source.readString());
        setRefundableAmount(source.readString());
        setExternalData((HashMap<String, String>) source.readSerializable());
        setRefundSourceTransactionRequestId(source.readString());
        setCardDetectionMode(CARD_DETECTION_MODE.values()[source.readInt()]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRefundSourceTransactionRequestId() {
        return this.refundSourceTransactionRequestId;
    }

    public void setRefundSourceTransactionRequestId(String refundSourceTransactionRequestId) {
        this.refundSourceTransactionRequestId = refundSourceTransactionRequestId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAmount());
        dest.writeString(getNotes());
        dest.writeString(getLatitude());
        dest.writeString(getLongitude());
        dest.writeString(getAltitude());
        dest.writeString(getAuthToken());
        dest.writeString(getUserID());
        dest.writeString(getUserPin());
        dest.writeString(getRefundableAmount());
        dest.writeSerializable(getExternalData());
        dest.writeString(getRefundSourceTransactionRequestId());
        // A null mode is written as CHIP's ordinal 0, so it comes back as CHIP rather than null.
        if (getCardDetectionMode() != null) dest.writeInt(getCardDetectionMode().ordinal());
        else {
            dest.writeInt(CARD_DETECTION_MODE.CARD_DETECTION_MODE_CHIP.ordinal());
        }
    }
}
