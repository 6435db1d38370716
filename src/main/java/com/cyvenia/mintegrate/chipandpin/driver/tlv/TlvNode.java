package com.cyvenia.mintegrate.chipandpin.driver.tlv;

import java.util.ArrayList;

/**
 * Represents a TLV node with associated data and properties.
 */
public class TlvNode {

    /**
     * Tag values of interest in this implementation.
     */
    public static enum TagValue {
        /**
         * Filled in by TlvParser from the first header byte only; the order of its checks, not
         * this enum's order, decides which value is chosen.
         */
        E0
        , E1
        , E2
        , E3
        , E4
        , E5
        , E6
        , SIX_F
        , EE
    };

    /**
     * Type of tag class.
     */
    public static enum TagClass {
        UNIVERSAL_CLASS,
        APPLICATION_CLASS,
        CONTEXT_SPECIFIC_CLASS,
        PRIVATE_CLASS
    };

    /**
     * Type of data in this node.
     */
    public static enum DataType {
        PRIMITIVE_DATA_OBJECT, // includes tag, length, value
        CONSTRUCTED_DATA_OBJECT // includes tag, length, value, children
    };

    private String data;
    /**
     * Flat list of alternating tag and value hex strings, as built by TlvParser.
     */
    private ArrayList<String> children;
    private DataType dataType;
    private TagClass tagClass;
    private TagValue tagValue;

    public ArrayList<String> getChildren() {
        return children;
    }

    public void setTagValue(TagValue tagValue) {
        this.tagValue = tagValue;
    }

    public void setTagClass(TagClass tagClass) {
        this.tagClass = tagClass;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setChildren(ArrayList<String> children) {
        // Stores a copy, so later changes to the caller's list do not reach this node; a null
        // argument throws.
        this.children = new ArrayList<>();
        this.children.addAll(children);
    }

    public String getData() {
        return data;
    }

    public TagValue getTagValue() {
        return tagValue;
    }

    public TagClass getTagClass() {
        return tagClass;
    }

    public DataType getDataType() {
        return dataType;
    }
}
