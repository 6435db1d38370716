/*
 * Creator for GetTransactionsResponse: reading is passed to the response's Parcel constructor, and
 * arrays are allocated with every slot null.
 */
package com.cyvenia.mintegrate.core.responses;

import android.os.Parcel;
import android.os.Parcelable;

final class GetTransactionsResponseCreator implements Parcelable.Creator{

    @Override
    public GetTransactionsResponse createFromParcel(Parcel source) {
        return readGetTransactionsResponse(source);
    }

    @Override
    public GetTransactionsResponse[] newArray(int size) {
        return newGetTransactionsResponseArray(size);
    }

    public GetTransactionsResponse readGetTransactionsResponse(Parcel in) {
        return new GetTransactionsResponse(in);
    }

    /**
     * A negative size throws NegativeArraySizeException; otherwise the caller fills the null
     * slots.
     */
    public GetTransactionsResponse[] newGetTransactionsResponseArray(int size) {
        return new GetTransactionsResponse[size];
    }
}
