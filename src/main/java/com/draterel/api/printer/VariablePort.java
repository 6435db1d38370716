/*
 * Fills a stored format's fields, given as a map keyed by number or as an array, optionally in a
 * named charset; also reads stored files and lists a format's numbered fields.
 */
package com.draterel.api.printer;

import com.draterel.api.common.PrinterException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Fill a stored format's fields, read a stored file.
 */
public interface VariablePort {
    void sendVariables(String format, Map<Integer, String> fields) throws PrinterException;

    /**
     * The encoding overloads also throw UnsupportedEncodingException when the charset name is not
     * supported.
     */
    void sendVariables(String format, Map<Integer, String> fields, String encoding) throws PrinterException, UnsupportedEncodingException;

    void sendFields(String format, String[] fields) throws PrinterException;

    void sendFields(String format, String[] fields, String encoding) throws PrinterException, UnsupportedEncodingException;

    byte[] readFile(String name) throws PrinterException;

    VariableEntry[] getFieldDescriptors(String format);
}
