package com.cyvenia.mintegrate.chipandpin.driver.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Command time-outs of the driver: one listener, a stack of pending timers, fired on the main
 * thread.
 */
public class TimerManager {

    public interface TimeoutListener {
        void onTimerComplete();
    }

    public interface TimerListener extends TimeoutListener {
    }

    private static final int DEFAULT_TIMEOUT = 30000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Deque<Runnable> pending = new ArrayDeque<>();
    private static TimeoutListener listener;

    public static synchronized void setListener(TimeoutListener timeoutListener) {
        listener = timeoutListener;
    }

    public static void scheduleDefault() {
        scheduleWithTimeout(DEFAULT_TIMEOUT);
    }

    public static synchronized void scheduleWithTimeout(int timeoutMs) {
        Runnable timer = new Runnable() {
            @Override
            public void run() {
                TimeoutListener target;
                synchronized (TimerManager.class) {
                    if (!pending.remove(this)) {
                        return;
                    }
                    target = listener;
                }
                if (target != null) {
                    target.onTimerComplete();
                }
            }
        };
        pending.push(timer);
        handler.postDelayed(timer, timeoutMs);
    }

    public static synchronized void cancelLatest() {
        Runnable timer = pending.poll();
        if (timer != null) {
            handler.removeCallbacks(timer);
        }
    }

    public static synchronized void cancelAll() {
        while (!pending.isEmpty()) {
            handler.removeCallbacks(pending.pop());
        }
    }
}
