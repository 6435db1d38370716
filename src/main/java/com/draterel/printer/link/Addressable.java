/*
 * Exposes the address of whatever implements it as one string.
 */
package com.draterel.printer.link;

public interface Addressable {
	String getAddress();
}
