/*
 * Picks a layout parser from the version byte at index 3 and returns the DiscoveredDevice it
 * builds; only versions 3 and 4 are accepted, and any other value throws. hasLinkOsVersion reads a
 * map entry that only version 4 packets with an advanced version of 2 or more contain.
 */
package com.b.b.discovery;

import com.draterel.printer.core.discovery.DeviceInfo;
import com.draterel.printer.core.discovery.DiscoveredDevice;

import java.util.Map;

public class DiscoveryPacketParser {

  private DiscoveryPacketParser() {
  }

  private static final int MIN_PACKET_LENGTH = 3;
  private static final int VERSION_3 = 3;
  private static final int VERSION_4 = 4;

  public static DiscoveredDevice parse(byte[] packet) throws PacketParseException {
    // A length of at least 4 guarantees that index 3 exists; each layout parser then enforces its
    // own larger minimum.
    if (packet == null || packet.length <= MIN_PACKET_LENGTH) {
      throw new PacketParseException("Unable to parse the " +
              "supplied discovery packet due to an " +
              "invalid discovery packet length");
    }

    DiscoveredDevice result;
    int version = getPacketVersion(packet);
    if (version == VERSION_3) {
      result = new DiscoveryPacketV3(packet).parse();
    } else if (version == VERSION_4) {
      result = new DiscoveryPacketV4(packet).parse();
    } else {
      throw new PacketParseException("Unable to parse the " +
              "supplied discovery packet due to an " +
              "invalid discovery packet version");
    }

    return result;
  }

  /**
   * Returns false when the map is null, lacks the entry, or holds text that is not an integer. A
   * value of 0 also counts as unset.
   */
  public static boolean hasLinkOsVersion(DeviceInfo info) {
    boolean isLinkOsVersionSet = false;
    Map<String, String> data = info.getDiscoveryDataMap();
    if (data != null && data.containsKey("LINK_OS_MAJOR_VER")) {
      String majorVersion = data.get("LINK_OS_MAJOR_VER");
      try {
        isLinkOsVersionSet = Integer.parseInt(majorVersion) != 0;
      } catch (NumberFormatException e) {
        isLinkOsVersionSet = false;
      }
    }

    return isLinkOsVersionSet;
  }

  private static int getPacketVersion(byte[] data) {
    final int index = 3;
    int b = data[index];
    // Turns the signed byte into 0..255; for example, a byte of -4 becomes 252.
    return b < 0 ? b + 256 : b;
  }
}
