/*
 * Points one of a printer's two weblink location slots at an https address, then checks that the
 * slot connects. configure opens the connection and reads the current settings.
 * computeWeblinkChanges then picks a slot and the settings to write. Only when there are changes
 * does configure write them, reset the printer and wait, picking up the new connection through
 * ResultListener. verifyConnection then polls the slot's connection count. Instance fields carry
 * the connection, the chosen slot, the last reported step and the overall status across these
 * calls.
 */
package com.draterel.printer.weblink;

import com.draterel.printer.util.Sleeper;
import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.core.DeviceException;
import com.draterel.printer.core.FirmwareVersion;
import com.draterel.printer.core.discovery.DeviceInfo;
import com.draterel.printer.core.discovery.DiscoveryException;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.DataReader;
import com.printer.setting.validation.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.commons.validator.routines.RegexValidator;
import org.apache.commons.validator.routines.UrlValidator;

/**
 * Configure the weblink in the printer over a connection with the connected
 * printer.
 */
public class WeblinkConfigurator {

	/**
	 * Set by computeWeblinkChanges on every path that returns. verifyConnection and
	 * hasActiveConnection read it to choose which connection count to check.
	 */
	enum LocationSlot {
		SET_LOCATION_1,
		SET_LOCATION_2
	}
	
	/**
	 * Package-private so that ResultListener can replace it after a reset. The finally block in
	 * configure disconnects whatever it holds at that point.
	 */
	Connection printer = null;
	/**
	 * After the constructor, it changes only through setStep, so it always equals the step last
	 * sent to the listener.
	 */
	PrinterCommand lastStep;
	private LocationSlot locationState;
	ConfigStatus status;
	/**
	 * Reader obtained in configure; waitForReconnect registers the ResultListener on it.
	 */
	private DataReader connection;

	public WeblinkConfigurator(DeviceInfo d) {
		this(d.getConnection());
	}
	
	public WeblinkConfigurator(Connection p) {
		this.printer = p;
		this.lastStep = PrinterCommand.ConnectToPrinter;
		this.status = ConfigStatus.NOT_STARTED;
	}
	

	/**
	 * Figure out what changes need to be made
	 */
	private Map<String, String> computeWeblinkChanges(String url, ConnectionMode connMode, ProgressListener listener,
			Map<String, String> printerConfig) throws ConfigurationException {
		// Returns the settings to write and records the target slot in locationState. An empty map
		// means nothing needs writing, so configure skips the write and the reset. Example: slot 1
		// already equals url, the mode is AUTO_SELECT and slot 1 is active; this gives no changes
		// and SET_LOCATION_1.
		Map<String, String> changes = null;
		setStep(listener, PrinterCommand.ConfigureWeblink);

		// If the clock reads earlier than the reference date, rtc.date is set to that date. That
		// entry alone makes the map non-empty and forces a write and reset.
		changes = new HashMap<>();

		// Set new date if necessary
		if (isClockUnset(printerConfig))
			changes.put("rtc.date", "01-01-2013");
		
		if (!printerConfig.containsKey("weblink.ip.conn1.location"))
			throw new ConfigurationException("Weblink settings not retrieved");

		String l1 = printerConfig.get("weblink.ip.conn1.location");
		if (l1 == null) {
			// Reboot the printer before failing
			try {
				// Any connection error from the reset is ignored, because the exception below is
				// thrown either way.
				ConfigReader.setConfig("device.reset", "", printer);
			} catch (ConnectionException e) {
				// ignore
			}
			throw new ConfigurationException("Weblink settings unavailable.  Rebooting printer.  Please try again.");
		}
		// Counts as active when the count is present and is not the string 0; a missing key counts
		// as inactive.
		boolean l1active = hasNonZeroValue("weblink.ip.conn1.num_connections", printerConfig);

		if (!printerConfig.containsKey("weblink.ip.conn2.location"))
			throw new ConfigurationException("Weblink settings not retrieved");
		String l2 = printerConfig.get("weblink.ip.conn2.location");
		boolean l2active = hasNonZeroValue("weblink.ip.conn2.num_connections", printerConfig);
		
		// Locations are compared with url ignoring case. When both slots already hold url, one is
		// cleared: slot 2 under FORCE_CONNECTION_1, otherwise slot 1.
		if (l1.equalsIgnoreCase(url) && l2.equalsIgnoreCase(url)) {
			// Both locations are set to the requested address
			// Clear the location 2 setting if the user wants location 1
			if (connMode == ConnectionMode.FORCE_CONNECTION_1) {
				listener.onMessage("Both weblink locations set to " + url + ", clearing location 2");
				changes.put("weblink.ip.conn2.location", "");
				locationState = LocationSlot.SET_LOCATION_1;
			} else {
				// Clear location 1 instead
				listener.onMessage("Both weblink locations set to " + url + ", clearing location 1");
				changes.put("weblink.ip.conn1.location", "");
				locationState = LocationSlot.SET_LOCATION_2;
			}
		} else if (l1.equalsIgnoreCase(url)) {
			if (connMode == ConnectionMode.FORCE_CONNECTION_2) {
				// Clear the location 1 setting, use 2 instead
				listener.onMessage("Weblink location 1 already set to " + url + ", configuring for location 2");
				changes.put("weblink.ip.conn2.location", url);
				changes.put("weblink.ip.conn1.location", "");
				locationState = LocationSlot.SET_LOCATION_2;
			} else if (true == l1active)  {
				listener.onMessage("Weblink location 1 already connected to " + url);
				setStep(listener, PrinterCommand.RestartPrinter); // Simulate a restart
				setStep(listener, PrinterCommand.ReconnectToPrinter); // Simulate a reconnect
				locationState = LocationSlot.SET_LOCATION_1;
			} else {
				listener.onMessage("Weblink location 1 already set to " + url);
				locationState = LocationSlot.SET_LOCATION_1;
			}
		} else if (l2.equalsIgnoreCase(url)) {
			if (connMode == ConnectionMode.FORCE_CONNECTION_1) {
				// Clear the location 2 setting, use 1 instead
				listener.onMessage("Weblink location 2 already set to " + url + ", configuring for location 1");
				changes.put("weblink.ip.conn1.location", url);
				changes.put("weblink.ip.conn2.location", "");
				locationState = LocationSlot.SET_LOCATION_1;
			} else if (true == l2active)  {
				// Location 2 is already connected
				listener.onMessage("Weblink location 2 already connected to " + url);
				setStep(listener, PrinterCommand.RestartPrinter); // Simulate a restart
				setStep(listener, PrinterCommand.ReconnectToPrinter); // Simulate a reconnect
				locationState = LocationSlot.SET_LOCATION_2;
			} else {
				listener.onMessage("Weblink location 2 already set to " + url);
				locationState = LocationSlot.SET_LOCATION_2;
			}
		} else {
			switch (connMode) {
				case AUTO_SELECT:
					// AUTO_SELECT prefers slot 2 throughout. It first takes an empty or invalid
					// slot 2, then an empty or invalid slot 1. Next it takes an inactive slot,
					// slot 2 first, and when both are active it overwrites slot 2. Example: both
					// slots valid, slot 2 active and slot 1 inactive gives slot 1.
					if (l2.isEmpty() || !isValidWeblinkAddress(l2)) {
						changes.put("weblink.ip.conn2.location", url);
						locationState = LocationSlot.SET_LOCATION_2;
					} else if (l1.isEmpty() || !isValidWeblinkAddress(l1)) {
						changes.put("weblink.ip.conn1.location", url);
						locationState = LocationSlot.SET_LOCATION_1;
					} else if (false == l2active){
						changes.put("weblink.ip.conn2.location", url);
						locationState = LocationSlot.SET_LOCATION_2;
					} else if (false == l1active){
						changes.put("weblink.ip.conn1.location", url);
						locationState = LocationSlot.SET_LOCATION_1;
					} else {
						changes.put("weblink.ip.conn2.location", url);
						locationState = LocationSlot.SET_LOCATION_2;
					}
					break;
				case FORCE_CONNECTION_1:
					changes.put("weblink.ip.conn1.location", url);
					locationState = LocationSlot.SET_LOCATION_1;
					break;
				case FORCE_CONNECTION_2:
					changes.put("weblink.ip.conn2.location", url);
					locationState = LocationSlot.SET_LOCATION_2;
					break;
			}
			listener.onMessage("Setting weblink location " + (locationState == LocationSlot.SET_LOCATION_1 ? "1" : "2") + " to " + url);
		}
		return changes;
	}


	/**
	 * Waits a fixed 30 seconds, then registers a ResultListener. That listener's callback replaces
	 * printer with the connection the printer reports.
	 */
	private void waitForReconnect(ProgressListener listener) throws ConnectionException, DiscoveryException, DeviceException, TimeoutException {
		setStep(listener, PrinterCommand.ReconnectToPrinter);
		/*
		 * Do nothing for thirty seconds to give the printer time to restart
		 */
		Sleeper.sleep(30000L);
		connection.send(new ResultListener(this));
	}

	private void setStep(ProgressListener listener, PrinterCommand step) {
		listener.onStep(step);
		lastStep = step;
	}

	/**
	 * Requires the chosen slot's connection count to be above zero. The check runs only when the
	 * major version of appl.link_os_version is 2 or more; otherwise weblinkOK stays false and the
	 * method throws. After the first fresh read, settings are re-read up to five more times, two
	 * seconds apart.
	 */
	private void verifyConnection(Map<String, String> changes, Map<String, String> printerConfig,
			ProgressListener listener) throws ConnectionException, ConfigurationException {
		/*
		 * See if the selected location shows as connected.  If not, try again a few times
		 * and then fail.
		 */
		int attempts = 0;
		boolean weblinkOK = false;

		setStep(listener, PrinterCommand.VerifyWeblinkConnection);
		FirmwareVersion ver = new FirmwareVersion(printerConfig.get("appl.link_os_version"));
		if (ver.getMajor() >= 2) {
			try {
				if (locationState == LocationSlot.SET_LOCATION_1) {
					// Reads the settings taken before any change. A missing or non-numeric count
					// throws NumberFormatException, which is caught below and leaves weblinkOK
					// false.
					weblinkOK = Integer.parseInt(printerConfig.get("weblink.ip.conn1.num_connections")) > 0;
				} else if (locationState == LocationSlot.SET_LOCATION_2) {
					weblinkOK = Integer.parseInt(printerConfig.get("weblink.ip.conn2.num_connections")) > 0;
				}
				// When nothing was changed, the settings already read show the target slot connected.
				if (weblinkOK && changes.isEmpty())
					return;
				printerConfig = fetchWeblinkSettings();
				weblinkOK = hasActiveConnection(printerConfig);
				while (true != weblinkOK && attempts < 5) {
					Sleeper.sleep(2000L);
					printerConfig = fetchWeblinkSettings();
					weblinkOK = hasActiveConnection(printerConfig);
					attempts++;
				}
			} catch (ProfileException e) {
				throw new ConfigurationException(e);
			} catch (NumberFormatException e) {
			}
		}
		if (!weblinkOK)
			throw new ConfigurationException("Could not verify the connection to the Zebra Weblink server. " +
					"You may need to review the printer weblink logs and/or the server logs if there are any connection issues.");
	}

	/**
	 * Example: null or "0" gives false, while any other string, such as "2", gives true.
	 */
	private boolean hasNonZeroValue(String key, Map<String, String> printerConfig) {
		String x = printerConfig.get(key);
		return x != null && !x.equals("0");
	}

	/**
	 * Parses the count for the slot in locationState, so a missing or non-numeric count throws
	 * NumberFormatException. The result is true only for a count above zero.
	 */
	private boolean hasActiveConnection(Map<String, String> printerConfig) {
		int rv = -1;
		switch(locationState) {
		case SET_LOCATION_1:
			rv = Integer.parseInt(printerConfig.get("weblink.ip.conn1.num_connections"));
			break;
		case SET_LOCATION_2:
			rv = Integer.parseInt(printerConfig.get("weblink.ip.conn2.num_connections"));
			break;
		default:
			break;
		}
		return rv > 0;
	}

	/**
	 * configure follows this with waitForReconnect, which waits and then picks up the new
	 * connection.
	 */
	private void restartPrinter(ProgressListener callback) throws ConnectionException {
		setStep(callback, PrinterCommand.RestartPrinter);
		// Can't be sure there will be a valid response here, so just disconnect
		ConfigReader.setConfig("device.reset", "", printer);
		printer.disconnect();
	}

	/**
	 * Returns true only when rtc.date parses as MM-dd-yyyy to a date before the reference date. A
	 * missing or unparseable value returns false, and the clock is left unchanged.
	 */
	private boolean isClockUnset(Map<String, String> printerConfig) {
		// Check for RTC date
		String rtcDate = printerConfig.get("rtc.date");
		SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
		try {
			Date rd = df.parse(rtcDate);
			Date stableDate = df.parse("01-01-2013");
			if (rd.before(stableDate))
				return true;
		} catch (Exception e) {
			// Ignore, use existing time
		}
		return false;
	}

	
	/**
	 * Sends the six keys the class reads as a single JSON query and parses the reply into a new
	 * map.
	 */
	private Map<String, String> fetchWeblinkSettings() throws ConnectionException, ProfileException {
		List<String> keys = new ArrayList<>();

		keys.add("rtc.date");
		keys.add("weblink.ip.conn1.location");
		keys.add("weblink.ip.conn2.location");
		keys.add("weblink.ip.conn1.num_connections");
		keys.add("weblink.ip.conn2.num_connections");
		keys.add("appl.link_os_version");
		byte[] cmd = JsonUtil.buildQuery(keys);
		Map<String, String> settings = new HashMap<>();
		settings.putAll(JsonUtil.parseResponse(printer.writeAndMatch(cmd, 1000, 3000, "}")));
		return settings;
	}

	private void openConnection() throws ConnectionException {
        printer.open();
    }

	public PrinterCommand getLastStep() {
		return lastStep;
	}

	/**
	 * Runs a whole configuration and reports each step to callback. Failures leave as a
	 * ConfigurationException through sneakyThrow, even though the method declares none. Callers
	 * can therefore catch it only as Exception or Throwable.
	 */
	public void configure(String url, ConnectionMode connMode, ProgressListener callback) {
		this.status = ConfigStatus.IN_PROCESS;
		setStep(callback, PrinterCommand.ConnectToPrinter);
        // An invalid address fails before any connection opens. The step that is still current,
        // ConnectToPrinter, is reported again after the status is set.
        if (url == null || url.isEmpty() || !isValidWeblinkAddress(url)) {
            this.status = ConfigStatus.CONFIGURATION_FAILED;
            setStep(callback, lastStep);
            throw sneakyThrow(new ConfigurationException("Invalid weblink address."));
        }
        ConfigStatus rv = status;
		try {
            // open connection to printer, throws ConnectionException
		    openConnection();
			this.connection = printer.readResponse(60000L);
			setStep(callback, PrinterCommand.GetSettings);
			Map<String, String> settings = fetchWeblinkSettings();
			Map<String, String> changes = computeWeblinkChanges(url, connMode, callback, settings);
			// Only a non-empty change map leads to the write, the reset and the wait. With no
			// changes, the current settings are verified directly.
			if (changes.size() > 0) {
				byte[] cmd = JsonUtil.toJsonBytes(changes);
				printer.write(cmd);
				Sleeper.sleep(1000L);
				restartPrinter(callback);
				waitForReconnect(callback);
			}
			// settings is the snapshot taken before any change; verifyConnection reads fresh
			// values whenever that snapshot cannot confirm the connection on its own.
			verifyConnection(changes, settings, callback);
			rv = ConfigStatus.SUCCESSFULLY_COMPLETED;
		} catch (ConfigurationException e) {
			rv = ConfigStatus.CONFIGURATION_FAILED;
			throw sneakyThrow(e);
		} catch (Exception e) {
			rv = ConfigStatus.CONFIGURATION_FAILED;
			throw sneakyThrow(new ConfigurationException(e));
		} finally {
            // Disconnects whatever printer holds by now, which may be the connection swapped in
            // after the reset; errors are ignored.
            if (printer != null) {
                try {
                    printer.disconnect();
                } catch (ConnectionException e) {
                    // Ignore
                }
            }
			// status is written before lastStep is reported again, so a listener that calls
			// getStatus from onStep sees the final result.
			this.status = rv;
			setStep(callback, lastStep);
		}
	}

    /**
     * Checks that the address is an https URL with a valid host name
     */
    public boolean isValidWeblinkAddress(String address) {
        // Host names must be dot-separated labels of 1 to 63 letters, digits or hyphens, none
        // starting or ending with a hyphen. The last label is alphabetic, and an optional numeric
        // port may follow.
        String domainRegex = "^((?!-)[A-Za-z0-9-]{1,63}(?<!-)\\.)+[A-Za-z]{1,63}(:\\d+)?$";
        RegexValidator domainValidator = new RegexValidator(domainRegex);
        UrlValidator urlValidator = new UrlValidator(new String[]{"https"}, domainValidator, UrlValidator.ALLOW_LOCAL_URLS);
        return urlValidator.isValid(address);
    }

	public ConfigStatus getStatus() {
		return status;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type parameter T is unchecked, so a checked exception passes without a
		// throws clause. The RuntimeException return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
