/*
 * Decodes a version 4 discovery reply into the string map that DiscoveredDevice is built from.
 * parse checks the length against the base layout and against the optional tail that the advanced
 * version byte at index 4 enables. toMap then reads every field through a private getter at a
 * fixed offset. Numbers come from ByteUtils.readInt, bit masks become sets joined with commas, and
 * codes become enum values shown through toString. The map also fills the version 3 keys so either
 * layout can be read by key, and PORT_STATUS is derived from the error flags instead of being
 * read.
 */
package com.b.b.discovery;

import com.draterel.printer.core.discovery.DiscoveredDevice;
import com.draterel.printer.util.ByteUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DiscoveryPacketV4 {

  /**
   * From offset 8 to 402, each field starts exactly where the previous one ends (160, 164 and so
   * on through 188, 220, 320, 324, 330 up to 401). Changing one length therefore means moving
   * every later offset by hand.
   */
  private static final int SERIAL_NUMBER_OFFSET = 188;
  private static final int SERIAL_NUMBER_LENGTH = 32;

  private static final int DNS_DOMAIN_OFFSET = 220;
  private static final int DNS_DOMAIN_LENGTH = 100;

  /**
   * A four-byte code turned into one value by ConnectionType.fromCode, while AVAILABLE_INTERFACES
   * at 184 uses the same type as a bit mask.
   */
  private static final int ACTIVE_INTERFACE_OFFSET = 320;
  private static final int ACTIVE_INTERFACE_LENGTH = 4;

  private static final int HARDWARE_ADDRESS_OFFSET = 324;
  private static final int HARDWARE_ADDRESS_LENGTH = 6;

  /**
   * A two-byte code mapped through IpAssignment; isUsingNetProtocol is true for every result other
   * than STATIC.
   */
  private static final int IP_ACQUISITION_OFFSET = 330;
  private static final int IP_ACQUISITION_LENGTH = 2;

  private static final int ADDRESS_OFFSET = 332;
  private static final int ADDRESS_LENGTH = 4;

  private static final int SUBNET_MASK_OFFSET = 336;
  private static final int SUBNET_MASK_LENGTH = 4;

  private static final int GATEWAY_OFFSET = 340;
  private static final int GATEWAY_LENGTH = 4;

  /**
   * Unlike version 3, the port is read from the packet as a two-byte number.
   */
  private static final int PORT_NUMBER_OFFSET = 344;
  private static final int PORT_NUMBER_LENGTH = 2;

  /**
   * A two-byte bit mask that NetworkProtocol.fromMask turns into the set stored as
   * AVAILABLE_NETWORK_PROTOCOLS.
   */
  private static final int AVAILABLE_PROTOCOLS_OFFSET = 346;
  private static final int AVAILABLE_PROTOCOLS_LENGTH = 2;

  private static final int PRIMARY_LANGUAGE_OFFSET = 348;
  private static final int PRIMARY_LANGUAGE_LENGTH = 4;

  private static final int AVAILABLE_LANGUAGES_OFFSET = 352;
  private static final int AVAILABLE_LANGUAGES_LENGTH = 4;

  /**
   * Decoded with ControlProtocol.fromMask, not PrinterLanguage, and stored under
   * SECONDARY_PRINTER_LANGUAGE.
   */
  private static final int SECONDARY_LANGUAGES_OFFSET = 356;
  private static final int SECONDARY_LANGUAGES_LENGTH = 4;

  private static final int DISCOVERY_VER_OFFSET = 3;

  /**
   * Bytes 392 to 395 are the last ones inside the 396-byte base length, so the ZBI fields are
   * always read.
   */
  private static final int ZBI_ENABLED_OFFSET = 392;
  private static final int ZBI_ENABLED_LENGTH = 1;

  private static final int ZBI_STATE_OFFSET = 393;
  private static final int ZBI_STATE_LENGTH = 1;

  private static final int ZBI_MAJOR_VER_OFFSET = 394;

  private static final int ZBI_MINOR_VER_OFFSET = 395;

  /**
   * Present only when the advanced version is 1 or more; parse then requires 396 + 2 = 398 bytes.
   */
  private static final int PRINT_HEAD_WIDTH_OFFSET = 396;
  private static final int PRINT_HEAD_WIDTH_LENGTH = 2;

  /**
   * The JSON port and the two version bytes after it are present only from advanced version 2;
   * parse then requires 401 + 1 = 402 bytes.
   */
  private static final int JSON_PORT_NUMBER_OFFSET = 398;
  private static final int JSON_PORT_NUMBER_LENGTH = 2;

  private static final int LINK_OS_MAJOR_VER_OFFSET = 400;

  private static final int LINK_OS_MINOR_VER_OFFSET = 401;

  /**
   * Length of the base layout. parse throws below it, and also when the fields requested by the
   * advanced version do not fit.
   */
  private static final int MIN_PACKET_LENGTH = 396;

  /**
   * The two-byte values from here through 374 are cast to short by their getters. A readInt result
   * above 32767 would wrap; for example, 40000 becomes -25536.
   */
  private static final int DOTS_PER_MM_OFFSET = 360;
  private static final int DOTS_PER_MM_LENGTH = 2;

  private static final int DOTS_PER_ROW_OFFSET = 362;
  private static final int DOTS_PER_ROW_LENGTH = 2;

  private static final int LABEL_LENGTH_OFFSET = 364;
  private static final int LABEL_LENGTH_LENGTH = 2;

  private static final int LABEL_WIDTH_OFFSET = 366;
  private static final int LABEL_WIDTH_LENGTH = 2;

  private static final int DARKNESS_OFFSET = 368;
  private static final int DARKNESS_LENGTH = 2;

  /**
   * Three consecutive two-byte codes at 370, 372 and 374, mapped by MediaSensorType, PrintMethod
   * and MediaHandling.
   */
  private static final int MEDIA_TYPE_OFFSET = 370;
  private static final int MEDIA_TYPE_LENGTH = 2;

  private static final int PRINT_METHOD_OFFSET = 372;
  private static final int PRINT_METHOD_LENGTH = 2;

  private static final int PRINT_MODE_OFFSET = 374;
  private static final int PRINT_MODE_LENGTH = 2;

  /**
   * Three four-byte counters at 376, 380 and 384, each returned as an int.
   */
  private static final int ODOMETER_TOTAL_OFFSET = 376;
  private static final int ODOMETER_TOTAL_LENGTH = 4;

  private static final int ODOMETER_MEDIAMARKER_ONE_OFFSET = 380;
  private static final int ODOMETER_MEDIAMARKER_ONE_LENGTH = 4;

  private static final int ODOMETER_MEDIAMARKER_TWO_OFFSET = 384;
  private static final int ODOMETER_MEDIAMARKER_TWO_LENGTH = 4;

  private static final int LABELS_REMAIN_OFFSET = 388;
  private static final int LABELS_REMAIN_LENGTH = 2;

  private static final int LABELS_QUEUED_OFFSET = 390;
  private static final int LABELS_QUEUED_LENGTH = 2;

  /**
   * Byte 4 controls the optional tail. A value of 0 gives the base fields only, 1 adds the print
   * head width, and 2 or more also adds the JSON port and both version bytes.
   */
  private static final int ADVANCED_DISCOVERY_VER_OFFSET = 4;

  private static final int COMPANY_ABBREVIATION_OFFSET = 8;
  private static final int COMPANY_ABBREVIATION_LENGTH = 5;

  private static final int SYSTEM_NAME_OFFSET = 13;
  private static final int SYSTEM_NAME_LENGTH = 63;

  private static final int PRODUCT_NAME_OFFSET = 76;
  private static final int PRODUCT_NAME_LENGTH = 32;

  private static final int FIRMWARE_VER_OFFSET = 108;
  private static final int FIRMWARE_VER_LENGTH = 16;

  private static final int LOCATION_OFFSET = 124;
  private static final int LOCATION_LENGTH = 36;

  /**
   * Errors and warnings each use three four-byte masks for categories 0, 1 and 2, at bytes
   * 160..171 and 172..183.
   */
  private static final int ERRORS_OFFSET_0 = 160;
  private static final int ERRORS_LENGTH_0 = 4;

  private static final int ERRORS_OFFSET_1 = 164;
  private static final int ERRORS_LENGTH_1 = 4;

  private static final int ERRORS_OFFSET_2 = 168;
  private static final int ERRORS_LENGTH_2 = 4;

  private static final int WARNINGS_OFFSET_0 = 172;
  private static final int WARNINGS_LENGTH_0 = 4;

  private static final int WARNINGS_OFFSET_1 = 176;
  private static final int WARNINGS_LENGTH_1 = 4;

  private static final int WARNINGS_OFFSET_2 = 180;
  private static final int WARNINGS_LENGTH_2 = 4;

  private static final int AVAILABLE_INTERFACES_OFFSET = 184;
  private static final int AVAILABLE_INTERFACES_LENGTH = 4;

  /**
   * Not copied; every getter reads this array directly, so its contents must stay unchanged while
   * toMap runs.
   */
  private byte[] packet = null;

  public DiscoveryPacketV4(byte[] packet) {
    this.packet = packet;
  }

  private PrinterLanguage getPrimaryLanguage() {
    // Uses fromCode, which needs an exact match, so a value with several bits set, such as 3,
    // gives UNKNOWN. The available and secondary language fields use masks instead.
    return PrinterLanguage.fromCode(ByteUtils.readInt(packet,
            PRIMARY_LANGUAGE_OFFSET, PRIMARY_LANGUAGE_LENGTH));
  }

  private int getPortNumber() {
    return ByteUtils.readInt(packet, PORT_NUMBER_OFFSET, PORT_NUMBER_LENGTH);
  }

  private String getAddress() {
    return ByteUtils.toDottedString(packet, ADDRESS_OFFSET, ADDRESS_LENGTH);
  }

  private IpAssignment getIpAcquisitionProtocol() {
    return IpAssignment.fromCode(ByteUtils.readInt(packet,
            IP_ACQUISITION_OFFSET, IP_ACQUISITION_LENGTH));
  }

  private String getHardwareAddress() {
    return ByteUtils.toHexString(packet, HARDWARE_ADDRESS_OFFSET, HARDWARE_ADDRESS_LENGTH);
  }

  private ConnectionType getActiveNetworkInterface() {
    return parseInterface(packet, ACTIVE_INTERFACE_OFFSET, ACTIVE_INTERFACE_LENGTH);
  }

  private String getDnsDomain() {
    return ByteUtils.readCString(packet, DNS_DOMAIN_OFFSET, DNS_DOMAIN_LENGTH);
  }

  private String getSerialNumber() {
    return ByteUtils.readCString(packet, SERIAL_NUMBER_OFFSET, SERIAL_NUMBER_LENGTH);
  }

  private Set<ConnectionType> getAvailableInterfaces() {
    return ConnectionType.fromMask(ByteUtils.readInt(packet,
            AVAILABLE_INTERFACES_OFFSET, AVAILABLE_INTERFACES_LENGTH));
  }

  private String getLocation() {
    return ByteUtils.readCString(packet, LOCATION_OFFSET, LOCATION_LENGTH);
  }

  private String getFirmwareVersion() {
    return ByteUtils.readCString(packet, FIRMWARE_VER_OFFSET, FIRMWARE_VER_LENGTH);
  }

  private String getProductName() {
    return ByteUtils.readCString(packet, PRODUCT_NAME_OFFSET, PRODUCT_NAME_LENGTH);
  }

  private String getSystemName() {
    return ByteUtils.readCString(packet, SYSTEM_NAME_OFFSET, SYSTEM_NAME_LENGTH);
  }

  private String getCompanyAbbreviation() {
    return ByteUtils.readCString(packet, COMPANY_ABBREVIATION_OFFSET, COMPANY_ABBREVIATION_LENGTH);
  }

  private String getSubnetMask() {
    return ByteUtils.toDottedString(packet, SUBNET_MASK_OFFSET, SUBNET_MASK_LENGTH);
  }

  private String getGateway() {
    return ByteUtils.toDottedString(packet, GATEWAY_OFFSET, GATEWAY_LENGTH);
  }

  private int getDiscoveryVersion() {
    return ByteUtils.toUnsigned(packet[DISCOVERY_VER_OFFSET]);
  }

  private int getPrintHeadWidth() {
    return ByteUtils.readInt(packet, PRINT_HEAD_WIDTH_OFFSET, PRINT_HEAD_WIDTH_LENGTH);
  }

  private int getJsonPortNumber() {
    return ByteUtils.readInt(packet, JSON_PORT_NUMBER_OFFSET, JSON_PORT_NUMBER_LENGTH);
  }

  private int getLinkOsMajorVersion() {
    return ByteUtils.toUnsigned(packet[LINK_OS_MAJOR_VER_OFFSET]);
  }

  private int getLinkOsMinorVersion() {
    return ByteUtils.toUnsigned(packet[LINK_OS_MINOR_VER_OFFSET]);
  }

  private int getAdvancedDiscoveryVersion() {
    return ByteUtils.toUnsigned(packet[ADVANCED_DISCOVERY_VER_OFFSET]);
  }

  private ConnectionType parseInterface(byte[] data, int offset, int length) {
    return ConnectionType.fromCode(ByteUtils.readInt(data, offset, length));
  }

  /**
   * Joins elements with commas and no spaces, in iteration order; an empty set gives an empty
   * string. For example, PrinterLanguage.fromMask(7) joins to ZPL,CPCL,EPL.
   */
  private String joinSetToString(Set<?> set) {
    StringBuilder sb = new StringBuilder();
    for (Iterator<?> iterator = set.iterator(); iterator.hasNext(); ) {
      sb.append(iterator.next().toString());
      if (iterator.hasNext()) {
        sb.append(",");
      }
    }

    return sb.toString();
  }

  /**
   * The advanced version is read once and decides which optional keys are added. The error masks
   * are read twice, once for ERRORS and again inside getPortStatus.
   */
  private HashMap<String, String> toMap() {
    HashMap<String, String> map = new HashMap<String, String>();

    int v = getAdvancedDiscoveryVersion();

    map.put("DISCOVERY_VER", String.valueOf(getDiscoveryVersion()));
    map.put("ADVANCED_DISCOVERY_VER", String.valueOf(v));
    map.put("COMPANY_ABBREVIATION", getCompanyAbbreviation());
    map.put("SYSTEM_NAME", getSystemName());
    map.put("PRODUCT_NAME", getProductName());
    map.put("FIRMWARE_VER", getFirmwareVersion());
    map.put("LOCATION", getLocation());
    map.put("ERRORS", joinSetToString(getErrors()));
    map.put("WARNINGS", joinSetToString(getWarnings()));
    map.put("ACTIVE_NETWORK_INTERFACE", getActiveNetworkInterface().toString());

    // Both keys get the same text, so DEVICE_UNIQUE_ID always equals SERIAL_NUMBER here.
    String serialNumber = getSerialNumber();
    map.put("SERIAL_NUMBER", serialNumber);
    map.put("DEVICE_UNIQUE_ID", serialNumber);

    map.put("DNS_DOMAIN", getDnsDomain());
    map.put("HARDWARE_ADDRESS", getHardwareAddress());
    map.put("USING_NET_PROTOCOL", isUsingNetProtocol() ? "true" : "false");
    // DNS_NAME repeats the system name, which AbstractDiscovery stores for each reported address.
    map.put("DNS_NAME", getSystemName());
    map.put("IP_ACQUISITION_PROTOCOL", getIpAcquisitionProtocol().toString());
    map.put("ADDRESS", getAddress());
    map.put("SUBNET_MASK", getSubnetMask());
    map.put("GATEWAY", getGateway());
    map.put("PORT_NUMBER", String.valueOf(getPortNumber()));
    map.put("AVAILABLE_NETWORK_PROTOCOLS", joinSetToString(getAvailableNetworkProtocols()));
    map.put("AVAILABLE_INTERFACES", joinSetToString(getAvailableInterfaces()));

    map.put("PRIMARY_LANGUAGE", getPrimaryLanguage().toString());
    map.put("AVAILABLE_LANGUAGES", joinSetToString(getAvailableLanguages()));
    map.put("SECONDARY_PRINTER_LANGUAGE", joinSetToString(getSecondaryPrinterLanguages()));

    map.put("DOTS_PER_MM", String.valueOf(getDotsPerMm()));
    map.put("DOTS_PER_ROW", String.valueOf(getDotsPerRow()));
    map.put("LABEL_LENGTH", String.valueOf(getLabelLength()));
    map.put("LABEL_WIDTH", String.valueOf(getLabelWidth()));
    map.put("DARKNESS", String.valueOf(getDarkness()));
    map.put("PRINTER_MEDIA_TYPE", getPrinterMediaType().toString());
    map.put("PRINT_METHOD", getPrintMethod().toString());
    map.put("PRINT_MODE", getPrintMode().toString());
    map.put("ODOMETER_TOTAL_LABEL_COUNT", String.valueOf(getOdometerTotalLabelCount()));
    map.put("ODOMETER_MEDIAMARKER_COUNT_ONE", String.valueOf(getOdometerMediamarkerCountOne()));
    map.put("ODOMETER_MEDIAMARKER_COUNT_TWO", String.valueOf(getOdometerMediamarkerCountTwo()));
    map.put("NUMBER_LABELS_REMAIN_IN_BATCH", String.valueOf(getNumberLabelsRemainInBatch()));
    map.put("NUMBER_LABELS_QUEUED", String.valueOf(getNumberLabelsQueued()));
    map.put("ZBI_ENABLED", isZbiEnabled() ? "true" : "false");
    map.put("ZBI_STATE", getZbiState().toString());
    map.put("ZBI_MAJOR_VER", String.valueOf(getZbiMajorVersion()));
    map.put("ZBI_MINOR_VER", String.valueOf(getZbiMinorVersion()));

    // Optional keys are left out entirely when the advanced version is too low, so readers must
    // check containsKey, as hasLinkOsVersion does.
    if (v >= 1) {
      map.put("PRINT_HEAD_WIDTH", String.valueOf(getPrintHeadWidth()));
    }

    if (v >= 2) {
      map.put("JSON_PORT_NUMBER", String.valueOf(getJsonPortNumber()));
      map.put("LINK_OS_MAJOR_VER", String.valueOf(getLinkOsMajorVersion()));
      map.put("LINK_OS_MINOR_VER", String.valueOf(getLinkOsMinorVersion()));
    }

    // Keys of the version 3 packet: the port status is derived from the errors,
    // the other entries stay empty.
    map.put("PORT_STATUS", getPortStatus().toString());
    map.put("PRODUCT_NUMBER", "");
    map.put("PORT_NAME", "");
    map.put("DATE_CODE", "");

    return map;
  }

  private boolean isUsingNetProtocol() {
    // Every IpAssignment value other than STATIC counts as true, including whatever fromCode
    // returns for an unlisted code.
    return getIpAcquisitionProtocol() != IpAssignment.STATIC;
  }

  /**
   * Merges the category 1 and 2 sets into the set returned for category 0, so that returned set
   * must accept addAll.
   */
  private Set<ErrorFlag> getErrors() {
    int c0 = ByteUtils.readInt(packet, ERRORS_OFFSET_0, ERRORS_LENGTH_0);
    int c1 = ByteUtils.readInt(packet, ERRORS_OFFSET_1, ERRORS_LENGTH_1);
    int c2 = ByteUtils.readInt(packet, ERRORS_OFFSET_2, ERRORS_LENGTH_2);

    Set<ErrorFlag> errors = ErrorFlag.fromCategoryAndMasks(0, c0);
    errors.addAll(ErrorFlag.fromCategoryAndMasks(1, c1));
    errors.addAll(ErrorFlag.fromCategoryAndMasks(2, c2));

    return errors;
  }

  /**
   * Same three-category merge as getErrors, applied to the masks at 172, 176 and 180.
   */
  private Set<WarningFlag> getWarnings() {
    int c0 = ByteUtils.readInt(packet, WARNINGS_OFFSET_0, WARNINGS_LENGTH_0);
    int c1 = ByteUtils.readInt(packet, WARNINGS_OFFSET_1, WARNINGS_LENGTH_1);
    int c2 = ByteUtils.readInt(packet, WARNINGS_OFFSET_2, WARNINGS_LENGTH_2);

    Set<WarningFlag> warnings = WarningFlag.fromCategoryAndMasks(0, c0);
    warnings.addAll(WarningFlag.fromCategoryAndMasks(1, c1));
    warnings.addAll(WarningFlag.fromCategoryAndMasks(2, c2));

    return warnings;
  }

  /**
   * Checks run in a fixed priority: head open, then media out, then a feed error. For example,
   * head open together with media out gives DOOR_OPEN. No errors gives ONLINE, and any other error
   * gives PRINTER_ERROR.
   */
  private PrinterStatus getPortStatus() {
    PrinterStatus status;
    Set<ErrorFlag> errors = getErrors();
    if (errors.contains(ErrorFlag.HEAD_OPEN)) {
      status = PrinterStatus.DOOR_OPEN;
    } else if (errors.contains(ErrorFlag.MEDIA_OUT)) {
      status = PrinterStatus.PAPER_OUT;
    } else if (errors.contains(ErrorFlag.PAPER_FEED_ERROR)) {
      status = PrinterStatus.PAPER_JAMMED;
    } else if (errors.size() == 0) {
      status = PrinterStatus.ONLINE;
    } else {
      status = PrinterStatus.PRINTER_ERROR;
    }

    return status;
  }

  private RunState getZbiState() {
    // One byte read through readInt and mapped by RunState.fromCode.
    return RunState.fromCode(ByteUtils.readInt(packet, ZBI_STATE_OFFSET, ZBI_STATE_LENGTH));
  }

  private int getZbiMinorVersion() {
    return packet[ZBI_MINOR_VER_OFFSET];
  }

  private int getZbiMajorVersion() {
    return packet[ZBI_MAJOR_VER_OFFSET];
  }

  private boolean isZbiEnabled() {
    return ByteUtils.hasFlag(packet, ZBI_ENABLED_OFFSET, ZBI_ENABLED_LENGTH);
  }

  private int getNumberLabelsQueued() {
    return ByteUtils.readInt(packet, LABELS_QUEUED_OFFSET, LABELS_QUEUED_LENGTH);
  }

  private int getNumberLabelsRemainInBatch() {
    return ByteUtils.readInt(packet, LABELS_REMAIN_OFFSET, LABELS_REMAIN_LENGTH);
  }

  private int getOdometerMediamarkerCountTwo() {
    return ByteUtils.readInt(packet,
            ODOMETER_MEDIAMARKER_TWO_OFFSET, ODOMETER_MEDIAMARKER_TWO_LENGTH);
  }

  private int getOdometerMediamarkerCountOne() {
    return ByteUtils.readInt(packet,
            ODOMETER_MEDIAMARKER_ONE_OFFSET, ODOMETER_MEDIAMARKER_ONE_LENGTH);
  }

  private int getOdometerTotalLabelCount() {
    return ByteUtils.readInt(packet, ODOMETER_TOTAL_OFFSET, ODOMETER_TOTAL_LENGTH);
  }

  private MediaHandling getPrintMode() {
    return MediaHandling.fromCode(ByteUtils.readInt(packet, PRINT_MODE_OFFSET, PRINT_MODE_LENGTH));
  }

  private PrintMethod getPrintMethod() {
    return PrintMethod.fromCode(ByteUtils.readInt(packet, PRINT_METHOD_OFFSET, PRINT_METHOD_LENGTH));
  }

  private MediaSensorType getPrinterMediaType() {
    return MediaSensorType.fromCode(
            ByteUtils.readInt(packet, MEDIA_TYPE_OFFSET, MEDIA_TYPE_LENGTH));
  }

  private short getDarkness() {
    return (short) ByteUtils.readInt(packet, DARKNESS_OFFSET, DARKNESS_LENGTH);
  }

  private short getLabelWidth() {
    return (short) ByteUtils.readInt(packet, LABEL_WIDTH_OFFSET, LABEL_WIDTH_LENGTH);
  }

  private short getLabelLength() {
    return (short) ByteUtils.readInt(packet, LABEL_LENGTH_OFFSET, LABEL_LENGTH_LENGTH);
  }

  private short getDotsPerRow() {
    return (short) ByteUtils.readInt(packet, DOTS_PER_ROW_OFFSET, DOTS_PER_ROW_LENGTH);
  }

  private short getDotsPerMm() {
    return (short) ByteUtils.readInt(packet, DOTS_PER_MM_OFFSET, DOTS_PER_MM_LENGTH);
  }

  private Set<ControlProtocol> getSecondaryPrinterLanguages() {
    return ControlProtocol.fromMask(
            ByteUtils.readInt(packet, SECONDARY_LANGUAGES_OFFSET, SECONDARY_LANGUAGES_LENGTH));
  }

  private Set<NetworkProtocol> getAvailableNetworkProtocols() {
    return NetworkProtocol.fromMask(
            ByteUtils.readInt(packet, AVAILABLE_PROTOCOLS_OFFSET, AVAILABLE_PROTOCOLS_LENGTH));
  }

  private Set<PrinterLanguage> getAvailableLanguages() {
    return PrinterLanguage.fromMask(
            ByteUtils.readInt(packet, AVAILABLE_LANGUAGES_OFFSET, AVAILABLE_LANGUAGES_LENGTH));
  }

  /**
   * Checks the minimum length and the length needed by the advanced version fields.
   */
  public DiscoveredDevice parse() throws PacketParseException {
    // The first test short-circuits, so index 4 is read only after the array has at least 396
    // bytes. For example, advanced version 2 with 400 bytes passes 400 >= 396 and 400 >= 398 but
    // fails the last check, which needs 402 bytes.
    if (packet.length < MIN_PACKET_LENGTH
            || (getAdvancedDiscoveryVersion() >= 1
                && packet.length < PRINT_HEAD_WIDTH_OFFSET + PRINT_HEAD_WIDTH_LENGTH)
            || (getAdvancedDiscoveryVersion() >= 2
                && packet.length < LINK_OS_MINOR_VER_OFFSET + 1)) {
      throw new PacketParseException("Unable to parse the " +
              "supplied discovery packet due to an " +
              "invalid discovery packet length");
    }
    // toMap is reached only once every optional field it may read is known to fit.
    return new DiscoveredDevice(toMap());
  }
}
