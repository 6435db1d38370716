/*
 * Adds an email address, an SMS value and a transaction request id to the base request, and
 * parcels them after the base strings and the extra-data map. The class uses its own parcel
 * layout. RequestBase's card detection mode, payment type and GST description are neither written
 * nor read, so after unparceling they keep their defaults of null, CARD and null.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class SendReceiptRequest extends RequestBase {

    public static final Parcelable.Creator<SendReceiptRequest> CREATOR = new SendReceiptRequestCreator();
    private String email;
    private String sms;
    private String transactionRequestId;

    public SendReceiptRequest() {
    }

    /**
     * The implicit RequestBase() runs first, so paymentType is already CARD before these reads.
     * The reads follow writeToParcel's order, with SMS read before email.
     */
    public SendReceiptRequest(Parcel source) {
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
        setSMS(source.readString());
        setEmail(source.readString());
        setTransactionRequestId(source.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEmail() {
        return email;
    }

    public String getSMS() {
        return sms;
    }

    public String getTransactionRequestId() {
        return transactionRequestId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSMS(String sms) {
        this.sms = sms;
    }

    public void setTransactionRequestId(String transactionRequestId) {
        this.transactionRequestId = transactionRequestId;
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
        dest.writeString(getSMS());
        dest.writeString(getEmail());
        dest.writeString(getTransactionRequestId());
    }
}
