package com.draterel.api.common;

import com.draterel.printer.link.Connection;

/**
 * Gives the connection that named settings are read and written over.
 */
public interface CipherKey {
    /**
     * Implementers decide whether every call returns the same connection.
     */
    Connection getValue();
}
