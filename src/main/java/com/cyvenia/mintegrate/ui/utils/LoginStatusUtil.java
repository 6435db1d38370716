/*
 * Keeps an in-memory login flag and announces each change with a local broadcast named
 * "loginStatusChanged", which receivers match with INTENTFILTER_STATUS_CHANGED. The broadcast
 * carries no extras, so receivers call isLogin to read the new state. The flag starts as false in
 * each new process.
 */
package com.cyvenia.mintegrate.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvenia.mintegrate.ui.handler.LogoutService;

public class LoginStatusUtil {
	private final static String TAG = LoginStatusUtil.class.getName();
	private final static String sLoginSatusChangedIntentName = "loginStatusChanged";

	public final static IntentFilter INTENTFILTER_STATUS_CHANGED = new IntentFilter(
			sLoginSatusChangedIntentName);

	private static boolean sIsLogin = false;

	/**
	 * The activity argument is ignored; the static flag is returned.
	 */
	public static boolean isLogin(final Activity pActivity) {
		return sIsLogin;
	}

	/**
	 * Reads the token stored under the activity's simple class name, passes it through
	 * transliterate and starts a LogoutService; the flag and the broadcast are left untouched.
	 */
	public static void logoutWithoutNotification(final Activity pActivity) {
		String authToken = SdkAwareStringConverter
				.getInstance()
				.transliterate(
						UISharedPreferencesUtil.getAuthToken(pActivity, pActivity
								.getClass().getSimpleName()));
		final LogoutService logoutService = new LogoutService(pActivity,
				authToken);
		logoutService.doLogout();
	}

	/**
	 * The flag is set before sending, so receivers that call isLogin see the new value.
	 */
	public static void notifyLogin(final Activity pActivity) {
		sIsLogin = true;
		Intent intent = new Intent(sLoginSatusChangedIntentName);
		LocalBroadcastManager.getInstance(pActivity).sendBroadcast(intent);
	}

	public static void notifyLogout(final Activity pActivity) {
		sIsLogin = false;
		Intent intent = new Intent(sLoginSatusChangedIntentName);
		LocalBroadcastManager.getInstance(pActivity).sendBroadcast(intent);
	}
}
