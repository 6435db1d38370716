/*
 * Gives subclasses one shared default EventBus for receiving driver events. register and
 * registerSelf subscribe only when this object is not already registered, and unregister
 * unsubscribes only when it is, so repeated calls do nothing. The fallback onEvent handlers for
 * ConnectionEvent, MessageEvent and TransactionResult only log the event class name until a
 * subclass overrides them. ReadFileService passes stateSelectCode as its registration priority.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.event.ConnectionEvent;
import com.cyvenia.mintegrate.chipandpin.driver.event.MessageEvent;
import com.cyvenia.mintegrate.chipandpin.driver.response.TransactionResult;
import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;

import de.greenrobot.event.EventBus;

/**
 * Base class for services that receive driver events from the EventBus.
 */
public class BaseEventService {

	private final String logTag = BaseEventService.class.getSimpleName();
	protected final int stateInitialCode = 100;
	protected final int stateSelectCode = 101;
	protected final int stateCompleteCode = 110;
	protected Thread workerThread;
	private EventBus eventBus = EventBus.getDefault();

	protected <T> T getStickyEvent(Class<T> eventType) {

		return eventBus.getStickyEvent(eventType);
	}

	/**
	 * Uses the caller's priority, so higher values receive an event before lower-priority
	 * subscribers on the same bus.
	 */
	public void register(int priority) {

		if(!eventBus.isRegistered(this)) {

			eventBus.register(this, priority);
		}
	}

	protected boolean isRegistered(Object subscriber) {
		return eventBus.isRegistered(subscriber);
	}

	public void unregister() {

		if(eventBus.isRegistered(this)) {

			eventBus.unregister(this);
		}
	}

	/**
	 * Registers with the bus's default priority instead of a caller-chosen one.
	 */
	protected void registerSelf() {

		if(!eventBus.isRegistered(this)) {

			eventBus.register(this);
		}
	}

	public void onEvent(ConnectionEvent event) {

		DebugLog.log(logTag, "MIURABERTLVEvent unhandled: "
				+ event.getClass().getSimpleName());
	}

	public void onEvent(MessageEvent event) {

		DebugLog.log(logTag, "MIURAResponseEvents unhandled: "
				+ event.getClass().getSimpleName());
	}

	public void onEvent(TransactionResult event) {

		DebugLog.log(logTag, "MIURABERTLVEvent unhandled: "
				+ event.getClass().getSimpleName());
	}
}
