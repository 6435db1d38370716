/*
 * Base for graphics senders. Its convenience overloads load an image by resource name through
 * ClassScanner and delegate to the Picture-based overloads that subclasses implement. The
 * position-only form passes -1 for width and height and false for raw output; how those values are
 * handled is up to the subclass.
 */
package com.b.b.d.render;

import com.b.b.image.Picture;
import com.b.b.image.encoder.EncodableImage;
import com.draterel.printer.core.GraphicsDrawer;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.util.ClassScanner;

import java.io.IOException;

public abstract class AbstractGraphicsSender implements GraphicsDrawer {
  /**
   * Calls resize on the image it was given and returns that same object, so the caller's reference
   * and the result are one image.
   */
  protected EncodableImage prepareLabel(int width,
                                      int height,
                                      EncodableImage image) {
    image.resize(width, height);
    return image;
  }
  
  @Override
  public void drawGraphic(final String resourceName, 
                          final int x,
                          final int y) throws ConnectionException, IOException{
    drawGraphic(resourceName, x, y, -1, -1, false);
    
  }
  
  @Override
  public void drawGraphic(final String resourceName, 
                          final int x,
                          final int y, 
                          final int width,
                          final int height,
                          final boolean rawOutput) throws ConnectionException, IOException{
    Picture image = ClassScanner.loadImage(resourceName);
    drawGraphic(image, x, y, width, height, rawOutput);
  }
  
  @Override
  public void drawGraphic(final String fileName,
                          final String resourceName, 
                          final int x,
                          final int y) 
                        throws ConnectionException, ProfileException, IOException{
    // The stored-file form takes a target file name plus a resource name; the file name is passed
    // unchanged to the subclass.
    Picture image = ClassScanner.loadImage(resourceName);
    drawGraphic(fileName, image,  x, y);
  }

}
