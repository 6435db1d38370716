package com.b.b.d.render;

import com.b.b.image.encoder.DitherEncoder;
import com.b.b.image.encoder.EncodableImage;
import com.b.b.image.encoder.RunLengthOutputStream;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.util.FileHelper;
import com.draterel.printer.util.FileNameParts;
import com.draterel.printer.util.PrinterCodec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an image as a ZPL download-graphic command (~DG) that stores it on the printer as a GRF
 * file, the ZPL twin of PcxImageWriter. The bitmap is the inverted dither, run-length hex encoded.
 */
public class ZplConverter implements ImageWriter {
  @Override
  public void writeImage(String fileName, EncodableImage image, int width, int height, OutputStream out)
      throws ProfileException, IOException {
    // The image is resized in place before its size is read, so the header describes the resized
    // bitmap.
    image.resize(width, height);
    FileNameParts parts = FileHelper.parseFileName(fileName);
    // A name with no drive, or an empty one, stores the graphic on E:.
    String drive = (parts.getDrive() == null || parts.getDrive().length() == 0) ? "E" : parts.getDrive();
    // Rows are padded to whole bytes. A width of 100 dots gives 13 bytes per row, and with a
    // height of 50 the total is 650.
    int bytesPerRow = (image.getWidth() + 7) / 8;
    int total = bytesPerRow * image.getHeight();
    String header = "~DG" + drive + ":" + parts.getBaseName() + ".GRF," + total + "," + bytesPerRow + ",";
    // The header with the byte counts goes out before any bitmap data.
    out.write(PrinterCodec.encodeAll(header).getBytes());
    RunLengthOutputStream hex = new RunLengthOutputStream(out);
    DitherEncoder.encode(image, hex);
    hex.close();
  }

  public void convert(String fileName, EncodableImage image, int width, int height, OutputStream out)
      throws ProfileException, IOException {
    writeImage(fileName, image, width, height, out);
  }
}
