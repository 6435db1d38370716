/*
 * Loads a label template's text from a local file or else from a printer, and derives a checksum
 * and field descriptors from it. load must run before the public fields are read. After a
 * successful load, loaded is true when the text came from the file and false when it came from the
 * printer.
 */
package com.b.b.d.render;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.impl.ConnectionFactory;
import com.draterel.printer.core.FieldDescriptor;
import com.draterel.printer.core.PrinterDevice;
import com.draterel.printer.core.PrinterFactory;
import com.draterel.printer.util.FileUtils;

public class TemplateHolder {
    public String templateText;
    public String templateChecksum;
    public FieldDescriptor[] fields;
    public boolean loaded;

    public TemplateHolder() {
        this.loaded = false;
    }

    private FieldDescriptor[] getTemplateFields() {
        return TemplateParser.parseFields(this.templateText);
    }

    // Reads the template from a local file, falling back to the printer when the file is missing or empty.
    private void loadTemplate(String printerAddress, String templateFileName) {
        // The flag is set before reading so that a printer fetch can clear it.
        this.loaded = true;
        this.templateText = FileUtils.readText(templateFileName);
        if (this.templateText.equals("")) {
            this.loadTemplateFromPrinter(printerAddress, templateFileName);
        }

        if (this.templateText.equals("")) {
            throw new RuntimeException("Template file (" + templateFileName + ") does not exist or is empty.");
        }
    }

    private void loadTemplateFromPrinter(String printerAddress, String templateFileName) {
        // With a null address nothing is fetched, so the text stays empty and loadTemplate throws.
        if (printerAddress != null) {
            Connection connection = null;

            try {
                connection = ConnectionFactory.create(printerAddress);
                connection.open();
                PrinterDevice printer = PrinterFactory.create(connection);
                // The bytes are decoded with the platform default charset. Any failure is rethrown
                // as a RuntimeException carrying only the message, after finally disconnects the
                // connection.
                this.templateText = new String(printer.readFile(templateFileName));
                this.loaded = false;
            } catch (Exception e) {
                throw new RuntimeException(e.getLocalizedMessage());
            } finally {
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (ConnectionException e) {
                    }
                }

            }
        }

    }

    public void load(String printerAddress, String templateFileName) {
        this.loadTemplate(printerAddress, templateFileName);
        // Both the checksum and the fields are computed from the text just loaded.
        this.templateChecksum = TemplateParser.checksum(this.templateText);
        this.fields = this.getTemplateFields();
    }
}
