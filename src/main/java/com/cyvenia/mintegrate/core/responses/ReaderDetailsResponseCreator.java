/*
 * Backs ReaderDetailsResponse.CREATOR: it rebuilds responses through their Parcel constructor and
 * makes arrays of them.
 */
package com.cyvenia.mintegrate.core.responses;

import android.os.Parcel;
import android.os.Parcelable;

final class ReaderDetailsResponseCreator implements Parcelable.Creator {

    @Override
    public ReaderDetailsResponse createFromParcel(Parcel source) {

        return readReaderDetailsResponse(source);
    }

    @Override
    public ReaderDetailsResponse[] newArray(int size) {
        return newReaderDetailsResponseArray(size);
    }

    /**
     * The constructor keeps the read order and takes only the serial number, battery status and
     * reader model.
     */
    public ReaderDetailsResponse readReaderDetailsResponse(Parcel in) {
        return new ReaderDetailsResponse(in);
    }

    public ReaderDetailsResponse[] newReaderDetailsResponseArray(int size) {
        return new ReaderDetailsResponse[size];
    }
}
