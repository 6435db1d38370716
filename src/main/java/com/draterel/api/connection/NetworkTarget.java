package com.draterel.api.connection;

/**
 * A network printer: its address and the TCP port it prints on.
 */
public class NetworkTarget extends ConnectionTarget {
    public final int port;

    /**
     * The port is stored exactly as given; no range check is made.
     */
    public NetworkTarget(String address, int port) {
        super(address);
        this.port = port;
    }
}
