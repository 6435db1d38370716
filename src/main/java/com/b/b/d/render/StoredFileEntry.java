package com.b.b.d.render;

/**
 * A file entry as the printer reports it after an upload, with the CRC it computed.
 */
public class StoredFileEntry extends SimpleFileEntry {
  private final long crc;

  /**
   * The modification time is left at 0. The crc is kept exactly as the printer reported it.
   */
  public StoredFileEntry(String folder, String baseName, String extension, long size, long crc) {
    super(folder, baseName, extension, size);
    this.crc = crc;
  }

  public long getCrc() {
    return crc;
  }
}
