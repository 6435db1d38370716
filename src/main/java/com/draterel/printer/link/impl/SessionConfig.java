package com.draterel.printer.link.impl;

/**
 * The SNMP settings of one printer session.
 */
public class SessionConfig extends SnmpConfig {
}
