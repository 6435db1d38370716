/*
 * Shows and hides the soft keyboard through the system InputMethodManager, and moves focus to
 * empty input fields.
 */
package com.cyvenia.mintegrate.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {
	/**
	 * Text is trimmed first, so whitespace-only input counts as empty; only then does it focus the
	 * field and open the keyboard, returning true.
	 */
	public static boolean focusIfEmpty(final EditText editText) {
		boolean isEmpty = false;
		
		String strText = editText.getText().toString().trim();
		isEmpty = strText.length() == 0;
		
		if (isEmpty) {
			KeyboardUtil.requestFocus(editText);
			
		}
		
		return isEmpty;
	}
	
	/**
	 * Hiding needs a window token from the focused view, so nothing happens when no view has
	 * focus.
	 */
	public static void hideSoftKeyboard(final Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (activity.getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	/**
	 * Uses the given view's window token, so it works when nothing has focus.
	 */
	public static void hideSoftKeyboard(final Activity activity, final View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * isAcceptingText reports whether the input method is taking text from an active editor, used
	 * here as the sign that the keyboard is open.
	 */
	public static boolean isKeyboardShown(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		return inputMethodManager.isAcceptingText();
	}
	
	/**
	 * Focus is requested at once; showSoftInput is posted 200 ms later on the view's thread, so it
	 * runs after the focus request is handled.
	 */
	public static void requestFocus(final View view) {
		view.requestFocus();		
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager mgr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(view, 0);				
			}
		}, 200);
	}
}
