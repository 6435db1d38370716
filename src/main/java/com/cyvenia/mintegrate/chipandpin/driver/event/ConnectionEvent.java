/*
 * Carries the outcome of a connection attempt from ConnectionHandler to event-bus subscribers.
 * Code and message are set only for failures, so a successful event keeps code 0 and a null
 * message. Dismissible is true for failed connects and false otherwise.
 */
package com.cyvenia.mintegrate.chipandpin.driver.event;

/**
 * Represents a connection event for bluetooth devices.
 */
public class ConnectionEvent {

    private boolean connected;
    private boolean dismissible;
    private int code;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
