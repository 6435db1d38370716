/*
 * Finds a network printer again by its hardware address and hands a newly opened connection to a
 * StatusListener. The constructor asks the current address for HARDWARE_ADDRESS. send then
 * discovers the printer's current address, probes it until a connection opens, opens a fresh
 * channel and passes a printer built on it, with the appl.name setting, to the listener. The
 * polling loops share the inherited connection, startTime and checkTimeout, and two callback
 * classes carry done flags and results back to them.
 */
package com.draterel.printer.link.impl;

import com.draterel.printer.util.CommandSender;
import com.draterel.printer.util.Sleeper;
import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.core.DeviceException;
import com.draterel.printer.core.PrinterFactory;
import com.draterel.printer.core.StatusListener;
import com.draterel.printer.core.discovery.DeviceInfo;
import com.draterel.printer.core.discovery.DiscoveryException;
import com.draterel.printer.core.discovery.DiscoveryHandler;
import com.draterel.printer.core.discovery.NetworkDiscoverer;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.DataReader;
import com.draterel.printer.link.MultiChannelTcpConnection;
import com.draterel.printer.link.TcpConnection;

import java.util.concurrent.TimeoutException;

public class HardwareConnection extends ReconnectHandler implements DataReader {
	/**
	 * Read once in the constructor and stays null if that read throws; DiscoveryCallback then
	 * never matches, so only the host query can find the device.
	 */
	private String hardwareAddress;

	/**
	 * The port comes from the current connection, so only the address changes; RecordConnection
	 * overrides this to build a two-channel connection.
	 */
	protected Connection createConnection(String addr) {
		return new TcpConnection(addr, Integer.parseInt(getPort()));
	}

	public HardwareConnection(Connection connection, long discoveryTimeoutMs) {
		super(connection, discoveryTimeoutMs);

		try {
			hardwareAddress = readHardwareAddress(6200L);
		} catch (Exception e) {
		}
	}

	protected String readHardwareAddress(long timeoutMs)
			throws DiscoveryException {
		String hardwareAddress = "";

		String discoveryAddr = getSourceAddress();
		ResponseCallback callback = new ResponseCallback();

		CommandSender.sendCommand(discoveryAddr, callback);

		int count = 0;
		// 620 / 10 allows 62 polls of 100 ms, about 6.2 seconds at most, and the loop ends early
		// once the callback is done.
		while (count < 620 / 10 && !callback.done) {
			Sleeper.sleep(100L);
			count++;
		}

		// No reply keeps the empty default; a reply without HARDWARE_ADDRESS yields null from the
		// map.
		if (callback.response != null) {
			hardwareAddress = callback.response.getProperties()
					.get("HARDWARE_ADDRESS");
		}

		return hardwareAddress;
	}

	@Override
	public void send(StatusListener statusListener) throws com.draterel.printer.link.ConnectionException,
			DiscoveryException, DeviceException, TimeoutException {
		String addr = discoverAddress(hardwareAddress);

		Sleeper.sleep(2500L);

		// openWithRetry only shows that the address accepts a connection, and it closes each
		// probe; the channel used afterward is opened separately below.
		openWithRetry(addr);

		Connection newChannel = createConnection(addr);
		newChannel.open();

		String lang = ConfigReader.getValue("appl.name", newChannel);

		// The listener gets a printer built on the new channel, which is still open, along with
		// the appl.name value read from that channel.
		statusListener.onStatus(PrinterFactory.create(PrinterFactory
				.create(newChannel)), lang);
	}

	protected String getPort() {
		return ((TcpConnection) connection).getPort();
	}

	protected String discoverAddress(String hardwareAddress)
			throws DiscoveryException, TimeoutException {
		startTime = System.currentTimeMillis();

		DiscoveryCallback callback = new DiscoveryCallback(hardwareAddress);
		ResponseCallback sourceCallback = new ResponseCallback();

		// Each round runs a search of all hosts and a query of the original host; the loop ends
		// only by returning an address or through an exception, such as one from checkTimeout.
		while (true) {
			checkTimeout();

			callback.done = sourceCallback.done = false;
			NetworkDiscoverer.discoverAll(callback);
			NetworkDiscoverer.discoverHost(sourceCallback, connection.describe());

			while (!callback.done || !sourceCallback.done) {
				Sleeper.sleep(100L);

				// A hardware-address match is checked before the host's reply; if both finish
				// without a result, the inner loop exits and a new round starts.
				if ((callback.done) && (callback.result != null)) {
					return callback.result;
				} else if ((sourceCallback.done)
						&& (sourceCallback.response != null)) {
					return sourceCallback.response.address;
				}
			}
		}
	}

	protected String getSourceAddress() {
		// A MultiChannelTcpConnection yields its data channel's address; any other connection type
		// gives an empty string.
		return connection instanceof TcpConnection ? ((TcpConnection) connection).getAddress()
				: connection instanceof MultiChannelTcpConnection ? ((TcpConnection) ((MultiChannelTcpConnection) connection)
						.getDataChannel()).getAddress() : "";
	}

	protected String readFirmwareVersion(String address)
			throws DiscoveryException, TimeoutException {
		ResponseCallback callback = new ResponseCallback();
		CommandSender.sendCommand(address, callback);

		// When a round ends with no response, a new callback and command replace it, so polling
		// goes on until a response arrives or an exception ends it.
		while (!callback.done) {
			checkTimeout();

			Sleeper.sleep(100L);

			if ((callback.done) && (callback.response == null)) {
				callback = new ResponseCallback();
				CommandSender.sendCommand(address, callback);
			}
		}

		return callback.response.getProperties()
				.get("FIRMWARE_VER");
	}

	protected void openWithRetry(String addr) throws TimeoutException {
		boolean open = false;
		while (!open) {
			// Each attempt uses a new channel; a failed open calls checkTimeout and then tries
			// again at once.
			Connection newChannel = createConnection(addr);

			try {
				newChannel.open();
				open = true;
			} catch (com.draterel.printer.link.ConnectionException ce) {
				checkTimeout();
			} finally {
				// Disconnect runs after every attempt, the successful one included, and its
				// failures are ignored.
				try {
					newChannel.disconnect();
				} catch (com.draterel.printer.link.ConnectionException ce) {
				}
			}
		}
	}

	/**
	 * Completes early on the first device whose HARDWARE_ADDRESS equals the wanted one; a device
	 * without that property is skipped.
	 */
	private final class DiscoveryCallback implements DiscoveryHandler {

		public boolean done = false;
		public String result;
		private String hardwareAddress;

		public DiscoveryCallback(String hardwareAddress) {
			this.hardwareAddress = hardwareAddress;
		}

		@Override
		public void onComplete() {
			done = true;
		}

		@Override
		public void onResponse(DeviceInfo info) {
			if ((hardwareAddress != null)
					&& (hardwareAddress.equals(info.getProperties().get(
							"HARDWARE_ADDRESS")))) {
				result = info.address;
				done = true;
			}
		}

		@Override
		public void onError(String error) {
			done = true;
		}
	}

	/**
	 * Finishes on the first response and keeps it, or on completion or error with response left
	 * null.
	 */
	private final class ResponseCallback implements DiscoveryHandler {
		public boolean done = false;
		public DeviceInfo response;

		@Override
		public void onComplete() {
			done = true;
		}

		@Override
		public void onResponse(DeviceInfo info) {
			response = info;
			done = true;
		}

		@Override
		public void onError(String error) {
			done = true;
		}
	}

}
