package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ReaderDetailRequest
 *
 * This class defines the extended properties of RequestBase class to provide the request object
 * to support getting details about a connected reader.
 *
 */
public class ReaderDetailRequest extends RequestBase {
    public ReaderDetailRequest() {
    }

    public static final Parcelable.Creator<ReaderDetailRequest> CREATOR = new ReaderDetailRequestCreator();

    /**
     * Only the auth token is parcelled, and the order must match writeToParcel. Other RequestBase
     * fields are dropped on a round trip.
     */
    public ReaderDetailRequest(Parcel source) {
        this.setAuthToken(source.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getAuthToken());
    }
}
