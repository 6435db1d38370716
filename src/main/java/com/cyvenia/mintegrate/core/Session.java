package com.cyvenia.mintegrate.core;

/**
 * Steps a flow forward, cancels it or closes it; what each step does depends on the callbacks
 * registered for the session.
 */
public interface Session {
    void cancel();

    void close();

    void next();

    void nextWithParameter(Object obj);
}
