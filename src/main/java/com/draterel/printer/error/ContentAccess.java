/*
 * Reads everything, reads one named file, or clears the content; any of these can fail with
 * ConnectionException.
 */
package com.draterel.printer.error;

import com.draterel.printer.link.ConnectionException;

public interface ContentAccess {

    byte[] readAll() throws ConnectionException;

    byte[] readFile(String name) throws ConnectionException;

    void clear() throws ConnectionException;
}
