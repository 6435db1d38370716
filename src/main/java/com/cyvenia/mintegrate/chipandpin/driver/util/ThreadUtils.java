/*
 * Helpers that move work between threads: posting tasks to the main Looper, delivering EventBus
 * events on the main thread, and running work in the background.
 */
package com.cyvenia.mintegrate.chipandpin.driver.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

	private static int poolSize = 1;

	public static void runOnMainThread(MainTask callback) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new CallbackRunnable(callback));
	}

	public static void postToEventBus(Object object) {
		Handler mainHandler = new EventBusHandler(Looper.getMainLooper(), object);
		// The message code is poolSize, but EventBusHandler ignores it, so delivery does not
		// depend on its value.
		mainHandler.sendEmptyMessage(poolSize);
	}

	public static void runInBackground(Runnable runnable) {
		// Creates a new pool on each call; shutdown lets the submitted task finish but accepts no
		// further work.
		ExecutorService executorService = Executors.newCachedThreadPool();
		executorService.submit(runnable);

		executorService.shutdown();
	}

	public static void startThread(Runnable runnable) {
		Thread thread = new RunnableThread(runnable);
		thread.start();
	}

	/**
	 * execute does nothing by default; subclasses override it with the work to run on the main
	 * thread.
	 */
	public abstract static class MainTask {
		public void execute() {
		}
	}
}
