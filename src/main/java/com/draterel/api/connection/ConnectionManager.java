package com.draterel.api.connection;

/**
 * The caller's side of discovery: each printer found is handed on as a target to connect to.
 */
public interface ConnectionManager {
    /**
     * This is called once for each printer found during discovery.
     */
    void connect(ConnectionTarget target);

    /**
     * This is called after the last target has been handed on.
     */
    void finishDiscovery();

    /**
     * A failed search is reported as a message, not an exception.
     */
    void reportError(String message);
}
