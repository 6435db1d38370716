/*
 * Source of bytes that reports its size and opens a stream.
 */
package com.b.b.d.render;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
  int length();
  
  InputStream open() throws IOException;
  
  void close();
}
