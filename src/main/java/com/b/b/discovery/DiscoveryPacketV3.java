/*
 * Decodes a version 3 discovery reply, a fixed layout of at least 375 bytes, into the string map
 * that DiscoveredDevice is built from. parse checks the length, then toMap calls one private
 * getter per key. Each getter reads a fixed offset: text as C strings, addresses as dotted quads,
 * the hardware address and both community fields as hex, and the port status as one unsigned byte.
 * The port number is not read from the packet. Only the array passed in is held, and each getter
 * reads it again on every call.
 */
package com.b.b.discovery;

import com.draterel.printer.core.discovery.DiscoveredDevice;
import com.draterel.printer.util.ByteUtils;
import com.draterel.printer.util.StringUtils;

import java.util.HashMap;

public class DiscoveryPacketV3 {
  /**
   * The get-community field spans bytes 212 to 243 and ends directly before the set-community
   * field, which spans 244 to 275.
   */
  private static final int ENCRYPTED_GET_COMMUNITY_LENGTH = 32;
  private static final int ENCRYPTED_SET_COMMUNITY_OFFSET = 244;
  private static final int ENCRYPTED_SET_COMMUNITY_LENGTH = 32;

  /**
   * Byte 358 holds a code that PrinterStatus.fromCode turns into the PORT_STATUS value.
   */
  private static final int PORT_STATUS_OFFSET = 358;
  private static final int PORT_STATUS_LENGTH = 1;

  private static final int PORT_NAME_OFFSET = 359;
  private static final int PORT_NAME_LENGTH = 16;

  /**
   * 375 equals PORT_NAME_OFFSET plus PORT_NAME_LENGTH, 359 + 16, which is the end of the last
   * field read, so every getter stays inside an array that passes parse.
   */
  private static final int MIN_PACKET_LENGTH = 375;

  /**
   * This is the same byte DiscoveryPacketParser uses to choose this class, so it reads 3 when
   * reached through that parser.
   */
  private static final int DISCOVERY_VER_OFFSET = 3;

  private static final int PRODUCT_NUMBER_OFFSET = 4;

  private static final int PRODUCT_NUMBER_LENGTH = 8;
  private static final int PRODUCT_NAME_OFFSET = 12;
  private static final int PRODUCT_NAME_LENGTH = 20;

  private static final int DATE_CODE_OFFSET = 32;
  private static final int DATE_CODE_LENGTH = 7;

  private static final int FIRMWARE_VER_OFFSET = 39;
  private static final int FIRMWARE_VER_LENGTH = 10;
  private static final int COMPANY_ABBREVIATION_OFFSET = 49;
  private static final int COMPANY_ABBREVIATION_LENGTH = 5;

  private static final int HARDWARE_ADDRESS_OFFSET = 54;
  private static final int HARDWARE_ADDRESS_LENGTH = 6;

  private static final int SERIAL_NUMBER_OFFSET = 60;
  private static final int SERIAL_NUMBER_LENGTH = 10;

  /**
   * Two bytes tested by ByteUtils.hasFlag and stored in the map as the text true or false.
   */
  private static final int USING_NET_PROTOCOL_OFFSET = 70;
  private static final int USING_NET_PROTOCOL_LENGTH = 2;

  private static final int ADDRESS_OFFSET = 72;
  private static final int ADDRESS_LENGTH = 4;

  private static final int SUBNET_MASK_OFFSET = 76;
  private static final int SUBNET_MASK_LENGTH = 4;

  private static final int GATEWAY_OFFSET = 80;
  private static final int GATEWAY_LENGTH = 4;

  /**
   * The system name also serves as DNS_NAME, the value AbstractDiscovery records for each address.
   */
  private static final int SYSTEM_NAME_OFFSET = 84;
  private static final int SYSTEM_NAME_LENGTH = 25;

  private static final int ENCRYPTED_GET_COMMUNITY_OFFSET = 212;

  private byte[] packet = null;

  public DiscoveryPacketV3(byte[] packet) {
    this.packet = packet;
  }

  // Copies data[offset..end], both ends included.
  private byte[] copyRange(byte[] data, int offset, int end) {
    // For the set-community field, 275 - 244 + 1 gives an array of 32 bytes.
    byte[] range = new byte[end - offset + 1];
    for (int n = offset; n <= end; ++n) {
      range[n - offset] = data[n];
    }

    return range;
  }

  /**
   * The byte is widened to 0..255 before lookup, so codes above 127 are not passed as negatives.
   */
  private static PrinterStatus parsePortStatus(byte[] data, int offset, int length) {
    return PrinterStatus.fromCode(ByteUtils.toUnsigned(data[offset]));
  }

  /**
   * Builds a new map on every call. Most of these keys also appear in the version 4 map, but the
   * two community entries appear only in this layout.
   */
  private HashMap<String, String> toMap() {
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("PORT_NUMBER", String.valueOf(getPortNumber()));
    map.put("DNS_NAME", getDnsName());
    map.put("ADDRESS", getAddress());
    map.put("COMPANY_ABBREVIATION", getCompanyAbbreviation());
    map.put("DISCOVERY_VER", String.valueOf(getDiscoveryVersion()));
    map.put("PRODUCT_NUMBER", getProductNumber());
    map.put("PRODUCT_NAME", getProductName());
    map.put("DATE_CODE", getDateCode());
    map.put("FIRMWARE_VER", getFirmwareVersion());
    map.put("HARDWARE_ADDRESS", getHardwareAddress());
    map.put("SERIAL_NUMBER", getSerialNumber());
    map.put("USING_NET_PROTOCOL", isUsingNetProtocol() ? "true" : "false");
    map.put("SUBNET_MASK", getSubnetMask());
    map.put("GATEWAY", getGateway());
    map.put("SYSTEM_NAME", getSystemName());
    map.put("PORT_NAME", getPortName());
    map.put("PORT_STATUS", getPortStatus().toString());
    map.put("ENCRYPTED_GET_COMMUNITY_NAME", getEncryptedGetCommunityName());
    map.put("ENCRYPTED_SET_COMMUNITY_NAME", getEncryptedSetCommunityName());

    return map;
  }

  /**
   * The end passed in is offset plus length minus one. Because copyRange includes both ends, this
   * covers length bytes.
   */
  private String getEncryptedSetCommunityName() {
    return StringUtils.toHex(copyRange(packet, ENCRYPTED_SET_COMMUNITY_OFFSET,
            ENCRYPTED_SET_COMMUNITY_OFFSET + ENCRYPTED_SET_COMMUNITY_LENGTH - 1));
  }

  private String getEncryptedGetCommunityName() {
    return StringUtils.toHex(copyRange(packet, ENCRYPTED_GET_COMMUNITY_OFFSET,
            ENCRYPTED_GET_COMMUNITY_OFFSET + ENCRYPTED_GET_COMMUNITY_LENGTH - 1));
  }

  private String getCompanyAbbreviation() {
    return ByteUtils.readCString(packet, COMPANY_ABBREVIATION_OFFSET, COMPANY_ABBREVIATION_LENGTH);
  }

  private boolean isUsingNetProtocol() {
    return ByteUtils.hasFlag(packet, USING_NET_PROTOCOL_OFFSET, USING_NET_PROTOCOL_LENGTH);
  }

  private String getSystemName() {
    return ByteUtils.readCString(packet, SYSTEM_NAME_OFFSET, SYSTEM_NAME_LENGTH);
  }

  private String getSubnetMask() {
    return ByteUtils.toDottedString(packet, SUBNET_MASK_OFFSET, SUBNET_MASK_LENGTH);
  }

  private String getSerialNumber() {
    return ByteUtils.readCString(packet, SERIAL_NUMBER_OFFSET, SERIAL_NUMBER_LENGTH);
  }

  private String getProductNumber() {
    return ByteUtils.readCString(packet, PRODUCT_NUMBER_OFFSET, PRODUCT_NUMBER_LENGTH);
  }

  private String getProductName() {
    return ByteUtils.readCString(packet, PRODUCT_NAME_OFFSET, PRODUCT_NAME_LENGTH);
  }

  private PrinterStatus getPortStatus() {
    return parsePortStatus(packet, PORT_STATUS_OFFSET, PORT_STATUS_LENGTH);
  }

  private String getPortName() {
    return ByteUtils.readCString(packet, PORT_NAME_OFFSET, PORT_NAME_LENGTH);
  }

  private String getHardwareAddress() {
    return ByteUtils.toHexString(packet, HARDWARE_ADDRESS_OFFSET, HARDWARE_ADDRESS_LENGTH);
  }

  private String getGateway() {
    return ByteUtils.toDottedString(packet, GATEWAY_OFFSET, GATEWAY_LENGTH);
  }

  private String getFirmwareVersion() {
    return ByteUtils.readCString(packet, FIRMWARE_VER_OFFSET, FIRMWARE_VER_LENGTH);
  }

  /**
   * Unsigned read, so a byte above 127 gives 128..255 rather than a negative number.
   */
  private int getDiscoveryVersion() {
    return ByteUtils.toUnsigned(packet[DISCOVERY_VER_OFFSET]);
  }

  private String getDateCode() {
    return ByteUtils.readCString(packet, DATE_CODE_OFFSET, DATE_CODE_LENGTH);
  }

  // The port is not in the packet; it follows from the product name prefix.
  private int getPortNumber() {
    int portNumber;
    String name = getProductName();
    // A name starting with any listed prefix gives 6101, and any other name, including an empty
    // one, gives 9100. The match is case-sensitive.
    if (name.startsWith("QL") ||
            name.startsWith("RW") ||
            name.startsWith("MZ") ||
            name.startsWith("P4T") ||
            name.startsWith("MQ") ||
            name.startsWith("MU")) {
      portNumber = 6101;
    } else {
      portNumber = 9100;
    }

    return portNumber;
  }

  private String getAddress() {
    return ByteUtils.toDottedString(packet, ADDRESS_OFFSET, ADDRESS_LENGTH);
  }

  /**
   * DNS_NAME and SYSTEM_NAME always hold the same text for this layout.
   */
  private String getDnsName() {
    return getSystemName();
  }

  public DiscoveredDevice parse() throws PacketParseException {
    // Only a lower bound is checked; bytes beyond offset 374 are ignored.
    if (packet.length < MIN_PACKET_LENGTH) {
      throw new PacketParseException("Unable to parse the " +
              "supplied discovery packet due to an " +
              "invalid discovery packet length");
    }
    // The device is built from the map alone; the packet array is not passed on.
    return new DiscoveredDevice(toMap());
  }
}
