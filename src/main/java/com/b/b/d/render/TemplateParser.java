package com.b.b.d.render;

import com.draterel.printer.core.FieldDescriptor;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Reads the numbered fields (^FN) of a ZPL format and the name that identifies it on the printer.
 */
public class TemplateParser {
  /**
   * Group 1 is the field number and group 2 the optional quoted prompt. ^FN12"Name" gives 12 and
   * Name.
   */
  private static final Pattern FIELD = Pattern.compile("\\^FN(\\d+)(?:\"([^\"]*)\")?");
  private static final Pattern STORED_NAME = Pattern.compile("\\^DF([^\\^~]+)");

  private TemplateParser() {
  }

  /**
   * One descriptor per field number, in number order; the name is the quoted prompt, if any.
   */
  public static FieldDescriptor[] parseFields(String template) {
    Map<Integer, FieldDescriptor> fields = new TreeMap<Integer, FieldDescriptor>();
    Matcher matcher = FIELD.matcher(template);
    while (matcher.find()) {
      // A field number too large for an int makes parseInt throw.
      int number = Integer.parseInt(matcher.group(1));
      // For a repeated number, a later occurrence with a prompt replaces the earlier one. One
      // without a prompt never replaces it.
      if (!fields.containsKey(number) || matcher.group(2) != null) {
        fields.put(number, new FieldDescriptor(number, matcher.group(2)));
      }
    }
    return fields.values().toArray(new FieldDescriptor[0]);
  }

  /**
   * The name the format stores itself under (^DF), else "E:" and the CRC-32 of its text as a
   * ZPL file name.
   */
  public static String checksum(String template) {
    Matcher matcher = STORED_NAME.matcher(template);
    if (matcher.find()) {
      // The name is everything after ^DF up to the next ^ or ~, with blanks trimmed.
      return matcher.group(1).trim();
    }
    CRC32 crc = new CRC32();
    // The text is encoded with the platform default charset, so the name of non-ASCII text depends
    // on it.
    crc.update(template.getBytes());
    // %08X pads to eight upper-case hex digits, so a CRC of 0x1A2B gives E:00001A2B.ZPL.
    return String.format("E:%08X.ZPL", crc.getValue());
  }
}
