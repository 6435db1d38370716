/*
 * Checks the pieces the CSV and XML merges are built from, with no printer involved.
 * TemplateParser reads fields from a format, ColumnMapper matches CSV headings to them, and
 * XmlToCsvHandler turns XML labels into CSV. The tests also check the label text that CsvPrinter
 * and XmlToCsvConverter write to a stream. merge writes FORMAT to a temp file as the local
 * template for each run.
 */
package com.draterel.printer.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.b.b.d.render.ColumnMapper;
import com.b.b.d.render.PrinterException;
import com.b.b.d.render.TemplateParser;
import com.b.b.d.render.XmlToCsvHandler;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.Test;

/** The rules the CSV and XML merges rest on: template fields, column mapping, XML to CSV, the rendered label. */
public class MergeRulesTest {
    /**
     * FN2 comes before FN1, and FN1 appears twice, once unnamed and once named. The parsed fields
     * therefore have to be ordered by number and the duplicate merged.
     */
    private static final String FORMAT = "^XA^DFE:FMT.ZPL^FS^FN2\"price\"^FS^FN1^FS^FN1\"name\"^FS^XZ";

    private static String merge(String csv, String label) throws Exception {
        File template = File.createTempFile("fmt", ".zpl");
        Files.write(template.toPath(), FORMAT.getBytes());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CsvPrinter.printCsv(new ByteArrayInputStream(csv.getBytes()), template.getPath(), label, out);
        return out.toString();
    }

    @Test
    public void templateFieldsAreNumberedAndNamed() {
        // The two FN1 entries give one field, numbered 1 and named name, placed before price.
        // checksum gives the ^DF name, and for a format without ^DF it gives a name that still
        // begins with E:.
        FieldDescriptor[] fields = TemplateParser.parseFields(FORMAT);
        assertEquals(2, fields.length);
        assertEquals(1, fields[0].fieldNumber);
        assertEquals("name", fields[0].fieldName);
        assertEquals("price", fields[1].fieldName);
        assertEquals("E:FMT.ZPL", TemplateParser.checksum(FORMAT));
        assertEquals("E:", TemplateParser.checksum("^XA^FN1^FS^XZ").substring(0, 2));
    }

    @Test
    public void columnsAreMappedByHeadingAndQuantity() throws Exception {
        int[] quantity = {-1};
        FieldDescriptor[] fields = TemplateParser.parseFields(FORMAT);
        // The fields are name(1) and price(2). The headings Quantity, price, name put name at
        // column 2 and price at column 1, giving {2, 1}. The quantity column, 0, is passed back
        // through the one-element array. Quantity is found with a capital here, while Name fails
        // below.
        assertArrayEquals(new int[] {2, 1}, ColumnMapper.mapColumnIndexes(fields, new String[] {"Quantity", "price", "name"}, quantity));
        assertEquals(0, quantity[0]);
        try {
            ColumnMapper.mapColumnIndexes(fields, new String[] {"Name", "price"}, quantity);
            fail();
        } catch (PrinterException expected) {
            // headings must match the field names exactly
        }
        // Only cells holding value"name" become pairs; the plain cell is left out.
        assertEquals(Collections.singletonMap("name", "Apple"), ColumnMapper.parseKeyValuePairs(new String[] {"Apple\"name\"", "plain"}));
    }

    @Test
    public void csvLinesBecomeLabels() throws Exception {
        // In Apple's label, FN1 gets the name column and FN2 the price column, whatever their
        // order in the CSV. In the cases below, the quantity column's 3 outranks the label count
        // 1, and without headings 1.20 lands in FN1.
        String apple = "^XA^XFE:FMT.ZPL^FS^FN1^FDApple^FS^FN2^FD1.20^FS";
        // headings in any order, a quantity column, a short line skipped
        assertEquals(apple + "^PQ3^XZ", merge("quantity,price,name\n3,1.20,Apple\nshort\n", "1"));
        // no headings: the first line is data, fields by position; a label that is no number prints one
        assertEquals("^XA^XFE:FMT.ZPL^FS^FN1^FD1.20^FS^FN2^FDApple^FS^XZ", merge("1.20,Apple\n", "shop"));
        // one line of value"name" pairs
        assertEquals(apple + "^PQ2^XZ", merge("\"1.20\"\"price\"\"\",\"Apple\"\"name\"\"\"\n", "2"));
    }

    @Test
    public void xmlLabelsBecomeCsvRows() {
        String xml = "<file _QUANTITY=\"2\"><label><variable name=\"a\">x</variable><variable name=\"b\">1,5</variable>"
                + "</label><LABEL><Variable name=\"b\"> y </Variable></LABEL></file>";
        // Tags match in any case, and the file's _QUANTITY becomes a leading QUANTITY column
        // repeated on every row. A variable that a label lacks stays empty, 1,5 is quoted because
        // of its comma, and the spaces around y are dropped.
        assertEquals("QUANTITY,a,b\n2,x,\"1,5\"\n2,,y\n", new String(XmlToCsvHandler.convertBytes(xml.getBytes())));
    }

    @Test
    public void xmlValueWithAQuoteIsPrintedWhole() throws Exception {
        File template = File.createTempFile("fmt", ".zpl");
        Files.write(template.toPath(), FORMAT.getBytes());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String xml = "<file><label><variable name=\"name\">5\" nail</variable><variable name=\"price\">0.10</variable></label></file>";
        // The quote inside the XML value reaches FN1 unchanged as 5" nail. The label "shop" is no
        // number, so no ^PQ follows.
        XmlToCsvConverter.convert(new ByteArrayInputStream(xml.getBytes()), template.getPath(), "shop", out);
        assertEquals("^XA^XFE:FMT.ZPL^FS^FN1^FD5\" nail^FS^FN2^FD0.10^FS^XZ", out.toString());
    }
}
