/*
 * Serves as the Parcelable.Creator for SubmitPaymentRequest, so Android can rebuild requests from
 * a Parcel and size typed arrays for them.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

final class SubmitPaymentRequestCreator implements Parcelable.Creator<SubmitPaymentRequest> {

	@Override
	public SubmitPaymentRequest createFromParcel(Parcel source)
	{
		return readSubmitPaymentRequest(source);
	}

	public SubmitPaymentRequest readSubmitPaymentRequest(Parcel pcl) {
		// Reading each field is left to the payment request's own Parcel constructor.
		return new SubmitPaymentRequest(pcl);
	}

	public SubmitPaymentRequest[] newSubmitPaymentRequestArray(int size) {
		return new SubmitPaymentRequest[size];
	}

	@Override
	public SubmitPaymentRequest[] newArray(int size)
	{
		return newSubmitPaymentRequestArray(size);
	}
}
