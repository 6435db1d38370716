/*
 * Payment request that adds a surcharge amount, and declares a callback that extends
 * ChipnPinCallback with payment progress and duplicate-transaction notices. It parcels the nine
 * base strings, the extra-data map, the card detection mode as an ordinal, and then the surcharge.
 * Payment type and GST description are outside this layout, so after unparceling they stay at CARD
 * and null.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvenia.mintegrate.core.Session;

import java.util.HashMap;

public final class SubmitPaymentRequest extends RequestBase {

    public static interface PaymentCallback extends ChipnPinCallback {

        /**
         * We are sending the payment data for processing.
         *
         * @param session Session of the current transaction.
         */
        public void onPaymentProgress(Session session);

        /**
         * The final modifier on the parameter has no effect on implementations.
         */
        public void onDuplicateTransactionFound(final Session session);
    }
    public static final Parcelable.Creator<SubmitPaymentRequest> CREATOR = new SubmitPaymentRequestCreator();
    private String surchargeAmount;

    public SubmitPaymentRequest() {
    }

    /**
     * Mirrors writeToParcel: the mode ordinal sits between the map and the surcharge. An index
     * outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    public SubmitPaymentRequest(Parcel source) {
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
        setCardDetectionMode(CARD_DETECTION_MODE.values()[source.readInt()]);
        setSurchargeAmount(source.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Retrieves the surcharge amount.
     *
     * @return Surcharge amount.
     */
    public String getSurchargeAmount() {
        return this.surchargeAmount;
    }

    /**
     * Set value to surchargeAmount.
     *
     * @param surchargeAmount String value of surcharge.
     */
    public void setSurchargeAmount(String surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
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
        // A null mode is sent as CHIP's ordinal 0, so a request without a mode comes back set to
        // CHIP.
        if (getCardDetectionMode() != null) dest.writeInt(getCardDetectionMode().ordinal());
        else {
            dest.writeInt(CARD_DETECTION_MODE.CARD_DETECTION_MODE_CHIP.ordinal());
        }
        dest.writeString(getSurchargeAmount());
    }
}
