/*
 * Plain holder pairing a name and a content type with an InputStream, stored as given.
 */
package com.draterel.printer.link.impl;

import java.io.InputStream;

public class Payload {
	public String name;
	public String contentType;
	public InputStream stream;

	public Payload(String name, String contentType, InputStream stream) {
		this.name = name;
		this.contentType = contentType;
		this.stream = stream;
	}
}
