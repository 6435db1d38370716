/*
 * Lists names for a device, selected by an int type code; the call can fail with
 * ConnectionException.
 */
package com.draterel.printer.error;

import com.draterel.printer.link.ConnectionException;

public interface NameQuery {

    String[] listNames(int type) throws ConnectionException;
}
