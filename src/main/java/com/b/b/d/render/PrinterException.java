/*
 * Checked exception that carries only a message, with no cause.
 */
package com.b.b.d.render;

public class PrinterException extends Exception {
  private static final long serialVersionUID = 5809625548004669835L;

  public PrinterException(String message) {
    super(message);
  }
}
