package com.draterel.printer.link.network.snmp;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import uk.co.westhawk.snmp.stack.AsnObjectId;
import uk.co.westhawk.snmp.stack.Pdu;
import uk.co.westhawk.snmp.stack.PduException;
import uk.co.westhawk.snmp.stack.SnmpContext;
import uk.co.westhawk.snmp.stack.varbind;

/**
 * Base for one-shot SNMP requests; the PDU reports its result back through update.
 */
public abstract class SnmpRequest implements Observer {

	/**
	 * Standard SNMP agent port.
	 */
	public static int DEFAULT_PORT = 161;
	public static final int[] retryIntervals = new int[] { 500, 1000, 2000,
			5000, 5000 };

	private String host; // either IP or host name
	private String contextName = "Standard";

	private SnmpContext context;
	/** This is the internal pdu object. */
	private Pdu pdu;
	private boolean done;
	private varbind response;
	protected int retries;

	public SnmpRequest(String host) throws IOException {
		this(host, "public", 5);
	}

	public SnmpRequest(String host, String community, int retries) throws IOException {
		this.host = host;
		this.retries = retries;
		setCommunity(community);
	}

	/**
	 * Create a retry timeout, interval and retry count sequence. The times are
	 * specified in 1/1000ths, but units are seconds in getting values into
	 * this. Input parameters are ignored if specified as zero. Defaults are
	 * used.
	 */
	public static int[] buildRetryIntervals(int timeoutSec, int retries) {
		int[] intervals = retryIntervals;

		// Either value zero or below returns the shared default array, which callers must not
		// modify.
		if ((retries > 0) && (timeoutSec > 0)) {
			intervals = new int[retries];
			// get the timeout in msec, and divvy it up in the number of retries
			int timeout = (timeoutSec * 1000) / retries;

			for (int index = 0; index < retries; index++) {
				intervals[index] = (index + 1) * timeout;
			}
		}
		return intervals;
	}

	/**
	 * Checks that the oid can be parsed; throws IllegalArgumentException
	 * otherwise.
	 */
	public static boolean isValidOid(String oid) {
		boolean ret = false;
		if (oid == null) {
			throw new IllegalArgumentException("Null oid");
		}
		try {
			new AsnObjectId(oid);
			ret = true;
		} catch (Exception error) {
			throw new IllegalArgumentException("Bad oid: [" + oid + "]");
		}
		return ret;
	}

	/**
	 * Guarded version of getValue.
	 */
	public Object getValue2() {
		if (response == null) {
			throw sneakyThrow(new OidNotFoundException());
		}
		return response.getValue();
	}

	/**
	 * Set the pdu for this class.
	 */
	public void setPdu(Pdu newPdu) {
		pdu = newPdu;
	}

	public void setContext(SnmpContext newContext) {
		context = newContext;
	}

	public void setDone(boolean flag) {
		done = flag;
	}

	/**
	 * Asynchronously send the request.
	 */
	public void send() {
		// The done flag makes a second send a no-op until sendGet or sendSet resets it.
		if (!done) {
			done = true;
			pdu.addObserver(this);
			try {
				/* the send() is asynchronous */
				pdu.send();
			} catch (IOException exception) {
				exception.printStackTrace();
			} catch (PduException exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Builds a fresh context, replacing any earlier one without destroying it.
	 */
	protected void setCommunity(String community) throws IOException {
		context = new SnmpContext(host, DEFAULT_PORT, contextName);
		context.setCommunity(community);
	}

	public Pdu getPdu() {
		return pdu;
	}

	public SnmpContext getContext() {
		return context;
	}

	public void destroy() {
		getContext().destroy();
	}

	public Object getOid() {
		if (response == null) {
			throw sneakyThrow(new OidNotFoundException());
		}
		return response.getOid().getValue();
	}

	/**
	 * This is defined by the Observer interface.
	 */
	@Override
	public void update(Observable observer, Object object) {

		Pdu recvPdu = (Pdu) observer;

		if (recvPdu.getErrorStatus() == 0) {
			response = (varbind) object;
		} else {
			response = null;
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
