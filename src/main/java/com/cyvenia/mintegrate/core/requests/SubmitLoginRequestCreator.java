/*
 * Builds SubmitLoginRequest from a Parcel through its three-string Parcel constructor, and
 * allocates typed arrays; it serves as SubmitLoginRequest.CREATOR, and its raw overrides delegate
 * to the typed methods.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

final class SubmitLoginRequestCreator implements Parcelable.Creator {

    public SubmitLoginRequest createRequest(Parcel source) {
        return new SubmitLoginRequest(source);
    }

    public SubmitLoginRequest[] createRequestArray(int size) {
        return new SubmitLoginRequest[size];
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
