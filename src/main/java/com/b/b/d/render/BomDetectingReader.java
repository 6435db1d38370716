/*
 * Decodes a byte stream whose charset is taken from a leading byte order mark, falling back to a
 * given default. Detection runs lazily on the first read or close and builds the InputStreamReader
 * that all later calls use; the mark itself is consumed and any bytes read past it are pushed
 * back.
 */
package com.b.b.d.render;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

public class BomDetectingReader extends Reader {
  private static final int BOM_SIZE = 4;
  
  String defaultCharset;
  
  PushbackInputStream pushback;
  
  InputStreamReader decoder = null;
  
  public BomDetectingReader(InputStream stream, String defaultCharset) {
    // The pushback capacity of 4 matches the most bytes detectEncoding can unread.
    this.pushback = new PushbackInputStream(stream, 4);
    this.defaultCharset = defaultCharset;
  }
  
  public String getDefaultCharset() {
    return this.defaultCharset;
  }
  
  public String getEncoding() {
    return (this.decoder == null) ? null : this.decoder.getEncoding();
  }
  
  // Picks the charset from a byte order mark and pushes back the bytes that follow it.
  protected void detectEncoding() throws IOException {
    if (this.decoder == null) {
      byte[] bom = new byte[4];
      // Example: input EF BB BF 41 reads i = 4 and matches UTF-8, so unread = 1 and only the 41
      // byte goes back.
      int i = this.pushback.read(bom, 0, bom.length);
      String str = null;
      int unread = 0;
      if (bom[0] == 0 && bom[1] == 0 && bom[2] == -2 && bom[3] == -1) {
        str = "UTF-32BE";
        unread = i - 4;
      } else if (bom[0] == -1 && bom[1] == -2 && bom[2] == 0 && bom[3] == 0) {
        str = "UTF-32LE";
        unread = i - 4;
      } else if (bom[0] == -17 && bom[1] == -69 && bom[2] == -65) {
        str = "UTF-8";
        unread = i - 3;
      } else if (bom[0] == -2 && bom[1] == -1) {
        str = "UTF-16BE";
        unread = i - 2;
      } else if (bom[0] == -1 && bom[1] == -2) {
        str = "UTF-16LE";
        unread = i - 2;
      } else {
        str = this.defaultCharset;
        unread = i;
      } 
      if (unread > 0)
        this.pushback.unread(bom, i - unread, unread); 
      // A null default charset falls back to the platform default.
      if (str == null) {
        this.decoder = new InputStreamReader(this.pushback);
      } else {
        this.decoder = new InputStreamReader(this.pushback, str);
      } 
    } 
  }
  
  public void close() throws IOException {
    detectEncoding();
    this.decoder.close();
  }
  
  public int read(char[] buffer, int offset, int length) throws IOException {
    detectEncoding();
    return this.decoder.read(buffer, offset, length);
  }
}
