/*
 * Draws an image as an inline ^GFA graphic field, or stores it as a file through ZplConverter. The
 * drawing path resizes the image and writes a ^FO/^GFA header sized from the label. It streams the
 * dithered pixels through a RunLengthOutputStream onto the connection, then closes the format with
 * ^XZ unless raw output is requested. With raw output neither ^XA nor ^XZ is sent, so the field
 * can sit inside a caller's own format.
 */
package com.b.b.d.render;

import com.b.b.image.Picture;
import com.b.b.image.encoder.DitherEncoder;
import com.b.b.image.encoder.EncodableImage;
import com.b.b.image.encoder.RunLengthOutputStream;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.util.PrinterCodec;

import java.io.IOException;
import java.io.OutputStream;

public class ZplGfaSender extends AbstractGraphicsSender {
  
  protected Connection connection;
  
  public ZplGfaSender(Connection connection) {
    this.connection = connection;
  }
  
  
  /**
   * Builds ^FOx,y^GFA,total,total,row, with the same byte count given twice. For example, x 10, y
   * 20 and a 100x50 label give ^FO10,20^GFA,650,650,13, with ^XA in front when not raw.
   */
  private String buildGfaCommand(final int x,
                                 final int y,
                                 final boolean rawOutput,
                                 final int bytesDeep,
                                 final int byteLength) {
    final String preamble = new StringBuffer()
      .append("^FO")
      .append(x)
      .append(",")
      .append(y)
      .append("^GFA")
      .append(",")
      .append(byteLength)
      .append(",")
      .append(byteLength)
      .append(",")
      .append(bytesDeep)
      .append(",")
      .toString();
  
    return rawOutput ? preamble : "^XA" + preamble;
  }

  @Override
  public void drawGraphic(final Picture image, 
                          final int x,
                          final int y,
                          final int width, 
                          final int height, 
                          final boolean rawOutput) throws ConnectionException {
    
      final EncodableImage label = 
          prepareLabel(width, height, (EncodableImage) image);
    
      // Both counts are read after resizing, so they describe the resized label; total bytes use
      // padded rows, e.g. 13 * 50 = 650.
      final int bytesDeep = (label.getWidth()+7)/8;
      final int byteLength = bytesDeep * label.getHeight();
      final String gfaCommand = 
          buildGfaCommand(x, y, rawOutput, bytesDeep, byteLength);
      
      // The header passes through PrinterCodec.encodeAll before it is written, while the footer
      // goes through encodeCaret.
      final String header = PrinterCodec.encodeAll(gfaCommand);
      connection.write(header.getBytes());
      
      final ConnectionOutputStream cStr = new ConnectionOutputStream(connection);
      OutputStream str = new RunLengthOutputStream(cStr);
      try {
        DitherEncoder.encode(label, str);
        // If encoding or closing fails, the header has already been sent and no ^XZ follows.
        str.close();
        cStr.close();
      } catch (IOException e) {
        throw new ConnectionException(e.getMessage());
      }
      
      if (!rawOutput) {
          final String footer = PrinterCodec.encodeCaret("^XZ");
          connection.write(footer.getBytes());
      }
  }


  @Override
  public void drawGraphic(String fileName, 
                          Picture image, 
                          int x,
                          int y) throws ConnectionException, ProfileException {
    // x and y are passed to the converter's writeImage in its third and fourth argument places,
    // and IOException becomes ConnectionException.
    ZplConverter zplConverter = new ZplConverter();
    ConnectionOutputStream output = new ConnectionOutputStream(connection);
    try {
      zplConverter.writeImage(fileName, (EncodableImage)image, x, y, output);
    } catch (IOException e) {
      throw new ConnectionException(e.getLocalizedMessage());
    }
  }
}
