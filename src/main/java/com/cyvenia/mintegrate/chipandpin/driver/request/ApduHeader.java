package com.cyvenia.mintegrate.chipandpin.driver.request;

/**
 * @class  ApduHeader
 *
 * @brief  The four APDU header bytes (CLA INS P1 P2) of a MIURA request, as hex text
 */

public class ApduHeader
{
  private String byte1;
  private String byte2;
  private String byte3;
  private String byte4;

  public void setByte1(String byte1)
  {
    this.byte1 = byte1;
  }

  public void setByte2(String byte2)
  {
    this.byte2 = byte2;
  }

  public void setByte3(String byte3)
  {
    this.byte3 = byte3;
  }

  public void setByte4(String byte4)
  {
    this.byte4 = byte4;
  }

  /**
   * @return int - the header length in hex characters
   */
  public int getLength()
  {
    return (encode().length());
  }

  public String encode()
  {
    return (byte1 + byte2 + byte3 + byte4);
  }
}
