/*
 * Request that carries a signature-verification PIN and an enable flag on top of the RequestBase
 * fields, and can travel through an Android Parcel. writeToParcel writes nine inherited strings,
 * then the external-data map, then the PIN and the flag. The Parcel constructor reads them back in
 * that same order, so any added field must go into both methods at the same position.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * ConfigureRequest
 *
 * This class defines the properties needed for the class object that will be used as the request object
 * to configure the connected reader.
 *
 */
public class ConfigureRequest extends RequestBase {
    public static final Parcelable.Creator<ConfigureRequest> CREATOR = new ConfigureRequestCreator();

    private String signatureVerificationPIN;
    /**
     * A boxed Boolean, so it is null until set; isEnableSignatureVerification can therefore return
     * null.
     */
    private Boolean enableSignatureVerification;

    /**
     * @return the signatureVerificationPIN
     */
    public String getSignatureVerificationPIN() {
        return signatureVerificationPIN;
    }

    /**
     * @return the enableSignatureVerification
     */
    public Boolean isEnableSignatureVerification() {
        return enableSignatureVerification;
    }

    /**
     * @param enableSignatureVerification the enableSignatureVerification to set
     */
    public void setEnableSignatureVerification(Boolean enableSignatureVerification) {
        this.enableSignatureVerification = enableSignatureVerification;
    }

    /**
     * @param signatureVerificationPIN the signatureVerificationPIN to set
     */
    public void setSignatureVerificationPIN(String signatureVerificationPIN) {
        this.signatureVerificationPIN = signatureVerificationPIN;
    }

    public ConfigureRequest() {

    }

    public ConfigureRequest(Parcel source) {
        this.setAmount(source.readString());
        this.setNotes(source.readString());
        this.setLatitude(source.readString());
        this.setLongitude(source.readString());
        this.setAltitude(source.readString());
        this.setAuthToken(source.readString());
        this.setUserID(source.readString());
        this.setUserPin(source.readString());
        this.setRefundableAmount(source.readString());
        // The map is read back with an unchecked cast, and a map written as null comes back as
        // null.
        this.setExternalData((HashMap) source.readSerializable());
        this.setSignatureVerificationPIN(source.readString());
        // Only 1 reads as true. Because null was written as 0, a null flag returns as false after
        // parceling, not as null.
        this.setEnableSignatureVerification(source.readInt() == 1);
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
        dest.writeString(this.getSignatureVerificationPIN());
        // Boolean.TRUE.equals maps both null and false to 0 without unboxing, so a null flag
        // cannot throw here.
        dest.writeInt(Boolean.TRUE.equals(this.isEnableSignatureVerification()) ? 1 : 0);
    }
}
