/*
 * Unmarshals RequestBase from a Parcel through its Parcel constructor and sizes typed arrays. It
 * serves as RequestBase.CREATOR, and its Object-returning overrides delegate to the typed methods.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

final class RequestBaseCreator implements Parcelable.Creator {

    public RequestBase createRequest(Parcel source) {
        return new RequestBase(source);
    }

    public RequestBase[] createRequestArray(int size) {
        return new RequestBase[size];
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
