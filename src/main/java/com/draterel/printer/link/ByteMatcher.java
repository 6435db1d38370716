package com.draterel.printer.link;

/**
 * Tells when the bytes read so far form a whole reply.
 */
public interface ByteMatcher {
	/**
	 * Called with every byte read so far, not only the newest chunk.
	 */
	boolean matches(byte[] soFar);
}
