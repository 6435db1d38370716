package com.draterel.api.connection;

/**
 * A printer found by discovery, by its address.
 */
public abstract class ConnectionTarget {
    /**
     * The field is final, so a target's address never changes after construction.
     */
    public final String address;

    protected ConnectionTarget(String address) {
        this.address = address;
    }
}
