/*
 * One entry of the JSON file list that FileUploader.parseResponses reads from the printer's reply:
 * a name, a size and a crc value.
 */
package com.draterel.printer.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson sees the fields whatever their access, and unknown JSON properties are skipped instead
 * of failing the read.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.ANY, setterVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileListEntry
{
  private String name;
  private long size;
  private long crc;

  public String getName() {
    return name;
  }


  public void setSize(long size) {
    this.size = size;
  }


  public void setName(String name) {
    this.name = name;
  }


  public long getSize()
  {
    return size;
  }


  public void setCrc(long crc)
  {
    this.crc = crc;
  }

  public long getCrc()
  {
    return crc;
  }



}
