/*
 * Sends printer control calls by writing raw bytes straight to the connection; nothing is read
 * back. pause, resume, cancel and reset each write one fixed escape token from PrinterCodec, while
 * setOption and setLabel send caller text.
 */
package com.b.b.d.render;

import java.io.UnsupportedEncodingException;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.core.PrinterControl;
import com.draterel.printer.util.PrinterCodec;

public class CommandSender implements PrinterControl {
  protected Connection connection;
  
  public CommandSender(Connection connection) {
    this.connection = connection;
  }
  
  public void pause() throws ConnectionException {
    this.connection.write(PrinterCodec.ESCAPE_TOKEN_F.getBytes());
  }
  
  public void resume() throws ConnectionException {
    this.connection.write(PrinterCodec.ESCAPE_TOKEN_I.getBytes());
  }

  public void cancel() throws ConnectionException {
    this.connection.write(PrinterCodec.ESCAPE_TOKEN_C.getBytes());
  }
  
  public void setOption(String text, String charsetName) throws ConnectionException, UnsupportedEncodingException {
    // Null text sends nothing; an unknown charset name throws before anything is written.
    if (text != null)
      this.connection.write(text.getBytes(charsetName)); 
  }
  
  public void reset() throws ConnectionException {
    this.connection.write(PrinterCodec.ESCAPE_TOKEN_G.getBytes());
  }

  public void setLabel(String text) throws ConnectionException {
    // Encoded with the platform default charset, unlike setOption.
    if (text != null)
      this.connection.write(text.getBytes()); 
  }
}
