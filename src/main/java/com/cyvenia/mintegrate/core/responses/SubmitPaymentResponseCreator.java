/*
 * Backs SubmitPaymentResponse.CREATOR: it rebuilds responses through their Parcel constructor,
 * which holds all the field order and enum mapping, and makes arrays of the requested size.
 */
package com.cyvenia.mintegrate.core.responses;

import android.os.Parcel;
import android.os.Parcelable;

final class SubmitPaymentResponseCreator implements Parcelable.Creator {

    @Override
    public SubmitPaymentResponse createFromParcel(Parcel source) {
        return readSubmitPaymentResponse(source);
    }

    @Override
    public SubmitPaymentResponse[] newArray(int size) {
        return newSubmitPaymentResponseArray(size);
    }

    public SubmitPaymentResponse readSubmitPaymentResponse(Parcel in) {
        return new SubmitPaymentResponse(in);
    }

    /**
     * The slots start null, and a negative size throws NegativeArraySizeException.
     */
    public SubmitPaymentResponse[] newSubmitPaymentResponseArray(int size) {
        return new SubmitPaymentResponse[size];
    }
}
