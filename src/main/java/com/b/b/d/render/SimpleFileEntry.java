package com.b.b.d.render;

import com.draterel.printer.core.FileEntry;

/**
 * A file stored on a printer (or in a profile): drive folder such as "E:", base name, extension
 * without the dot, size in bytes and, when known, the modification time.
 */
public class SimpleFileEntry extends FileEntry {
  public SimpleFileEntry(String folder, String baseName, String extension, long size) {
    // Without a modification time, 0 is stored.
    this(folder, baseName, extension, size, 0L);
  }

  public SimpleFileEntry(String folder, String baseName, String extension, long size, long modified) {
    this.folder = folder;
    this.baseName = baseName;
    this.extension = extension;
    this.size = size;
    this.modified = modified;
  }
}
