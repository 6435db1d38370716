package com.draterel.printer.link;

/**
 * Marks a link that is the printer's status (JSON) channel.
 */
public interface StatusAwareConnection extends Connection {
}
