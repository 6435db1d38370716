/*
 * Sends a caller-supplied JSON string to the printer and returns the reply as text. send checks
 * the JSON before touching the connection, then resolves the connection and rejects
 * line-print-only mode.
 */
package com.b.b.d.job;

import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.printer.setting.validation.JsonUtil;

public class JsonRequestTask extends PrinterTask {

  String json;
  private static final long serialVersionUID = -898265088329695L;

  public JsonRequestTask(Connection connection, PrinterLanguage printMode, String json) {
    super(connection, printMode);
    this.json = json;
  }

  public String send() throws ConnectionException {
    
    if (!JsonUtil.isJson(json)) {
      throw new ConnectionException("Invalid JSON request.");
    }
    
    resolveConnection();
    
    if (isLinePrintOnly()) {
      throw new ConnectionException("Cannot send JSON over raw port when printer is in line print mode.");
    }
    
    // The request is written in packets and chunks sized by the connection's own limits, with a
    // null match string. Both the request bytes and the reply string use the platform default
    // charset.
    byte[] response = connection.writeAndMatch((json.getBytes()), connection.getMaxPacketSize(),connection.getMaxChunkSize(), (String) null);
    
    return new String(response);
  }

  @Override
  public Object call() throws ConnectionException {
    return send();
  }

}
