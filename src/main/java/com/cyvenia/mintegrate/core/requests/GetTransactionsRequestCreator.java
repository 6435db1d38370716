/*
 * Builds GetTransactionsRequest objects from a Parcel through that class's Parcel constructor, and
 * allocates typed arrays of the requested size; the Object-returning Creator overrides forward to
 * these typed helpers.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

final class GetTransactionsRequestCreator implements Parcelable.Creator {

    public GetTransactionsRequest createRequest(Parcel source) {
        return new GetTransactionsRequest(source);
    }

    public GetTransactionsRequest[] createRequestArray(int size) {
        return new GetTransactionsRequest[size];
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
