/*
 * Sends an image to the printer as a CG text command followed by dithered bitmap bytes, or stores
 * it as a PCX file. The drawing path writes the command header first, then streams the encoded
 * pixels through a wrapping stream straight onto the connection. It then ends the line and, unless
 * raw output is requested, adds the FORM and PRINT lines. Any failure on this path is rethrown as
 * ConnectionException with its message.
 */
package com.b.b.d.render;

import com.b.b.image.Picture;
import com.b.b.image.encoder.ByteInvertingOutputStream;
import com.b.b.image.encoder.DitherEncoder;
import com.b.b.image.encoder.EncodableImage;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CpclGraphicsSender extends AbstractGraphicsSender {
	
	protected Connection connection;
	
	public CpclGraphicsSender(Connection connection) {
		this.connection = connection;
	}

	@Override
	public void drawGraphic(Picture image, 
	                        int x, 
	                        int y, 
	                        int width, 
	                        int height, 
	                        boolean rawOutput) 
	                      throws ConnectionException {
		
		  // The resize happens here, before any of the sizes below are read.
		  final EncodableImage label = prepareLabel(width, height, (EncodableImage) image);
		
	    // Bytes per row, rounded up; for example, a width of 100 gives (100+7)/8 = 13. It reads
	    // from image, which is the same object as label after prepareLabel.
	    final int bytesDeep = (image.getWidth()+7)/8;
	    
	    try {
	      final ByteArrayOutputStream str = new ByteArrayOutputStream();
	      
	      // The preamble uses the resized label height, so the page length matches the image's
	      // height.
	      final String preamble = rawOutput ? 
	                        "" : "! 0 200 200 " + label.getHeight() + " 1\r\n";
	      
	      final String postamble = rawOutput ? "" : "FORM\r\nPRINT\r\n";
	      
	      str.write(preamble.getBytes());
	      str.write("CG ".getBytes());
	      str.write(String.valueOf(bytesDeep).getBytes());
	      str.write(" ".getBytes());
	      str.write(String.valueOf(label.getHeight()).getBytes());
	      str.write(" ".getBytes());
	      str.write(String.valueOf(x).getBytes());
	      str.write(" ".getBytes());
	      str.write(String.valueOf(y).getBytes());
	      str.write(" ".getBytes());
	      
	      // The header goes out before the pixel stream, so the printer receives CG with its sizes
	      // and position first.
	      this.connection.write(str.toByteArray());
	      
	      // Encoded bytes pass through the wrapping stream onto the connection; closing both
	      // before the trailing CR LF sends them ahead of it.
	      final ConnectionOutputStream cStr = new ConnectionOutputStream(connection);
	      final OutputStream inv = 
	          new ByteInvertingOutputStream(cStr);
	      
	      DitherEncoder.encode(label, inv);
	      inv.close();
	      cStr.close();
	      
	      this.connection.write("\r\n".getBytes());
	      this.connection.write(postamble.getBytes());
	    } catch (Exception e) {
	      throw new ConnectionException(e.getMessage());
	    }
	}
	
  @Override
  public void drawGraphic(final String name,
                          final Picture image, 
                          final int x, final int y) 
                        throws ConnectionException, ProfileException {
    // Stored-file path: x and y arrive as writeImage's width and height, so they size the PCX
    // image rather than place it.
    PcxImageWriter writer = new PcxImageWriter();
    ConnectionOutputStream output = new ConnectionOutputStream(connection);
    try {
      writer.writeImage(name, (EncodableImage)image, x, y, output);
    } catch (IOException e) {
      throw new ConnectionException(e.getLocalizedMessage());
    }
  }

}
