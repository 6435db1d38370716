/*
 * Builds SubmitLogoutRequest from a Parcel through its Parcel constructor, and allocates typed
 * arrays; it serves as SubmitLogoutRequest.CREATOR, and its raw overrides delegate to the typed
 * methods.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

final class SubmitLogoutRequestCreator implements Parcelable.Creator {

    public SubmitLogoutRequest createRequest(Parcel source) {
        return new SubmitLogoutRequest(source);
    }

    public SubmitLogoutRequest[] createRequestArray(int size) {
        return new SubmitLogoutRequest[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createRequest(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createRequestArray(size);
    }
}
