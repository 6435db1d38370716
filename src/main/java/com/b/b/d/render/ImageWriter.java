/*
 * Single-method contract for writing an image, sized by a width and height, as a named file onto
 * an output stream; PcxImageWriter implements it.
 */
package com.b.b.d.render;

import com.b.b.image.encoder.EncodableImage;
import com.draterel.printer.error.ProfileException;

import java.io.IOException;
import java.io.OutputStream;

public interface ImageWriter {
  public void writeImage(String fileName,
                         EncodableImage image,
                         int width,
                         int height,
                         OutputStream out)
          throws ProfileException, IOException;
}
