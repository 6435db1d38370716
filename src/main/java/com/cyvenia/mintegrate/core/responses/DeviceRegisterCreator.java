/*
 * Turns parcel data back into DeviceRegisterResponse objects and sizes arrays of them; both
 * interface methods hand off to the public helpers below.
 */
package com.cyvenia.mintegrate.core.responses;

import android.os.Parcel;
import android.os.Parcelable;

final class DeviceRegisterCreator implements Parcelable.Creator{

    @Override
    public DeviceRegisterResponse createFromParcel(Parcel source) {
        return readDeviceRegisterResponse(source);
    }

    @Override
    public DeviceRegisterResponse[] newArray(int size) {
        return newDeviceRegisterResponseArray(size);
    }

    /**
     * Fields are read as error message, then response code, then status, so the writing side must
     * use that same order. The status is cast from readSerializable, so a value of any other type
     * throws ClassCastException.
     */
    public DeviceRegisterResponse readDeviceRegisterResponse(Parcel in) {
        final DeviceRegisterResponse response = new DeviceRegisterResponse();
        response.setErrorMessage(in.readString());
        response.setResponseCode(in.readString());
        response.setStatus((DeviceRegisterResponse.ResponseStatus) in.readSerializable());
        return response;
    }

    public DeviceRegisterResponse[] newDeviceRegisterResponseArray(int size) {
        return new DeviceRegisterResponse[size];
    }
}
