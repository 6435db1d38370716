/*
 * Prints label data from a CSV stream by filling a template's fields and rendering text for each
 * row. printCsv reads every row through a BOM-detecting UTF-8 reader and loads the template with
 * TemplateHolder. It then either treats a lone key/value line as one label, or maps each data row
 * to field numbers by column. Each rendered label goes to the optional output stream, to the
 * printer at the optional address, or to both. Any failure leaves printCsv as the original
 * Throwable through rethrow, checked or not.
 */
package com.draterel.printer.core;

import au.com.bytecode.opencsv.CSVReader;

import com.b.b.d.render.BomDetectingReader;
import com.b.b.d.render.ColumnMapper;
import com.b.b.d.render.ConsoleLogger;
import com.b.b.d.render.PrinterException;
import com.b.b.d.render.TemplateHolder;
import com.b.b.d.render.TextRenderer;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.impl.ConnectionFactory;
import com.draterel.printer.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CsvPrinter {
    private CsvPrinter() {
    }

    /**
     * Matches each parsed key to template fields by name and keys the value by field number; e.g.
     * pairs {name=Bob} with field (3, name) give {3=Bob}. Keys that name no field are dropped, and
     * every field sharing that name receives the value.
     */
    private static Map<Integer, String> mapColumnsToFields(String[] columnHeadings, TemplateHolder template) {
        Map<Integer, String> keyedByFieldNumber = new HashMap<Integer, String>();
        Map<String, String> pairs = ColumnMapper.parseKeyValuePairs(columnHeadings);
        for (String key : pairs.keySet()) {
            for (FieldDescriptor fd1 : template.fields) {
                if (key.equals(fd1.fieldName)) {
                    keyedByFieldNumber.put(fd1.fieldNumber, pairs.get(key));
                }
            }
        }
        return keyedByFieldNumber;
    }

    /**
     * A null address means nothing is sent to a printer; output goes only to outputToFile.
     */
    public static void printCsv(InputStream csvStream, String template, String label, OutputStream outputToFile) {
        printCsv(null, csvStream, template, label, outputToFile, false);
    }

    public static void printCsv(InputStream csvStream, String template, String label, OutputStream outputToFile, boolean verbose) {
        printCsv(null, csvStream, template, label, outputToFile, verbose);
    }

    public static void printCsv(String address, InputStream csvStream, String template, String label, OutputStream outputToFile) {
        printCsv(address, csvStream, template, label, outputToFile, false);
    }

    public static void printCsv(String address, InputStream csvStream, String template, String label, OutputStream outputToFile, boolean verbose) {
        try {
            ConsoleLogger logger = new ConsoleLogger(verbose);
            logger.println("Reading CSV data...");
            Reader reader = new BomDetectingReader(csvStream, "utf8");
            CSVReader csvReader = null;
            csvReader = new CSVReader(reader);
            List<String[]> csvLines = null;
            csvLines = csvReader.readAll();
            csvReader.close();
            reader.close();
            logger.println(String.format("CSV Data contains %d lines...", csvLines.size()));
            for (String[] line : csvLines) {
                logger.print(String.format("This lines contains %d items...", line.length));
                for (String item : line) {
                    logger.print(String.format("<%s>", item));
                }
                logger.println("");
            }
            logger.println("...end of CSV Data");

            // One-element array passed to mapColumnIndexes so it can report a key column; while it
            // stays -1, each row uses the label argument.
            int[] columnOfKey = new int[1];
            columnOfKey[0] = -1;

            TemplateHolder template_holder = new TemplateHolder();
            template_holder.load(address, template);
            logger.println("Done acquiring template");

            // Identity mapping by default, so field i reads column i; this is what is used when
            // the first row is not taken as headings.
            int[] fieldNumberToColumnIndexMap = new int[template_holder.fields.length];
            for (int i = 0; i < fieldNumberToColumnIndexMap.length; i++) {
                fieldNumberToColumnIndexMap[i] = i;
            }

            // When the template loaded and an address is given, the template file's bytes are sent
            // first, over their own connection, before any label.
            if (template_holder.loaded && address != null) {
                byte[] b = FileUtils.readBytes(template);
                writeBytes(address, b);
            }

            if (isSingleLineWithVariables(csvLines)) {
                logger.println("Is single line w/variables");
                Map<Integer, String> convertToKeyedByFieldNumber = mapColumnsToFields(csvLines.get(0), template_holder);
                logger.println("Done convertToKeyedByFieldNumber");
                writeLine(address, template, label, outputToFile, template_holder, convertToKeyedByFieldNumber);
                logger.println("Printed the line of CSV");
            } else {
                logger.println("Is not single line w/variables");
                try {
                    logger.println("Getting first line of data...");
                    // An empty CSV makes get(0) throw IndexOutOfBoundsException, which the
                    // PrinterException catch does not handle, so it leaves through rethrow.
                    String[] csvFirstLine = csvLines.get(0);
                    logger.println("...extracted first line of data");

                    // If the first row maps as headings, its index map replaces the identity one
                    // and the row is removed. A PrinterException keeps the identity map and keeps
                    // the row as data.
                    fieldNumberToColumnIndexMap = ColumnMapper.mapColumnIndexes(template_holder.fields, csvFirstLine, columnOfKey);
                    logger.println("Done extractFdsByColumnHeading");
                    // Remove the column heading item...
                    csvLines.remove(0);
                } catch (PrinterException ex) {
                    // Do nothing - assume first line is data...
                }
                logger.println("Starting CSV processing...");
                for (String[] line : csvLines) {
                    Map<Integer, String> variables = new HashMap<Integer, String>();
                    // Rows with fewer cells than the template has fields are skipped without
                    // logging. E.g. with two fields and the map {1,0}, row [A, B] becomes
                    // {fields[0].fieldNumber=B, fields[1].fieldNumber=A}.
                    if (template_holder.fields.length <= line.length) {
                        for (int i = 0; i < template_holder.fields.length; i++) {
                            variables.put(template_holder.fields[i].fieldNumber, line[fieldNumberToColumnIndexMap[i]]);
                        }
                        String keyValue = columnOfKey[0] >= 0 ? line[columnOfKey[0]] : label;
                        writeLine(address, template, keyValue, outputToFile, template_holder, variables);
                        logger.println("...printed a line of CSV");
                    }
                }
                logger.println("Done processing CSV");
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Renders with the template's checksum, the variables and the label. The UTF-8 bytes go to the
     * file stream, and the text is also sent to the printer when an address is set.
     */
    private static void writeLine(String address, String template,
            String label,
            OutputStream outputToFile, TemplateHolder template_holder, Map<Integer, String> variables)
            throws ConnectionException, IOException {
        String text = TextRenderer.render(template_holder.templateChecksum, variables, label);
        if (outputToFile != null) {
            outputToFile.write(text.getBytes("utf8"));
        }
        if (address != null) {
            byte[] b = text.getBytes();
            writeBytes(address, b);
        }
    }

    /**
     * Opens a fresh connection for each write and disconnects in finally, so a failed open or
     * write still releases it; if create itself fails, there is nothing to close.
     */
    private static void writeBytes(String address, byte[] b) throws ConnectionException {
        Connection connection = null;
        try {
            connection = ConnectionFactory.create(address);
            connection.open();
            connection.write(b);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * True only for exactly one row from which ColumnMapper parses at least one key/value pair.
     */
    private static boolean isSingleLineWithVariables(List<String[]> csvLines) {
        return csvLines.size() == 1 && ColumnMapper.parseKeyValuePairs(csvLines.get(0)).size() != 0;
    }

    // Rethrows any exception, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the unchecked cast is erased, so
        // the original Throwable is thrown unchanged with no throws clause; the caller's throw
        // only satisfies flow analysis.
        throw (T) thrown;
    }
}
