package com.b.b.d.render;

import com.draterel.printer.core.FileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The files found in a printer directory listing, in listing order.
 */
public class FileList {
  private final List<FileEntry> files = new ArrayList<FileEntry>();

  public void add(FileEntry entry) {
    files.add(entry);
  }

  public void addAll(List<FileEntry> entries) {
    files.addAll(entries);
  }

  public List<FileEntry> entries() {
    // This is the list itself, not a copy, so changes made to it show up in this FileList.
    return files;
  }

  /**
   * Full names such as "E:LOGO.GRF".
   */
  public String[] names() {
    String[] names = new String[files.size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = files.get(i).getFullName();
    }
    return names;
  }

  /**
   * Extensions are compared without case and with or without a leading dot.
   */
  public FileList filterByExtension(String[] extensions) {
    FileList result = new FileList();
    for (FileEntry entry : files) {
      for (String ext : extensions) {
        // Only one leading dot is stripped, so ".grf" and "grf" both match an entry with extension
        // "GRF".
        if (ext.replaceFirst("^\\.", "").equalsIgnoreCase(entry.getExtension())) {
          result.add(entry);
          // An entry is added at most once, even when several extensions fit it.
          break;
        }
      }
    }
    return result;
  }
}
