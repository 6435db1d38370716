/*
 * Acts as the Parcelable.Creator for SubmitVTPaymentRequest: createFromParcel and newArray each
 * pass their work to a public helper, one building the request from the parcel and the other
 * allocating an array.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

final class SubmitVTPaymentRequestCreator implements Parcelable.Creator<SubmitVTPaymentRequest> {

    @Override
    public SubmitVTPaymentRequest createFromParcel(Parcel source)
    {
        return readSubmitVTPaymentRequest(source);
    }

    public SubmitVTPaymentRequest readSubmitVTPaymentRequest(Parcel pcl)
    {
        return new SubmitVTPaymentRequest(pcl);
    }

    public SubmitVTPaymentRequest[] newSubmitVTPaymentRequestArray(int size)
    {
        // Every slot starts null, as with any new Java object array.
        return new SubmitVTPaymentRequest[size];
    }

    @Override
    public SubmitVTPaymentRequest[] newArray(int size)
    {
        return newSubmitVTPaymentRequestArray(size);
    }
}
