// Replacement for the westhawk SNMP library (not served): only the members the printer library calls; it hands on to snmp4j.
package uk.co.westhawk.snmp.stack;

import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

import java.io.IOException;
import java.util.Observable;

/**
 * One request; send() is asynchronous, observers get the first variable binding of the reply.
 */
public abstract class Pdu extends Observable {
	private final SnmpContext context;
	private final int type;
	private final PDU request = new PDU();
	private int[] retryIntervals = { 500, 1000, 2000, 5000, 5000 };
	private boolean done;
	private boolean timedOut;
	private int errorStatus;

	protected Pdu(SnmpContext context, int type) {
		this.context = context;
		this.type = type;
	}

	/**
	 * Only the first interval becomes snmp4j's timeout and the array's length less one its retry
	 * count, so every attempt here waits that first interval, unlike westhawk, which waits each
	 * interval in turn.
	 */
	public void setRetryIntervals(int[] retryIntervals) {
		this.retryIntervals = retryIntervals;
	}

	public void addOid(String oid) {
		request.add(new VariableBinding(new AsnObjectId(oid).toVariable()));
	}

	protected void addOid(String oid, AsnObject value) {
		request.add(new VariableBinding(new AsnObjectId(oid).toVariable(), value.toVariable()));
	}

	public void send() throws IOException, PduException {
		request.setType(type);
		context.session().send(request, context.target(retryIntervals), null, new ResponseListener() {
			@Override
			public void onResponse(ResponseEvent event) {
				((org.snmp4j.Snmp) event.getSource()).cancel(event.getRequest(), this);
				answered(event.getResponse());
			}
		});
	}

	private synchronized void answered(PDU response) {
		timedOut = response == null;
		if (response != null) {
			errorStatus = response.getErrorStatus();
			VariableBinding first = response.size() > 0 ? response.get(0) : null;
			setChanged();
			notifyObservers(first == null ? null
					: new varbind(new AsnObjectId(first.getOid()), AsnObject.of(first.getVariable())));
		}
		done = true;
		notifyAll();
	}

	public synchronized void waitForSelf() {
		while (!done) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public synchronized boolean isTimedOut() {
		return timedOut;
	}

	public synchronized int getErrorStatus() {
		return errorStatus;
	}
}
