/*
 * Reads and writes printer values by SNMP OID. The constructor resolves the host through DNS,
 * keeps a TCP connection to the resolved IP, and sets the read and write communities on the
 * session config built for it. Each get or set creates a new SnmpClient typed by SettingType and
 * addresses the connection's host. Lookup failures and timeouts become a PrinterException whose
 * message names the OID.
 */
package com.draterel.printer.core;

import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.Addressable;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.TcpConnection;
import com.draterel.printer.link.impl.SessionBuilder;
import com.draterel.printer.link.impl.SessionConfig;
import com.draterel.printer.link.network.snmp.OidNotFoundException;
import com.draterel.printer.link.network.snmp.SnmpClient;
import com.draterel.printer.link.network.snmp.SnmpTimeoutException;
import com.printer.setting.validation.SettingType;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class PrinterClient {
	private String readCommunity;
	private String writeCommunity;
	private Connection connection;

	public PrinterClient(String host) throws PrinterException {
		// Both communities default to "public".
		this(host, "public", "public");
	}

	public PrinterClient(String host, String readCommunity,
			String writeCommunity) throws PrinterException {

		this.readCommunity = readCommunity;
		this.writeCommunity = writeCommunity;

		// DNS failures and profile errors both surface as PrinterException, so callers handle one
		// checked type.
		try {
			connect(host);
		} catch (UnknownHostException e) {
			throw new PrinterException(
					"Could not resolve DNS name to IP Address.");
		} catch (ProfileException e) {
			throw new PrinterException(e.getLocalizedMessage());
		}
	}

	private void connect(String host) throws UnknownHostException, ProfileException {
		connection = createTarget(host);
		configure();
	}

	private void configure() throws ProfileException {
		// The communities are written onto the SessionConfig that build returns for this
		// connection.
		SessionBuilder builder = new SessionBuilder();
		SessionConfig config = builder.build(connection);

		config.readCommunity = getReadCommunity();
		config.writeCommunity = getWriteCommunity();
	}

	protected int getTimeout() {
		return 10000;
	}

	/**
	 * The session takes its communities from the getters, and the SettingType sets how the value
	 * is typed.
	 */
	protected SnmpClient createSession(String readCommunity,
			String writeCommunity, SettingType type) {
		return new SnmpClient(getReadCommunity(), getWriteCommunity(), type);
	}

	/**
	 * Uses the resolved numeric address and port 0; an unresolvable name throws
	 * UnknownHostException.
	 */
	protected Connection createTarget(String host) throws UnknownHostException {
		InetAddress address = InetAddress.getByName(host);
		return new TcpConnection(address.getHostAddress(), 0);
	}

	public void setInteger(String oid, int value) throws PrinterException {
		try {
			// The value is sent as its decimal text with INTEGER type, e.g. 42 becomes "42".
			String integer = String.valueOf(value);
			SnmpClient session = createSession(getReadCommunity(),
					getWriteCommunity(), SettingType.INTEGER);
			// The cast needs the connection from createTarget to implement Addressable, or a
			// ClassCastException follows.
			session.set(((Addressable) connection).getAddress(), oid, integer);
		} catch (ProfileException e) {
			throw new PrinterException(e.getLocalizedMessage());
		} catch (OidNotFoundException e) {
			throw new PrinterException("oid " + oid + " not found.");
		} catch (SnmpTimeoutException e) {
			throw new PrinterException("Timed out setting " + oid);
		}
	}

	public void setString(String oid, String value) throws PrinterException {
		try {
			SnmpClient session = createSession(getReadCommunity(),
					getWriteCommunity(), SettingType.STRING);
			session.set(((Addressable) connection).getAddress(), oid, value);
		} catch (ProfileException e) {
			throw new PrinterException(e.getLocalizedMessage());
		} catch (OidNotFoundException e) {
			throw new PrinterException("oid " + oid + " not found.");
		} catch (SnmpTimeoutException e) {
			throw new PrinterException("Timed out setting " + oid);
		}
	}

	public String getReadCommunity() {
		return readCommunity;
	}

	public String getString(String oid) throws PrinterException {
		try {
			SnmpClient session = createSession(getReadCommunity(),
					getWriteCommunity(), SettingType.STRING);
			return session.get(((Addressable) connection).getAddress(), oid);
		} catch (OidNotFoundException e) {
			throw new PrinterException("oid " + oid + " not found.");
		} catch (SnmpTimeoutException e) {
			throw new PrinterException("Timed out retrieving " + oid);
		}
	}

	public String getWriteCommunity() {
		return writeCommunity;
	}
}
