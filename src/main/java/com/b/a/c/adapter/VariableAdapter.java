/*
 * Sends variable and field data for stored label formats, reads files, and lists a format's fields
 * for one printer device through the VariablePort interface. The sending and reading methods
 * forward each call and turn a ConnectionException into a PrinterException built from getMessage.
 * The descriptor lookup instead copies device field descriptors into API entries and translates no
 * exceptions.
 */
package com.b.a.c.adapter;

import com.draterel.api.common.PrinterException;
import com.draterel.api.printer.VariableEntry;
import com.draterel.api.printer.VariablePort;
import com.draterel.printer.core.FieldDescriptor;
import com.draterel.printer.core.PrinterDevice;
import com.draterel.printer.link.ConnectionException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Pure delegation wrapper
public class VariableAdapter implements VariablePort {
    private PrinterDevice printer;

    public VariableAdapter(PrinterDevice printer) {
        this.printer = printer;
    }

    @Override
    public void sendVariables(String formatname, Map<Integer, String> fields) throws PrinterException {
        try {
            printer.sendVariables(formatname, fields);
        } catch (ConnectionException e) {
            throw new PrinterException(e.getMessage());
        }
    }

    @Override
    public void sendVariables(String formatname, Map<Integer, String> fields, String replaceSet) throws PrinterException, UnsupportedEncodingException {
        try {
            // Only ConnectionException is caught here, so any UnsupportedEncodingException from
            // the device call reaches the caller unchanged, as the signature declares.
            printer.sendVariables(formatname, fields, replaceSet);
        } catch (ConnectionException e) {
            throw new PrinterException(e.getMessage());
        }
    }

    @Override
    public void sendFields(String formatname, String[] fields) throws PrinterException {
        try {
            printer.sendFields(formatname, fields);
        } catch (ConnectionException e) {
            throw new PrinterException(e.getMessage());
        }
    }

    @Override
    public void sendFields(String formatname, String[] fields, String replaceSet) throws PrinterException, UnsupportedEncodingException {
        try {
            printer.sendFields(formatname, fields, replaceSet);
        } catch (ConnectionException e) {
            throw new PrinterException(e.getMessage());
        }
    }

    @Override
    public byte[] readFile(String toc) throws PrinterException {
        try {
            return printer.readFile(toc);
        } catch (ConnectionException e) {
            throw new PrinterException(e.getMessage());
        }
    }

    @Override
    public VariableEntry[] getFieldDescriptors(String formatName) {
        // The loop below needs a non-null array; an empty array yields an empty result.
        FieldDescriptor[] descriptors = printer.getFieldDescriptors(formatName);
        List<VariableEntry> entries = new ArrayList<>();
        for (FieldDescriptor fd : descriptors) {
            // Entries match descriptors one to one. For example, descriptors (1, NAME) and (2,
            // QTY) become two entries with the same numbers and names, in the same order.
            entries.add(new VariableEntry(fd.fieldNumber, fd.fieldName));
        }
        return entries.toArray(new VariableEntry[0]);
    }

}
