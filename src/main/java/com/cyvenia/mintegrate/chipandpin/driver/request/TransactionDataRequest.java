package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvElement;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  TransactionDataRequest
 *
 * @brief  Class for MIURA transaction data requests
 * 
 */

public class TransactionDataRequest extends RequestPacket
{
  private String  accountNumber;
  private String  applicationLabel;
  private String  extraData;
  private boolean forced;

  /**
   * Constructor for a transaction data request
   */
  public TransactionDataRequest()
  {
    /* Set the default parameters */
    
    forced       = false;
    setClassCode("01");
    setInstructionCode("00"); // Outgoing
  }

  
  /**
   * Left-pads with zeros to 12 hex digits (6 bytes), matching the fixed 06 length; longer input is
   * left as is and then disagrees with that length.
   */
  private String padAccountNumber(String accountNumber)
  {
    StringBuffer sb = new StringBuffer(accountNumber);
    for (int i = sb.length(); i < 12; i++)
    {
      sb.insert(0, "0");
    }
    return sb.toString();
  }

  
  /**
   * Sets the transaction account number
   * 
   * @param acctNo - account number to set for the transaction
   * 
   */
  public void setAccountNumber(String acctNo)
  {
    accountNumber = acctNo;
  }

  
  /**
   * Setter for the transaction forced state
   * 
   * @param status - forced transaction state
   * 
   */
  public void setForced(boolean status)
  {
    forced = status;
  }


  
  /**
   * Builds the card data for the various transaction data types. 
   * 
   */
  public void buildCardData(boolean ascii, String currencyCode)
  {
    /* Header for transaction data TLV */
    
    header = new ApduHeader();
    header.setByte1("DE");
    header.setByte2("D6");
    header.setByte3("01");
    
    if (forced)
    {
      header.setByte4("01");      // Force the transaction flow
    }
    else
    {
      header.setByte4("00");
    }
    
    data = new TlvItem();

    StringBuffer sb = new StringBuffer();

    // Account number
    sb.append("9F02"); 
    sb.append("06"); // length
    // Throws a NullPointerException if setAccountNumber() was never called.
    sb.append(padAccountNumber(accountNumber)); 

    // App label
    sb.append("50"); 
    String hexAppName = HexUtils.asciiToHex(applicationLabel);
    // Length byte is the byte count of the hex-encoded label.
    sb.append(HexUtils.toHex(hexAppName.length() / 2));
    sb.append(hexAppName);

    // Extra data
    if (ascii)
    {
      sb.append("DFAE22");
      // In ASCII mode the length is the character count; otherwise the extra data is already hex
      // and its length is halved.
      sb.append(HexUtils.toHex(extraData.length()));
      sb.append(HexUtils.asciiToHex(extraData));
    }
    else
    {
      sb.append("DFAE57");
      sb.append(HexUtils.toHex(extraData.length() / 2));
      sb.append(extraData);
    }

    // Currency
    sb.append("5F2A");
    sb.append("02"); // size
    // Currency code must already be four hex digits to match the fixed 02 size.
    sb.append(currencyCode);

    data.setValue(sb.toString());

    TlvElement wrapForm = new TlvElement();
    wrapForm.setTag("E0");
    wrapForm.setValue(data.getValue());
    data.setValue(wrapForm.encode());

    // Set the length
    String hexTag = HexUtils.toHex(this.data.getValue().length() / 2);
    data.setTag(hexTag);

    setExpectedLength(HexUtils.toHex((header.getLength() + data.length2()) / 2));
  }

  
  /**
   * Checks if the transaction forced state
   * 
   * @return status - status of whether transaction is forced
   * 
   */
  public boolean isForced()
  {
    return (forced);
  }


  /**
   * @param applicationLabel the applicationLabel to set
   */
  public void setApplicationLabel(String applicationLabel)
  {
    this.applicationLabel = applicationLabel;
  }

  
  /**
   * @param extraData the extraData to set
   */
  public void setExtraData(String extraData)
  {
    this.extraData = extraData;
  }
}
