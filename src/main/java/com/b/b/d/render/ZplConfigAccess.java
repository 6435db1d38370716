package com.b.b.d.render;

import com.draterel.printer.core.FieldDescriptor;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Fills stored ZPL formats: recalls the format (^XF) and sends each variable to its numbered field
 * (^FN). Reading a format is the same SGD "file.type" read as for CPCL.
 */
public class ZplConfigAccess extends FormatUploader {
  public ZplConfigAccess(Connection connection) {
    super(connection);
  }

  @Override
  public void sendVariables(String format, Map<Integer, String> variables, String codePage)
      throws ConnectionException, UnsupportedEncodingException {
    // With a null label no ^PQ is added. The whole command is encoded in codePage, and an unknown
    // name throws before anything is written.
    connection.write(TextRenderer.render(format, variables, null).getBytes(codePage));
  }

  /**
   * Reads the format from the printer; a failure to read surfaces unchecked.
   */
  @Override
  public FieldDescriptor[] getFieldDescriptors(String format) {
    try {
      // The file bytes are decoded with the platform default charset.
      return TemplateParser.parseFields(new String(readFile(format)));
    } catch (ConnectionException e) {
      // Only the message of the read failure is kept.
      throw new IllegalStateException(e.getLocalizedMessage());
    }
  }
}
