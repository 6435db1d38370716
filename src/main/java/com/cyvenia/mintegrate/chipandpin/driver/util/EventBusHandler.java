/*
 * Handler bound to a supplied Looper that posts its stored object to the default EventBus on every
 * message it handles, whatever the message holds.
 */
package com.cyvenia.mintegrate.chipandpin.driver.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.greenrobot.event.EventBus;

final class EventBusHandler extends Handler {
	final Object object;

	EventBusHandler(Looper looper, Object object) {
		super(looper);
		this.object = object;
	}

	@Override
	public void handleMessage(Message message) {
		EventBus.getDefault().post(object);
	}
}
