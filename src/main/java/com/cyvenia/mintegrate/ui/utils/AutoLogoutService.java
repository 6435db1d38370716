/*
 * Runs one countdown that, when it expires, sends a local broadcast with ACTION_AUTO_LOGOUT from
 * the Timer's own background thread. init must run once with a Context before getService, which
 * otherwise throws; the constructor loads the duration in seconds from UISharedPreferencesUtil.
 * startOrRestart schedules a fresh Timer and then cancels the previous one, so each call pushes
 * the deadline back, and stop cancels the current one. The timer and duration are static, shared
 * across the process.
 */
package com.cyvenia.mintegrate.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

public class AutoLogoutService {

	public static final String ACTION_AUTO_LOGOUT = "com.cyvenia.mintegrate.action.auto_logout";

	private static final String logTag = AutoLogoutService.class.getSimpleName();
	private static Object lock = new Object();

	private Context context;
	private static long duration = 0;
	private static Timer timer;

	private AutoLogoutService(final Context context) {
		this.context = context;
		duration = UISharedPreferencesUtil.getAutoLogoutDuration(this.context);
	}

	public static AutoLogoutService mInstance;

	/**
	 * Double-checked read of the shared timer; it creates one only when isAutoCreate is true, and
	 * both callers here pass false.
	 */
	private Timer getOrCreateTimer(final boolean isAutoCreate) {
		if (timer == null) {
			synchronized (lock) {
				if (timer == null && isAutoCreate) {
					timer = new Timer();
				}
			}
		}

		return timer;
	}

	private void sendLogoutBroadcast() {
		if (context != null) {
			UILogger.logWarn(logTag, "send logout broadcast......");
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_AUTO_LOGOUT));
		}
	}

	private void setTimer(final Timer t) {
		synchronized (lock) {
			AutoLogoutService.timer = t;
		}
	}

	public static AutoLogoutService getService() {
		if (mInstance == null) {
			throw new RuntimeException("Please call init the service first");
		}
		return mInstance;
	}

	public static void init(final Context context) {
		if (mInstance == null) {
			mInstance = new AutoLogoutService(context);
		}
	}

	public void startOrRestart() {
		UILogger.logWarn(logTag, "start auto logout");
		Timer t = new Timer();
		// Duration is in seconds, so 300 schedules the broadcast after 300000 ms.
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				sendLogoutBroadcast();
			}
		}, duration * 1000);
		// Cancelling the earlier timer stops its countdown from broadcasting after the restart.
		Timer prevTimer = getOrCreateTimer(false);
		if (prevTimer != null) {
			prevTimer.cancel();
		}
		setTimer(t);
	}
	
	/**
	 * The new duration is stored statically, so later startOrRestart calls reuse it.
	 */
	public void startOrRestartWith(final long duration) {
		AutoLogoutService.duration = duration;
		startOrRestart();
	}

	public void stop() {
		Timer prevTimer = getOrCreateTimer(false);
		if (prevTimer != null) {
			prevTimer.cancel();
		}
	}
}
