/*
 * Logs the user out. doLogout first blanks the stored auth token, receipt email and receipt phone
 * number through UISharedPreferencesUtil, passing the activity's simple class name with each call.
 * It then clears the in-memory token and submits a logout request carrying the token given to the
 * constructor. As an SDK Callback, it closes the session on both completion and error.
 */
package com.cyvenia.mintegrate.ui.handler;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.SubmitLogoutRequest;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.ui.model.SessionHolder;
import com.cyvenia.mintegrate.ui.utils.UILogger;
import com.cyvenia.mintegrate.ui.utils.UISharedPreferencesUtil;

public class LogoutService implements Callback {

	private static final String TAG = LogoutService.class.getName();
	private Activity mActivity;
	private String mAuthToken;

	public LogoutService(Activity activity, String authToken) {
		mActivity = activity;
		mAuthToken = authToken;
	}

	public void doLogout() {

		// Local state is cleared before the request is sent, so even a failed request leaves no
		// saved token or receipt contacts behind.
		UISharedPreferencesUtil.saveAuthToken("", mActivity, mActivity
				.getClass().getSimpleName());
		UISharedPreferencesUtil.saveReceiptEmail("", mActivity, mActivity
				.getClass().getSimpleName());
		UISharedPreferencesUtil.saveReceiptPhoneNumber("", mActivity,
				mActivity.getClass().getSimpleName());

		SubmitLogoutRequest logoutRequest = new SubmitLogoutRequest();
		logoutRequest.setAuthToken(mAuthToken);
		try {
			// The request already holds mAuthToken from construction, so clearing the holder here
			// does not change what is sent.
			SessionHolder.getInstance().setAuthToken("");
			Mintegrate.submitLogout(logoutRequest, mActivity);
		} catch (MintegrateException e) {
			// A submission failure is only logged; doLogout returns normally and the local logout
			// stays in effect.
			UILogger.logError(TAG, e.getMessage());
		}

	}

	@Override
	public void onCompletion(Session session, BaseResponse response) {
		if (session != null) {
			// Closed on either outcome, with a null check because the SDK may report without a
			// session.
			session.close();
		}
	}

	@Override
	public void onError(Session session, MintegrateError.Error error) {
		if (session != null) {
			session.close();
		}
	}
}
