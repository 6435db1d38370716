/*
 * Request that adds a muid string to the RequestBase fields and can travel through an Android
 * Parcel. writeToParcel writes nine inherited strings, the external-data map and then the muid.
 * The Parcel constructor reads them back in exactly that order.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ForgotPINRequest extends RequestBase {
    public static final Parcelable.Creator<ForgotPINRequest> CREATOR = new ForgotPINRequestCreator();

    /**
     * Null until setMuid is called; it is parceled as the last value.
     */
    private String muid;

    /**
     * @return the muid
     */
    public String getMuid() {
        return muid;
    }

    /**
     * @param muid the muid to set
     */
    public void setMuid(String muid) {
        this.muid = muid;
    }

    public ForgotPINRequest() {
    }

    public ForgotPINRequest(Parcel source) {
        this.setAmount(source.readString());
        this.setNotes(source.readString());
        this.setLatitude(source.readString());
        this.setLongitude(source.readString());
        this.setAltitude(source.readString());
        this.setAuthToken(source.readString());
        this.setUserID(source.readString());
        this.setUserPin(source.readString());
        this.setRefundableAmount(source.readString());
        // Unchecked cast of the deserialized map, and a null map written earlier reads back as
        // null.
        this.setExternalData((HashMap) source.readSerializable());
        // Must stay the last read to match its place as the last write. Adding a field to only one
        // of the two methods shifts every value after it.
        this.setMuid(source.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getAmount());
        dest.writeString(this.getNotes());
        dest.writeString(this.getLatitude());
        dest.writeString(this.getLongitude());
        dest.writeString(this.getAltitude());
        dest.writeString(this.getAuthToken());
        dest.writeString(this.getUserID());
        dest.writeString(this.getUserPin());
        dest.writeString(this.getRefundableAmount());
        dest.writeSerializable(this.getExternalData());
        dest.writeString(this.getMuid());
    }
}
