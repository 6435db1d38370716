/*
 * Data source backed by a file path; open returns a new FileInputStream each time and close does
 * nothing, so callers close each stream.
 */
package com.b.b.d.render;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileDataSource implements DataSource {
  private File file = null;
  
  public FileDataSource(String path) {
    this.file = new File(path);
  }
  
  public int length() {
    return (int)this.file.length();
  }
  
  public InputStream open() throws IOException {
    try {
      return new FileInputStream(this.file);
    } catch (FileNotFoundException fileNotFoundException) {
      // A missing file surfaces as a plain IOException carrying the same message.
      throw new IOException(fileNotFoundException.getMessage());
    } 
  }
  
  public void close() {}
}
