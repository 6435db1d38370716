/*
 * Void request that names the transaction request id to void, with a callback that adds void
 * progress to ChipnPinCallback. Its parcel holds eight base strings (refundable amount is
 * skipped), the extra-data map, the source id and the card detection mode ordinal. After
 * unparceling, refundable amount, payment type and GST description are at their defaults of null,
 * CARD and null.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvenia.mintegrate.core.Session;

import java.util.HashMap;

public final class SubmitVoidRequest extends RequestBase {

    public static interface VoidCallback extends ChipnPinCallback {

        public void onVoidProgress(Session session);
    }
    public static final Parcelable.Creator<SubmitVoidRequest> CREATOR = new SubmitVoidRequestCreator();
    private String voidSourceTransactionRequestId;

    public SubmitVoidRequest() {
    }

    /**
     * The order must match writeToParcel, with the mode ordinal read last; it must be 0..2 or the
     * values() lookup throws.
     */
    public SubmitVoidRequest(Parcel source) {
        setAmount(source.readString());
        setNotes(source.readString());
        setLatitude(source.readString());
        setLongitude(source.readString());
        setAltitude(source.readString());
        setAuthToken(source.readString());
        setUserID(source.readString());
        setUserPin(source.readString());
        setExternalData((HashMap<String, String>) source.readSerializable());
        setVoidSourceTransactionRequestId(source.readString());
        setCardDetectionMode(CARD_DETECTION_MODE.values()[source.readInt()]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getVoidSourceTransactionRequestId() {
        return this.voidSourceTransactionRequestId;
    }

    public void setVoidSourceTransactionRequestId(String voidSourceTransactionRequestId) {
        this.voidSourceTransactionRequestId = voidSourceTransactionRequestId;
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
        dest.writeString(getVoidSourceTransactionRequestId());
        // A null mode goes out as CHIP's ordinal 0, which keeps the read index valid.
        if (getCardDetectionMode() != null) {
            dest.writeInt(getCardDetectionMode().ordinal());
        } else {
            dest.writeInt(CARD_DETECTION_MODE.CARD_DETECTION_MODE_CHIP.ordinal());
        }
    }
}
