/*
 * Carries login credentials and declares the extra states a login callback must handle beyond
 * those of Callback. Its parcel holds only the auth token, user ID and PIN, in that order. Every
 * other base field therefore comes back at its default: CARD for payment type and null for the
 * rest.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;

public class SubmitLoginRequest extends RequestBase {

    /**
     * Each wait method is handed a Session.
     */
    public static interface LoginCallback extends Callback {

        public void onWaitForChangePIN(Session session);

        public void onWaitForTerms(Session session);

        public void onWaitForUserActivation(Session session);
    }
    public static final Parcelable.Creator<SubmitLoginRequest> CREATOR = new SubmitLoginRequestCreator();

    public SubmitLoginRequest() {
    }

    public SubmitLoginRequest(Parcel source) {
        this.setAuthToken(source.readString());
        this.setUserID(source.readString());
        this.setUserPin(source.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAuthToken());
        dest.writeString(getUserID());
        dest.writeString(getUserPin());
    }
}
