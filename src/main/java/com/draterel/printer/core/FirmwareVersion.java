/*
 * Holds a major/minor firmware version built from explicit numbers, from a device's properties, or
 * by parsing a dotted string.
 */
package com.draterel.printer.core;

import com.draterel.printer.core.discovery.DeviceInfo;
import com.draterel.printer.util.StringUtils;

import java.util.Map;

public class FirmwareVersion {
	private int major = -1;
	private int minor = -1;

	public FirmwareVersion(int major, int minor) {
		setVersion(major, minor);
	}

	public FirmwareVersion(DeviceInfo info) {
        try {
            Map<String, String> kv = info.getProperties();
            // When both keys are present their parsed values are used; otherwise -1.-1 marks an
            // unknown version. Any RuntimeException, from getProperties or from parsing, becomes
            // IllegalArgumentException.
            if (kv.containsKey("LINK_OS_MAJOR_VER") && kv.containsKey("LINK_OS_MINOR_VER")) {
                setVersion(StringUtils.getInt(kv, "LINK_OS_MAJOR_VER"), StringUtils.getInt(kv, "LINK_OS_MINOR_VER"));
            } else {
                setVersion(-1, -1);
            }
        } catch (RuntimeException ex) {
            throw new IllegalArgumentException("The DiscoveredPrinter argument does not appear to be a Link-OS printer");
        }
    }

    public FirmwareVersion(String s) {
        if (s == null || s.isEmpty()) {
            setVersion(1, 0);
        } else {
            // Exactly two parts are needed: "2.5" gives 2.5. "2.5.1", "x.1" and "2." (split drops
            // the trailing empty part) all fall back to 1.0, as do null and empty input.
            String[] numbers = s.split("\\.");
            if (numbers.length != 2) {
                setVersion(1, 0);
            } else {
                try {
                    setVersion(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]));
                } catch (Exception e) {
                    setVersion(1, 0);
                }
            }
        }
    }

    private void setVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
