/*
 * EditText that reports the back key, pressed while the soft keyboard is up, to an ImeBackListener
 * together with the current text. onKeyPreIme sees the key before the input method does. The
 * listener is called only on key release, so once per press, and only when one is set.
 */
package com.cyvenia.mintegrate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextView extends EditText {

	public EditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextView(Context context) {
		super(context);
	}
	
	private ImeBackListener imeBackListener;
	public static interface ImeBackListener {
		public void onImeBack(EditTextView editText, String text);
	}
	
	@Override
    public boolean onKeyPreIme (int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
            event.getAction() == KeyEvent.ACTION_UP &&
            imeBackListener != null) {
        	imeBackListener.onImeBack(this, this.getText().toString());
        }
        // Hands the event to normal key dispatch and returns that result.
        return super.dispatchKeyEvent(event);
    }
	
	public void setOnEditTextImeBackListener(ImeBackListener listener) {
		imeBackListener = listener;
	}

}
