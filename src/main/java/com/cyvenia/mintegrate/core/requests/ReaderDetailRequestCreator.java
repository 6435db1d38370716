/*
 * Builds ReaderDetailRequest objects from a Parcel through that class's Parcel constructor, and
 * allocates typed arrays for unmarshalling; the raw Creator overrides return Object and delegate
 * to the typed methods.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

final class ReaderDetailRequestCreator implements Parcelable.Creator {

    public ReaderDetailRequest createRequest(Parcel source) {
        return new ReaderDetailRequest(source);
    }

    public ReaderDetailRequest[] createRequestArray(int size) {
        return new ReaderDetailRequest[size];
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
