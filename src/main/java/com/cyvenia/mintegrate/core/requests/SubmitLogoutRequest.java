/*
 * Logout request that adds a muid string to the base fields. It parcels the nine base strings, the
 * extra-data map and then muid, in a fixed order. Card detection mode, payment type and GST
 * description are not parceled, so an unparceled copy has them as null, CARD and null.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class SubmitLogoutRequest extends RequestBase {

    public static final Parcelable.Creator<SubmitLogoutRequest> CREATOR = new SubmitLogoutRequestCreator();
    private String muid;

    public SubmitLogoutRequest() {
    }

    /**
     * Reads must match writeToParcel position for position, and muid is the last value, coming
     * after the serialized map.
     */
    public SubmitLogoutRequest(Parcel source) {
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
        setMuid(source.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMuid() {
        return this.muid;
    }

    public void setMuid(String muid) {
        this.muid = muid;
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
        dest.writeString(getMuid());
    }
}
