/*
 * Request for a VT payment that carries a payload string, a receipt-requested flag and callback
 * data. Its callback reports progress and page load, and a wait for sending a receipt together
 * with the payment response. The parcel holds eight base strings (refundable amount is skipped),
 * the extra-data map, the payload, and the flag as one byte. Card detection mode, payment type,
 * GST description and callbackData are not parceled, so an unparceled copy has them as null, CARD,
 * null and null.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;

import java.util.HashMap;

public final class SubmitVTPaymentRequest extends RequestBase {

    public static interface VTPaymentCallback extends Callback {

        public void onPaymentProgress();

        public void onWaitForSendReceipt(Session session, SubmitPaymentResponse response);

        public void onPageLoaded();
    }
    public static final Parcelable.Creator<SubmitVTPaymentRequest> CREATOR = new SubmitVTPaymentRequestCreator();
    private String payload;
    private boolean receiptRequested;
    /**
     * Held in memory only: neither writeToParcel nor the Parcel constructor touches it.
     */
    private String callbackData;


    public SubmitVTPaymentRequest() {
    }

    /**
     * Reads the same eight strings that writeToParcel writes, without refundable amount, so that
     * field stays null.
     */
    public SubmitVTPaymentRequest(Parcel source) {
        setAmount(source.readString());
        setNotes(source.readString());
        setLatitude(source.readString());
        setLongitude(source.readString());
        setAltitude(source.readString());
        setAuthToken(source.readString());
        setUserID(source.readString());
        setUserPin(source.readString());
        setExternalData((HashMap<String, String>) source.readSerializable());
        setPayload(source.readString());
        // Any non-zero byte reads as true, and the writer emits 1 for true and 0 for false.
        setReceiptRequested(source.readByte() != 0);
    }

    /**
     * Sets the payload.
     */
    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * Sets the flag for a receipt request.
     *
     * @param isRequested True or false.
     */
    public void setReceiptRequested(boolean isRequested) {
        this.receiptRequested = isRequested;
    }

    /**
     * Gets value if receipt is requested or not.
     *
     * @return True or false.
     */
    public boolean isReceiptRequested() {
        return this.receiptRequested;
    }

    /**
     * Gets the payload.
     */
    public String getPayload() {
        return this.payload;
    }

    /**
     * Sets the CallbackData.
     */
    public void setCallbackData(String callbackData) {
        this.callbackData = callbackData;
    }

    /**
     * Gets the CallbackData.
     */
    public String getCallbackData() {
        return this.callbackData;
    }

    @Override
    public int describeContents() {
        return 0;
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
        dest.writeSerializable(getExternalData());
        dest.writeString(getPayload());
        // The boolean goes out as a single byte because of the byte-based round trip decoded in
        // the Parcel constructor; the two sides must stay in step.
        dest.writeByte((byte) (receiptRequested ? 1 : 0));
    }
}
