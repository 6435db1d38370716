package com.draterel.printer.link.impl;

/**
 * Represents a factory for creating StreamConnection objects
 */
public interface ConnectionFactory2 {
	/**
	 * Create a new StreamConnection object
	 */
	StreamConnection create();
}
