/*
 * Rebuilds GetTransactionDetailsResponse objects from a parcel by delegating to that class's
 * Parcel constructor, and makes arrays of it.
 */
package com.cyvenia.mintegrate.core.responses;

import android.os.Parcel;
import android.os.Parcelable;

final class GetTransactionDetailsResponseCreator implements Parcelable.Creator{

    @Override
    public GetTransactionDetailsResponse createFromParcel(Parcel source) {
        return readGetTransactionDetailsResponse(source);
    }

    @Override
    public GetTransactionDetailsResponse[] newArray(int size) {
        return newGetTransactionDetailsResponseArray(size);
    }

    /**
     * All field reading happens in the constructor, so the read order is kept there rather than
     * here.
     */
    public GetTransactionDetailsResponse readGetTransactionDetailsResponse(Parcel in) {
        return new GetTransactionDetailsResponse(in);
    }

    public GetTransactionDetailsResponse[] newGetTransactionDetailsResponseArray(int size) {
        return new GetTransactionDetailsResponse[size];
    }
}
