/*
 * Holds the fields shared by the request classes that extend it: amount, notes, location,
 * credentials, refundable amount, a string map of extra data, card detection mode, payment type
 * and a GST description. It flattens them to a Parcel and rebuilds them from one. Parcel values
 * are positional, so writeToParcel and the Parcel constructor must list fields in the same order.
 * Enums travel as ordinals and are rebuilt by indexing values(). Subclasses such as
 * SubmitPaymentRequest override both methods with their own sequences rather than calling these.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class RequestBase implements Parcelable {

    /**
     * Ordinals are CHIP=0, CONTACTLESS=1 and ALL=2, and these numbers are what goes into a parcel,
     * so reordering the constants changes how parcels decode.
     */
    public static enum CARD_DETECTION_MODE {

        CARD_DETECTION_MODE_CHIP, CARD_DETECTION_MODE_CONTACTLESS, CARD_DETECTION_MODE_ALL;
    }

    /**
     * Parceled by ordinal (CARD=0, CASH=1, NONE=2), so constant order matters here too.
     */
    public static enum PaymentType {CARD, CASH, NONE;
        /**
         * Enum.valueOf needs the exact constant name: "CASH" gives CASH, "cash" throws
         * IllegalArgumentException and null throws NullPointerException.
         */
        public static PaymentType fromName(String name) {
            return Enum.valueOf(PaymentType.class, name);
        }

        /**
         * Returns a fresh array of the constants; the Parcel constructor indexes into it with the
         * parceled ordinal.
         */
        public static PaymentType[] copyOfValues() {
            return values().clone();
        }
    }
    /**
     * Android looks up this field by name to unmarshal a RequestBase; the assigned Creator is raw,
     * and its createFromParcel returns Object.
     */
    public static final Parcelable.Creator<RequestBase> CREATOR = new RequestBaseCreator();
    private String amount;
    private String notes;
    private String latitude;
    private String longitude;
    private String altitude;
    private String authToken;
    private String userID;
    private String userPin;
    private String refundableAmount;
    private HashMap<String, String> externalData;
    private CARD_DETECTION_MODE cardDetectionMode;
    /**
     * Starts as CARD, so every instance made with a no-arg constructor, including subclass
     * instances, is CARD until changed.
     */
    private PaymentType paymentType = PaymentType.CARD;
    private String gstDescription;

    public RequestBase() {
    }

    /**
     * Reads in writeToParcel's order: nine strings, the serialized map, two enum ordinals, then
     * the GST string. An ordinal outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    public RequestBase(Parcel source) {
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
        // A parcel written while the mode was null carries 0, so it comes back as CHIP, not null.
        setCardDetectionMode(CARD_DETECTION_MODE.values()[source.readInt()]);
        setPaymentType(PaymentType.copyOfValues()[source.readInt()]);
        setGSTDescription(source.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAltitude() {
        return altitude;
    }

    public String getAmount() {
        return amount;
    }

    public String getAuthToken() {
        return authToken;
    }

    public CARD_DETECTION_MODE getCardDetectionMode() {
        return cardDetectionMode;
    }

    /**
     * Returns the stored map itself, so a caller's changes show up in this request.
     */
    public HashMap<String, String> getExternalData() {
        return externalData;
    }

    public String getGSTDescription() {
        return gstDescription;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getNotes() {
        return notes;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public String getRefundableAmount() {
        return refundableAmount;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserPin() {
        return userPin;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setCardDetectionMode(CARD_DETECTION_MODE cardDetectionMode) {
        this.cardDetectionMode = cardDetectionMode;
    }

    public void setExternalData(HashMap<String, String> externalData) {
        this.externalData = externalData;
    }

    public void setGSTDescription(String gstDescription) {
        this.gstDescription = gstDescription;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public void setRefundableAmount(String refundableAmount) {
        this.refundableAmount = refundableAmount;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserPin(String userPin) {
        this.userPin = userPin;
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
        // A null mode is written as CHIP's ordinal 0, so the reader always gets a valid index.
        if (getCardDetectionMode() != null) {
            dest.writeInt(getCardDetectionMode().ordinal());
        } else {
            dest.writeInt(CARD_DETECTION_MODE.CARD_DETECTION_MODE_CHIP.ordinal());
        }
        // paymentType must be non-null here, because ordinal() on null throws
        // NullPointerException.
        dest.writeInt(getPaymentType().ordinal());
        dest.writeString(getGSTDescription());
    }
}
