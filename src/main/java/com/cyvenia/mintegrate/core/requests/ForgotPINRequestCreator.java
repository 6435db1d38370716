/*
 * Builds ForgotPINRequest objects from a Parcel through that class's Parcel constructor, and sizes
 * typed arrays; the raw Creator overrides, which return Object, just forward to the typed methods.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

final class ForgotPINRequestCreator implements Parcelable.Creator {

    public ForgotPINRequest createRequest(Parcel source) {
        return new ForgotPINRequest(source);
    }

    public ForgotPINRequest[] createRequestArray(int size) {
        return new ForgotPINRequest[size];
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
