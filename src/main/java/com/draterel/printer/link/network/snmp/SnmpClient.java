/*
 * Performs a single SNMP get or set against an IP and blocks until the request finishes. Each call
 * builds its own request and context from the shared settings, sends, waits on the PDU, maps
 * timeouts and I/O failures to checked exceptions, and destroys the context in finally.
 */
package com.draterel.printer.link.network.snmp;

import com.draterel.printer.error.ProfileException;
import com.printer.setting.validation.SettingType;

import java.io.IOException;

import uk.co.westhawk.snmp.stack.AsnInteger;
import uk.co.westhawk.snmp.stack.AsnObject;
import uk.co.westhawk.snmp.stack.AsnOctets;
import uk.co.westhawk.snmp.stack.Pdu;

/**
 * Blocking wrapper for single SNMP get and set calls.
 */
public class SnmpClient {
	private SnmpSettings settings;
	private SettingType valueType;

	public SnmpClient(String readCommunity, String writeCommunity,
			SettingType valueType) {
		// Only the communities are set here, so the timeout of 5 s and the 4 retries stay at their
		// defaults.
		settings = new SnmpSettings();
		settings.setReadCommunity(readCommunity);
		settings.setWriteCommunity(writeCommunity);
		this.valueType = valueType;
	}

	public String get(String ip, String getOID) throws OidNotFoundException, SnmpTimeoutException {
		SnmpRequest request = null;
		try {
			request = new GetRequest(ip, settings);

			((GetRequest) request).sendGet(getOID);
			// send registers the request as the PDU's observer, so update can store the response
			// varbind that getValue2 reads.
			request.send();

			Pdu pdu = request.getPdu();
			pdu.waitForSelf();

			if (pdu.isTimedOut()) {
				throw sneakyThrow(new SnmpTimeoutException());
			}

			// getValue2 throws OidNotFoundException when update saw an error status or when no
			// reply was recorded.
			return ((AsnObject) request.getValue2()).toString();
		} catch (IOException e) {
			// An IOException, such as one from creating the SNMP context, becomes an
			// OidNotFoundException carrying its message.
			throw sneakyThrow(new OidNotFoundException(e.getLocalizedMessage()));
		} finally {
			if (request != null) {
				request.destroy();
			}
		}
	}

	public void set(String ip, String setOID, String value)
			throws OidNotFoundException, SnmpTimeoutException, ProfileException {
		SnmpRequest request = null;
		try {
			request = new SetRequest(ip, settings);
			// STRING sends octets; INTEGER and ENUM parse the text, so "42" becomes AsnInteger 42
			// and a non-numeric value throws NumberFormatException; any other type raises
			// ProfileException.
			if (valueType == SettingType.STRING) {
				((SetRequest) request).sendSet(setOID, new AsnOctets(value));
			} else if (valueType == SettingType.INTEGER
					|| valueType == SettingType.ENUM) {
				((SetRequest) request).sendSet(setOID, new AsnInteger(
						Integer.parseInt(value)));
			} else {
				throw sneakyThrow(new ProfileException("Invalid setting type"));
			}

			request.send();

			Pdu pdu = request.getPdu();
			pdu.waitForSelf();

			boolean timedOut = pdu.isTimedOut();
			request.destroy();

			if (timedOut) {
				throw sneakyThrow(new SnmpTimeoutException());
			}
			
			
		} catch (IOException e) {
			throw sneakyThrow(new OidNotFoundException(e.getLocalizedMessage()));
		} finally {
			if (request != null) {
				request.destroy();
			}
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
