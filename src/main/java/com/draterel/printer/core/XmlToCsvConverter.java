/*
 * Prints XML label data by first converting it to a CSV stream with XmlToCsvHandler. It then hands
 * that stream to CsvPrinter.printCsv with the same template, label, output and address. Overloads
 * without an address write only to outputToFile, and those without verbose pass false.
 */
package com.draterel.printer.core;

import com.b.b.d.render.ConsoleLogger;
import com.b.b.d.render.XmlToCsvHandler;

import java.io.InputStream;
import java.io.OutputStream;

public class XmlToCsvConverter {

    private XmlToCsvConverter() {
    }

    public static void convert(InputStream xmlStream, String template, String label, OutputStream outputToFile) {
        convert(null, xmlStream, template, label, outputToFile, false);
    }

    public static void convert(InputStream xmlStream, String template, String label, OutputStream outputToFile, boolean verbose) {
        convert(null, xmlStream, template, label, outputToFile, verbose);
    }

    public static void convert(String address, InputStream xmlStream, String template, String label, OutputStream outputToFile) {
        convert(address, xmlStream, template, label, outputToFile, false);
    }

    public static void convert(String address, InputStream xmlStream, String template, String label, OutputStream outputToFile, boolean verbose) {
        try {
            ConsoleLogger logger = new ConsoleLogger(verbose);
            logger.println("Starting XML print...");

            // Convert the XML to CSV, then print that CSV...
            logger.print("Converting XML data to CSV...");
            InputStream csvStream = XmlToCsvHandler.convertStream(xmlStream);
            logger.println("done.");

            // printCsv can throw checked exceptions it does not declare; catch (Exception) still
            // catches them at run time, while Errors pass through untouched.
            CsvPrinter.printCsv(address, csvStream, template, label, outputToFile, verbose);
        } catch (Exception e) {
            // Every failure becomes an unchecked RuntimeException; a null localized message falls
            // back to the exception's description, and the original failure is kept as the cause.
            String message = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
            // E.g. "org.xml.sax.SAXParseException: ..." from toString becomes "Error parsing xml:
            // ...".
            throw new RuntimeException(message.replace("org.xml.sax.SAXParseException", "Error parsing xml"), e);
        }
    }

}
