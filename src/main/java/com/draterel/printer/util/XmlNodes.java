/*
 * Static helpers over the JDK DOM parser. parseNode parses a whole stream and returns the first
 * element with the given tag, and throws ProfileException when there is none. getNodeTextOr reads
 * a node's text and falls back when the node or its text is null.
 */
package com.draterel.printer.util;

import com.draterel.printer.error.ProfileException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class XmlNodes {
	/**
	 * The private constructor stops instances; every member is static.
	 */
	private XmlNodes() {
	}

	/**
	 * The first element named tag in the XML, or a ProfileException naming the file.
	 */
	public static Node parseNode(InputStream xml, String tag, String fileName)
			throws ProfileException, IOException, ParserConfigurationException, SAXException {
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
				.getElementsByTagName(tag);
		// The stream parsed, but no element carries the tag, so the error names the file instead
		// of returning null.
		if (nodes.getLength() == 0) {
			throw new ProfileException("File not found: " + fileName);
		}
		return nodes.item(0);
	}

	public static String getNodeTextOr(Node node, String fallback) {
		String text = node == null ? null : node.getTextContent();
		// An empty element has the empty string as its text content, not null, so the result is ""
		// and not the fallback.
		return text == null ? fallback : text;
	}
}
