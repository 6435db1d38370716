/*
 * Writes messages to standard output only when enabled at construction; otherwise each call does
 * nothing.
 */
package com.b.b.d.render;

public class ConsoleLogger {
  private boolean enabled;
  
  public ConsoleLogger(boolean enabled) {
    this.enabled = enabled;
  }
  
  public void println(String message) {
    if (this.enabled)
      System.out.println(message); 
  }
  
  public void print(String message) {
    if (this.enabled)
      System.out.print(message); 
  }
}
