package com.cyvenia.mintegrate.chipandpin.driver.request;

/**
 * @class  TlvItem
 *
 * @brief  Class for MIURA packet TLV items
 * 
 *         Includes:
 *         -> Tag
 *         -> Value
 *         -> Trailer (optional)
 * 
 */

public class TlvItem
{
  private String value;
  private String trailer;
  private String tag;
  
  /**
   * Gets the value of the TLV item
   * 
   * @return value
   * 
   */
  public String getValue()
  {
    return (value);
  }
  
  
  /**
   * Sets the value of the TLV item
   * 
   * @param  value : TLV data value
   * 
   */
  public void setValue(String value)
  {
    this.value = value;
  }
  
  
  /**
   * Gets the trailer of the TLV item
   * 
   * @return trailer
   * 
   */
  public String getTrailer()
  {
    return (trailer);
  }
  

  /**
   * Sets the trailer of the TLV item
   * 
   * @param  trailer : TLV trailer
   * 
   */
  public void setTrailer(String trailer)
  {
    this.trailer = trailer;
  }

  
  /**
   * Gets the tag of the TLV item
   * 
   * @return tag
   * 
   */
  public String getTag()
  {
    return (tag);
  }
  
  
  /**
   * Sets the tag of the TLV item
   * 
   * @param  tag : TLV tag value
   * 
   */
  public void setTag(String tag)
  {
    this.tag = tag;
  }

  
  /**
   * Prepares the TLV as a byte string to send to MIURA.
   * 
   * @return String - built MIURA TLV data 
   * 
   */
  public String build()
  {
    StringBuffer buf;
    String       tlv;
    
    buf = new StringBuffer();
    
    // Tag and value are only emitted together; a tag set without a value, or a value without a
    // tag, is silently dropped while the trailer still goes out.
    if (getTag() != null && getValue() != null)
    {
      /* If tag and value are present, add this to the TLV */
      
      buf.append(getTag() + getValue());
    }
    
    if (getTrailer() != null)
    {
      /* If a trailer is present, add it to the TLV */
      
      buf.append(getTrailer());
    }
    
    // A null result rather than an empty string lets callers tell "nothing to send" apart; note
    // that string concatenation of null elsewhere yields the text "null".
    if (buf.length() > 0)
    {
      /* If the TLV has content, return it */
      
      tlv = buf.toString();
    }
    else
    {
      /* Otherwise signal an empty TLV with null */
      
      tlv = null;
    }
    
    return (tlv);
  }

  
  /**
   * Calculates and returns the total length of this TLV as a number of hexadecimal 
   * characters.
   * 
   * @return int - the length of the TLV item in nibbles (hex characters)
   * 
   */
  public int length2()
  {
    // Counts hex characters, so two per byte: tag "03", value "AABBCC", trailer "00" gives 10,
    // i.e. 5 bytes.
    int length = 0;
    
    if (getValue() != null)
    {
      // Assumes the tag is set whenever the value is; a value with a null tag throws a
      // NullPointerException here, unlike in build().
      length = getValue().length() + getTag().length();
    }
    
    if (getTrailer() != null)
    {
      length += getTrailer().length();
    }
    
    return (length);
  }

}
