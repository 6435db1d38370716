package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reached through SendReceiptRequest.CREATOR and rebuilds the request with its own parcel layout.
 */
final class SendReceiptRequestCreator implements Parcelable.Creator {

    public SendReceiptRequest createRequest(Parcel source) {
        return new SendReceiptRequest(source);
    }

    /**
     * Returns an unfilled array of the requested size.
     */
    public SendReceiptRequest[] createRequestArray(int size) {
        return new SendReceiptRequest[size];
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
