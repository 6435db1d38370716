package com.draterel.printer.link;

/**
 * A link made of a data channel and a status (JSON) channel.
 */
public interface DelegatingConnection extends Connection {
	Connection getDataChannel();

	/**
	 * This channel may stay closed when the printer has no status port.
	 */
	StatusAwareConnection getStatusChannel();
}
