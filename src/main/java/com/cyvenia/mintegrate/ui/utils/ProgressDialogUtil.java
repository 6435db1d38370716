/*
 * Keeps the most recently shown progress dialog in a static field, so any caller can check whether
 * it is showing or dismiss it.
 */
package com.cyvenia.mintegrate.ui.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogUtil {
	private static ProgressDialog mProgressDialog = null;

	public static void hideProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public static boolean isShowing() {
		boolean bIsShown = false;
		if (mProgressDialog != null) {
			bIsShown = mProgressDialog.isShowing();
		}

		return bIsShown;
	}

	/**
	 * Each call creates and shows a new dialog and points the field at it; setCancelable(false),
	 * though called after show, still stops a back press from dismissing it.
	 */
	public static void showProgress(final Activity pActivity, String pMessage) {
		mProgressDialog = new ProgressDialog(pActivity);
		mProgressDialog.setMessage(pMessage);
		mProgressDialog.show();
		mProgressDialog.setCancelable(false);
	}

}
