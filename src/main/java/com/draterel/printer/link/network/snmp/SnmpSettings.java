/*
 * Holds SNMP communities and timing. timeout feeds get and get-next requests, and interval feeds
 * set requests; both are in seconds and are split over the retries.
 */
package com.draterel.printer.link.network.snmp;

import com.draterel.printer.link.impl.SnmpConfig;

public class SnmpSettings {

	private static final int DEFAULT_TIMEOUT = 5; // in seconds
	private static final int DEFAULT_INTERVAL = 5; // in seconds
	/**
	 * With the defaults, 5 s over 4 retries gives intervals of 1250, 2500, 3750 and 5000 ms.
	 */
	private static final int DEFAULT_RETRIES = 4;

	private String readCommunity = "public";
	private String writeCommunity = "public";
	private int retries = DEFAULT_RETRIES;
	private int timeout = DEFAULT_TIMEOUT;
	private int interval = DEFAULT_INTERVAL;

	public SnmpSettings() {
	}
	
	/**
	 * Copies all five values from the config; a zero time or retry count makes the requests fall
	 * back to the fixed interval table.
	 */
	public SnmpSettings(SnmpConfig config) {
		this.readCommunity = config.readCommunity;
		this.writeCommunity = config.writeCommunity;
		this.timeout = config.timeout;
		this.interval = config.interval;
		this.retries = config.retries;
	}

	public SnmpSettings(String readCommunityName, String writeCommunityName) {
		this.readCommunity = readCommunityName;
		this.writeCommunity = writeCommunityName;
	}

	public String getReadCommunity() {
		return readCommunity;
	}

	public void setReadCommunity(String readCommunity) {
		this.readCommunity = readCommunity;
	}

	public String getWriteCommunity() {
		return writeCommunity;
	}

	public void setWriteCommunity(String writeCommunity) {
		this.writeCommunity = writeCommunity;
	}

	public int getRetries() {
		return retries;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getInterval() {
		return interval;
	}

}
