/*
 * Session whose actions look up the callbacks registered for it in SessionManager and call the
 * matching one; cancel and close pass null, and next is nextWithParameter with null.
 */
package com.cyvenia.mintegrate.core;

public class DefaultSession implements Session {
    public void cancel() {
        SessionManager.SessionCallbacks callbacks = SessionManager.findCallbacks(this);
        // A session never registered, or removed by reset, finds no callbacks, so these actions do
        // nothing.
        if (callbacks != null) {
            callbacks.getCancelCallback().onResult(null);
        }
    }

    public void close() {
        SessionManager.SessionCallbacks callbacks = SessionManager.findCallbacks(this);
        if (callbacks != null) {
            callbacks.getCloseCallback().onResult(null);
        }
    }

    public void next() {
        nextWithParameter(null);
    }

    public void nextWithParameter(Object customData) {
        SessionManager.SessionCallbacks callbacks = SessionManager.findCallbacks(this);
        if (callbacks != null) {
            callbacks.getNextCallback().onResult(customData);
        }
    }
}
