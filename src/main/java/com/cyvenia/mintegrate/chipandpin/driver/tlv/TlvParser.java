package com.cyvenia.mintegrate.chipandpin.driver.tlv;

import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

import java.util.ArrayList;

/**
 * Parses TLV data for CHIP_AND_PIN devices.
 */
public class TlvParser {
    /**
     * BUFFER_LIMIT and FLAG_SET are not read anywhere in this class.
     */
    private static final int BUFFER_LIMIT = 256;
    private static final int HEX_DIGITS_PER_BYTE = 2;
    private static final int FLAG_SET = 1;

    private static int DEFAULT_VALUE = 0x00;
    private static int APPLICATION_FLAG = 0x40;
    private static int CONTEXT_FLAG = 0x80;
    private static int PRIVATE_FLAG = 0xC0;
    private static int CONSTRUCTED_FLAG = 0x20;
    private static int TAG_NUMBER_MASK = 0x1F;
    private static int CONTINUATION_FLAG = 0x80;
    private static int LONG_LENGTH_FLAG = 0x80;
    private static int SHORT_LENGTH_MASK = 0x7F;
    private static int LENGTH_SIZE_MASK = 0x0F;

    private String logTag = TlvParser.class.getSimpleName();
    /**
     * The input is held as hex text, so every byte takes two characters and every offset below
     * counts characters, not bytes.
     */
    private StringBuffer hexData = new StringBuffer();
    /**
     * Length in hex characters of the current top-level element's value. It is set only when leaf
     * is true and bounds the siblings parsed after it.
     */
    private int valueLength;
    private ArrayList<String> elements = new ArrayList<>();
    /**
     * A new result node is made each time new data is set. A parsing error only writes an error
     * message into its data field.
     */
    private TlvNode result = new TlvNode();

    /**
     * Parses TLV data into a node structure and saves it for future querying. This method calls itself recursively to
     * conform to "TLV coding" schema.
     * @param byteOffset current read position.
     * @param leaf true when a new top-level element starts; its length then bounds the elements that follow it.
     */
    private void parseTlv(int byteOffset, boolean leaf){
        try {
            String byteAsHex;
            int index = byteOffset;
            StringBuffer tag = new StringBuffer();
            // Example: for hex "9F02..." the first byte 0x9F has all five low bits set, so the tag
            // continues into the next byte.
            byteAsHex = hexData.substring(index, index + 2);
            tag.append(byteAsHex);
            index += 2;
            int intValue  = HexUtils.hexToInt(tag.toString());
            Integer tagValue = Integer.valueOf(intValue);
            boolean continuationFlag = (tagValue.intValue() & TAG_NUMBER_MASK) == TAG_NUMBER_MASK;

            // Each extra tag byte with bit 0x80 set means yet another tag byte follows; the first
            // byte without it ends the tag. Example: "9F02" stops after 02.
            while (continuationFlag) {
                byteAsHex = hexData.substring(index, index + 2);
                intValue  = HexUtils.hexToInt(byteAsHex);
                if((intValue & CONTINUATION_FLAG) == CONTINUATION_FLAG) {
                    continuationFlag = true;
                    tag.append(byteAsHex);
                    index += 2;
                } else {
                    continuationFlag = false;
                    tag.append(byteAsHex);
                    index += 2;
                }
            }

            byteAsHex = hexData.substring(index, index + 2);
            index += 2;
            intValue  = HexUtils.hexToInt(byteAsHex.toString());
            Integer lengthByte = Integer.valueOf(intValue);

            // Long form: the low four bits give how many length bytes follow. Example: 0x82 means
            // two bytes, so four hex characters are read as the length.
            if( (lengthByte.intValue() & LONG_LENGTH_FLAG) == LONG_LENGTH_FLAG ){
                Integer maskedLengthInt = Integer.valueOf( lengthByte.intValue() & LENGTH_SIZE_MASK );
                maskedLengthInt = maskedLengthInt * 2;
                Integer maskedLengthNumBytes = Integer.valueOf( maskedLengthInt ).intValue();
                byteAsHex = hexData.substring(index, maskedLengthNumBytes + index);
                index += maskedLengthNumBytes.intValue();
            }
            if( leaf ){
                // For a short length byte, byteAsHex still holds that byte. So valueLength is the
                // value size times two, counted from offset zero rather than from this element.
                valueLength = HexUtils.hexToInt(byteAsHex) * HEX_DIGITS_PER_BYTE;
            }

            intValue = HexUtils.hexToInt( byteAsHex );
            // Length doubled into hex characters. Example: length 0x05 covers 10 characters of
            // value.
            Integer length = intValue * 2;
            String data = hexData.substring(index,  length + index);
            addElement(tag.toString(),  data);

            // a constructed tag holds its children inside its value
            if ( (tagValue.intValue() & CONSTRUCTED_FLAG) == CONSTRUCTED_FLAG ) {
                parseTlv(index, false);
            } else {
                Integer next = index + length.intValue();
                // While the next element still fits before valueLength it counts as part of the
                // current one. Otherwise any remaining data starts a new top-level element.
                if (next + HEX_DIGITS_PER_BYTE <= valueLength) {
                    parseTlv(next,  false);
                } else {
                    boolean hasMoreData = (next < hexData.length());
                    if( hasMoreData )
                        parseTlv(next, true);
                }
            }
        } catch(StringIndexOutOfBoundsException e) {
            DebugLog.log(logTag, "StringOutOfBoundException..");
            result.setData("Response parsing error.");
        } catch(NumberFormatException e){
            DebugLog.log(logTag, "NumberFormatException..");
            result.setData("Response parsing error.");
        }

    }

    /**
     * Adds an element to the node in hex form.
     * @param key tag key
     * @param value tag value
     */
    private void addElement(String key, String value) {
        // Elements are stored flat as tag, value, tag, value, so an even index always holds a tag.
        elements.add(key);
        elements.add(value);
    }

    /**
     * Gets element from the node.
     * @return elements
     */
    private ArrayList<String> getElements() {
        return elements;
    }

    /**
     * Parses and processes the TLV header elements.
     */
    private void parseTagHeader() {
        try {
            StringBuffer tagHeader = new StringBuffer();
            String tagHeaderByte = hexData.substring(0, HEX_DIGITS_PER_BYTE);
            tagHeader.append(tagHeaderByte);
            int intValue  = HexUtils.hexToInt(tagHeader.toString());
            Integer tagValue = Integer.valueOf(intValue);

            //check for tag class
            boolean appTag = (tagValue.intValue() & PRIVATE_FLAG) == APPLICATION_FLAG;
            boolean contextTag = (tagValue.intValue() & PRIVATE_FLAG) == CONTEXT_FLAG;
            boolean privateTag = (tagValue.intValue() & PRIVATE_FLAG) == PRIVATE_FLAG;
            if(appTag){
                result.setTagClass(TlvNode.TagClass.APPLICATION_CLASS);
            } else if( contextTag ){
                result.setTagClass(TlvNode.TagClass.CONTEXT_SPECIFIC_CLASS);
            } else if( privateTag ) {
                result.setTagClass(TlvNode.TagClass.PRIVATE_CLASS);
            } else {
                result.setTagClass(TlvNode.TagClass.UNIVERSAL_CLASS);
            }

            //check data type ( data object )
            boolean constructed = (tagValue.intValue() & CONSTRUCTED_FLAG) == CONSTRUCTED_FLAG;
            if( constructed ) {
                result.setDataType(TlvNode.DataType.CONSTRUCTED_DATA_OBJECT);
            } else {
                result.setDataType(TlvNode.DataType.PRIMITIVE_DATA_OBJECT);
            }

            //check tag value
            if( (tagValue.intValue() & 0xE0) == tagValue.intValue() ){
                result.setTagValue(TlvNode.TagValue.E0);
            } else if( ( tagValue.intValue() & 0xE1 ) == tagValue.intValue() ){
                result.setTagValue(TlvNode.TagValue.E1);
            } else if( ( tagValue.intValue() & 0xE2 ) == tagValue.intValue() ){
                result.setTagValue(TlvNode.TagValue.E2);
            } else if( ( tagValue.intValue() & 0xE3 ) == tagValue.intValue() ){
                result.setTagValue(TlvNode.TagValue.E3);
            } else if( ( tagValue.intValue() & 0xE4 ) == tagValue.intValue() ){
                result.setTagValue(TlvNode.TagValue.E4);
            } else if( ( tagValue.intValue() & 0xE5 ) == tagValue.intValue() ){
                result.setTagValue(TlvNode.TagValue.E5);
            } else if( ( tagValue.intValue() & 0xE6 ) == tagValue.intValue() ){
                result.setTagValue(TlvNode.TagValue.E6);
            } else if( ( tagValue.intValue() & 0xEE ) == tagValue.intValue() ){
                result.setTagValue(TlvNode.TagValue.EE);
            } else if( ( tagValue.intValue() & 0x6F ) == tagValue.intValue() ){
                result.setTagValue(TlvNode.TagValue.SIX_F);
            }
        } catch(StringIndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    /**
     * Clear all elements.
     */
    public void clear() {
        elements.clear();
    }

    /**
     * Set data in hex form to be parsed.
     * @param data hex data
     */
    public void setData(String data) {
        // Clearing both the buffer and the element list stops a new parse from mixing with the
        // previous data. A new result node is started as well.
        hexData.delete(0, hexData.length());
        clear();
        result = new TlvNode();
        hexData.append(data);
    }

    /**
     * Parse TLV data for this node.
     */
    public void parse() {
        DebugLog.log(logTag, "Parsing.. ");
        // The header must be parsed before parseTlv, because parseTlv starts at offset zero with
        // leaf true.
        parseTagHeader();
        parseTlv(0, true);
    }

    /**
     * Get the result of TLV parsing at this node.
     * @return tlv result structure
     */
    public TlvNode getResult(){
        // Hands out a copy of the element list, so a later clear() or setData() does not change an
        // earlier result.
        result.setChildren(getElements());
        return result;
    }
}
