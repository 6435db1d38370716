package com.draterel.printer.link.impl;

/**
 * SNMP communities and timing (timeout and interval in seconds).
 */
public class SnmpConfig {
	public String readCommunity = "public";
	public String writeCommunity = "public";
	/**
	 * Both times are in seconds. All fields are public and mutable.
	 */
	public int timeout = 5;
	public int interval = 5;
	public int retries = 4;
}
