/*
 * Keeps a single lazily created current session and a map from sessions to the five result
 * callbacks registered for them. A caller obtains the session with getSession and registers its
 * callbacks with register, and DefaultSession's actions then look them up through findCallbacks.
 * reset drops the current session's map entry and clears it, so the next getSession creates a new
 * session. register, isActive, getSession and reset hold one shared lock, while findCallbacks
 * reads the map without it.
 */
package com.cyvenia.mintegrate.core;

import java.util.HashMap;

public class SessionManager {
    private static Session currentSession;
    private static Object lock = new Object();
    private static HashMap<Session, SessionCallbacks> sessions = new HashMap<>();

    public interface ResultCallback {
        void onResult(Object obj);
    }

    public static class SessionCallbacks {
        private ResultCallback cancelCallback;
        private ResultCallback closeCallback;
        private ResultCallback errorCallback;
        private ResultCallback finishCallback;
        private ResultCallback nextCallback;

        public ResultCallback getNextCallback() {
            return this.nextCallback;
        }

        public ResultCallback getCancelCallback() {
            return this.cancelCallback;
        }

        public ResultCallback getCloseCallback() {
            return this.closeCallback;
        }

        public ResultCallback getErrorCallback() {
            return this.errorCallback;
        }

        public ResultCallback getFinishCallback() {
            return this.finishCallback;
        }
    }

    public static SessionCallbacks findCallbacks(Session session) {
        return sessions.get(session);
    }

    public static void register(Session session, ResultCallback nextCallback, ResultCallback cancelCallback, ResultCallback closeCallback, ResultCallback errorCallback, ResultCallback finishCallback) {
        synchronized (lock) {
            SessionCallbacks callbacks = new SessionCallbacks();
            callbacks.nextCallback = nextCallback;
            callbacks.cancelCallback = cancelCallback;
            callbacks.closeCallback = closeCallback;
            callbacks.errorCallback = errorCallback;
            callbacks.finishCallback = finishCallback;
            // Registering the same session again replaces its earlier callbacks, since a HashMap
            // keeps one value per key.
            sessions.put(session, callbacks);
        }
    }

    public static boolean isActive() {
        boolean active;
        synchronized (lock) {
            active = currentSession != null;
        }
        return active;
    }

    public static Session getSession() {
        synchronized (lock) {
            if (currentSession == null) {
                currentSession = new DefaultSession();
            }
            return currentSession;
        }
    }

    public static void reset() {
        synchronized (lock) {
            // A session that was registered but never made current is not removed here and stays
            // in the map.
            if (currentSession != null) {
                sessions.remove(currentSession);
            }
            currentSession = null;
        }
    }
}
