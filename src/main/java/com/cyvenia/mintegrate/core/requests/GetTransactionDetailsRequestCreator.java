/*
 * Builds GetTransactionDetailsRequest objects from a Parcel through that class's Parcel
 * constructor, and allocates typed arrays of the requested size; the Object-returning Creator
 * overrides simply forward to these typed helpers.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

final class GetTransactionDetailsRequestCreator implements Parcelable.Creator {

    public GetTransactionDetailsRequest createRequest(Parcel source) {
        return new GetTransactionDetailsRequest(source);
    }

    public GetTransactionDetailsRequest[] createRequestArray(int size) {
        return new GetTransactionDetailsRequest[size];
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
