/*
 * Forwards every result delivered to this ResultReceiver, on the given Handler's thread, to the
 * ProgressListener set by setListener; results that arrive while no listener is set are dropped.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class AutoUpdateReceiver extends ResultReceiver {

    private ProgressListener listener;

    public AutoUpdateReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle data) {
        if (listener != null) {
            listener.onResult(resultCode, data);
        }
    }

    public interface ProgressListener {
        void onResult(int resultCode, Bundle data);
    }
}
