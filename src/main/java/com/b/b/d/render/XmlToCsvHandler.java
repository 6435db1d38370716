/*
 * Converts label XML into CSV bytes with a SAX parser, keeping every value in memory until the
 * document ends. Element callbacks build one map per label element, keyed by each variable's name
 * attribute, and record column names in the order they first appear; a file element carrying
 * _QUANTITY adds a QUANTITY column whose value is copied into every label row started afterwards.
 * endDocument then writes a header line and one line per label into the buffer that convertBytes
 * returns. Element names are matched on qName without regard to case.
 */
package com.b.b.d.render;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// Turns label XML (label elements holding named variable elements) into CSV rows.
public class XmlToCsvHandler extends DefaultHandler {
  /**
   * Stays empty until endDocument writes the whole CSV into it.
   */
  ByteArrayOutputStream output = new ByteArrayOutputStream();
  
  private StringBuilder textBuffer;
  
  List<String> headers = new ArrayList<String>();
  
  List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
  
  Map<String, String> currentRow;
  
  private String currentName;
  
  private String quantity = null;
  
  /**
   * Reads until the end of the stream, then converts all of the data.
   */
  public static InputStream convertStream(InputStream input) throws IOException {
    // The input stream is left open; the CSV comes back as an in-memory stream, and parse errors
    // arrive as RuntimeException.
    byte[] csv = convertBytes(IOUtils.toByteArray(input));
    return new ByteArrayInputStream(csv);
  }
  
  private byte[] getOutput() {
    return this.output.toByteArray();
  }
  
  public static byte[] convertBytes(byte[] xml) {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (Exception unsupported) {
      // the parser does not know these features; it keeps its defaults
    }
    try {
      SAXParser parser = factory.newSAXParser();
      XmlToCsvHandler handler = new XmlToCsvHandler();
      parser.parse(new ByteArrayInputStream(xml), handler);
      return handler.getOutput();
    } catch (Exception exception) {
      // Every parser setup or parse failure is rethrown unchecked, so callers see no SAXException.
      throw new RuntimeException(exception);
    } 
  }
  
  public void characters(char[] ch, int start, int length) throws SAXException {
    super.characters(ch, start, length);
    // textBuffer exists only after startDocument, which the parser calls before any text.
    this.textBuffer.append(ch, start, length);
  }
  
  public void endDocument() throws SAXException {
    super.endDocument();
    try {
      for (int i = 0; i < this.headers.size(); i++) {
        if (i != 0)
          this.output.write(",".getBytes()); 
        // The header line is not quoted and uses the platform charset, while row values are
        // written as UTF-8.
        this.output.write(this.headers.get(i).getBytes());
      } 
      this.output.write("\n".getBytes());
      for (Map<String, String> map : this.rows) {
        for (int i = 0; i < this.headers.size(); i++) {
          if (i != 0)
            this.output.write(",".getBytes()); 
          String header = this.headers.get(i);
          String value = "";
          // A column the label never set becomes an empty cell, so every line has as many cells as
          // there are headers.
          if (map.get(header) == null) {
            value = "";
          } else {
            value = map.get(header);
          } 
          // Values with a comma, quote or line break are wrapped in quotes, with inner quotes
          // doubled.
          if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r"))
            value = "\"" + value.replace("\"", "\"\"") + "\""; 
          // Example: x,y is written as "x,y" and 5" as "5""".
          this.output.write(value.getBytes("utf8"));
        } 
        this.output.write("\n".getBytes());
      } 
    } catch (IOException ioException) {}
  }
  
  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);
    if (this.currentRow != null) {
      if (qName.equalsIgnoreCase("variable")) {
        // The text kept is everything since the previous end tag, so trim removes the whitespace
        // before the variable start tag.
        this.currentRow.put(this.currentName, this.textBuffer.toString().trim());
      } else if (qName.equalsIgnoreCase("label")) {
        this.rows.add(this.currentRow);
      } 
      // Clearing on every end tag, not only variable ones, keeps text from one variable out of the
      // next.
      this.textBuffer.setLength(0);
    } 
  }
  
  public void startDocument() throws SAXException {
    super.startDocument();
    this.textBuffer = new StringBuilder();
  }
  
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    super.startElement(uri, localName, qName, attributes);
    if (qName.equalsIgnoreCase("label")) {
      this.currentRow = new HashMap<String, String>();
      if (this.quantity != null)
        this.currentRow.put("QUANTITY", this.quantity); 
    } else if (qName.equalsIgnoreCase("variable")) {
      this.currentName = attributes.getValue(attributes.getIndex("name"));
      if (!this.headers.contains(this.currentName))
        this.headers.add(this.currentName); 
    } else if (qName.equalsIgnoreCase("file")) {
      String str = attributes.getValue(attributes.getIndex("_QUANTITY"));
      if (str != null) {
        this.quantity = str;
        this.headers.add("QUANTITY");
      } 
    } 
  }
}
