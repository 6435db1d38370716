/*
 * Turns an image into a file stored on the printer. downloadImage resizes the image and builds a
 * drive-qualified name. It encodes the pixels as a header plus the image's own output for a .PNG
 * name, or through EncodedImageInputStream for any other name. It then hands the bytes to
 * ObjectStorer as a single PrinterFile. IOException is rethrown as ConnectionException, and
 * @SneakyThrows lets checked exceptions such as ProfileException escape undeclared.
 */
package com.b.b.d.job;

import com.b.b.image.Picture;
import com.b.b.image.encoder.EncodableImage;
import com.b.b.image.encoder.EncodedImageInputStream;
import com.b.b.image.encoder.ImageStreamWriter;
import com.draterel.printer.core.FirmwareVersion;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.util.FileHelper;
import com.draterel.printer.util.FileMetadata;
import com.draterel.printer.util.FileNameParts;
import com.draterel.printer.util.PrinterFile;
import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GraphicsFileDownloader {

  private Connection connection;
  private PrinterLanguage mode;
  private FirmwareVersion options;

  public GraphicsFileDownloader(Connection connection, 
                                PrinterLanguage mode,
                                FirmwareVersion options) {
    this.connection = connection;
    this.mode = mode;
    this.options = options;
  }

  /**
   * Keeps a .PNG extension in any case and maps every other or missing extension to .GRF. An empty
   * or null drive becomes E, and a drive longer than one character is rejected. For example, drive
   * null, base LOGO and extension .bmp give E:LOGO.GRF.
   */
  private static String buildFileName(FileNameParts fileSpecification) throws ProfileException {
    String device = fileSpecification.getDrive();
    String base = fileSpecification.getBaseName();
    String extension = fileSpecification.getExtension();

    if (extension == null || !extension.equalsIgnoreCase(".PNG")) {
      extension = ".GRF";
    }

    if (device == null || device.length() == 0) {
      device = "E";
    } else {
      if (device.length() > 1) {
        throw new ProfileException("Invalid drive specified : " + device);
      }
    }
    return device + ":" + base + extension;
  }

  @SneakyThrows
  public void downloadImage(String fileName, Picture filePath, int width,
      int height) {

    // The cast comes before the null check, so a Picture that is not an EncodableImage fails with
    // ClassCastException, while null reaches the ProfileException.
    EncodableImage image = (EncodableImage) filePath;
    if (image == null) {
      throw new ProfileException("Invalid image file.");
    }

    image.resize(width, height);

    try {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      FileNameParts fileSpecification = FileHelper.parseFileName(fileName);
      String outputFileName = buildFileName(fileSpecification);

      // Same test as in buildFileName, so a .PNG file name and the .PNG encoding always go
      // together.
      if (fileSpecification.getExtension() != null
          && fileSpecification.getExtension().equalsIgnoreCase(".PNG")) {
        // Each header int is written through write(int), which keeps only its low eight bits.
        int[] buff = ImageStreamWriter.buildHeader(width, height);
        for (int i : buff) {
          output.write(i);
        }

        image.writeTo(output);
      } else {

        EncodedImageInputStream encodedImageStream =
            new EncodedImageInputStream(image);
        // Only this branch closes output; a ByteArrayOutputStream's bytes stay readable through
        // toByteArray either way.
        IOUtils.copy(encodedImageStream, output);
        encodedImageStream.close();
        output.close();
      }

      List<PrinterFile> printerFiles = new ArrayList<PrinterFile>();
      // The buffer is copied twice, so the metadata and the file body each read from their own
      // stream.
      FileMetadata metadata =
          new FileMetadata(new ByteArrayInputStream(output.toByteArray()));

      printerFiles.add(new PrinterFile(new ByteArrayInputStream(output
          .toByteArray()), outputFileName, metadata));

      // Runs ObjectStorer synchronously on this connection; the entries it returns are discarded.
      new ObjectStorer(printerFiles, connection, mode, options).execute();

    } catch (IOException e) {
      throw new ConnectionException(e.getLocalizedMessage());
    }

  }
}
