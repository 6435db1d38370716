/*
 * Checked exception thrown when a reply is too short or has an unsupported version.
 */
package com.b.b.discovery;

public class PacketParseException extends Exception {
  private static final long serialVersionUID = 6702397112348068699L;

  public PacketParseException(String message) {
    super(message);
  }
}
