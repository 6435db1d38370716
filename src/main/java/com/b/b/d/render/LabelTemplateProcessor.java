/*
 * Reads a stored format back from the printer, fills its numbered field placeholders from a map,
 * and writes the result as one command. setFormatFields first stores each image as a numbered
 * graphic file and puts that file name into the variables under the image's key, so setVariables
 * can resolve image references. setVariables removes the ^DF header, replaces ^XG^FN image
 * references, then rewrites every remaining ^FN into ^FD data.
 */
package com.b.b.d.render;

import com.draterel.printer.util.PrinterCodec;
import com.draterel.printer.core.ConfigurablePrinter;
import com.draterel.printer.core.FormatFields;
import com.draterel.printer.error.ProfileException;
import com.b.b.image.Picture;
import com.draterel.printer.link.ConnectionException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Sends formats to the printer
 */
public class LabelTemplateProcessor implements FormatFields {

	/**
	 * Holds the printer, used both to read the stored format and to get the connection for
	 * writing.
	 */
	private ConfigurablePrinter connectionFactory;

	/**
	 * Creates a new LabelTemplateProcessor.
	 * 
	 * @param connection
	 *            the printer on which the format should be created
	 */
	public LabelTemplateProcessor(ConfigurablePrinter connection) {
		this.connectionFactory = connection;
	}

	/**
	 * The number starts three characters after offset, past "^FN", and ends at the next caret or
	 * quote, whichever comes first. A quoteAt of -1 means no quote. Example: "^FN12^FS" with
	 * offset 0 and caretAt 5 gives 12.
	 */
	private int parseIndex(String template, int offset, int caretAt, int quoteAt) {

		if (quoteAt != -1) {
			// stop at whichever of the next caret or quote comes first
			String index = "";
			if (caretAt >= quoteAt) {
				index = template.substring(offset + 3, quoteAt);
			} else {
				index = template.substring(offset + 3, caretAt);
			}
			return Integer.parseInt(index);
		}

		String extracted = template.substring(offset + 3, caretAt);
		return Integer.parseInt(extracted);
	}

	@Override
	public void setFormatFields(String formatName, Map<Integer, Picture> images,
			Map<Integer, String> variables) throws ConnectionException {
		setFormatFields(formatName, images, variables, System.getProperty("file.encoding"));

	}

	@Override
	public void setFormatFields(String formatName, Map<Integer, Picture> images,
			Map<Integer, String> variables, String codePage) throws ConnectionException {
		ZplGfaSender gfaSender = new ZplGfaSender(connectionFactory.getConnection());
		int count = 1;
		for (Integer key : images.keySet()) {
			try {
				// Files are named R:SDK01.GRF, R:SDK02.GRF and so on, in the map's iteration
				// order.
				String imageName = "R:SDK" + (String.format("%02d", count++)) + ".GRF";
				gfaSender.drawGraphic(imageName, images.get(key), images.get(key).getWidth(),
						images.get(key).getHeight());
				// This adds entries to the caller's variables map.
				variables.put(key, imageName);
			} catch (ProfileException e) {
				e.printStackTrace();
			}
		}
		setVariables(formatName, variables, codePage);

	}

	@Override
	public void setVariables(String formatName, Map<Integer, String> variables)
			throws ConnectionException {
		setVariables(formatName, variables, System.getProperty("file.encoding"));
	}

	@Override
	public void setVariables(String formatName, Map<Integer, String> variables, String codePage)
			throws ConnectionException {

		try {

			// Takes the text between the first colon and the last dot, so "E:LABEL.ZPL" gives
			// "LABEL". A name without a dot after the colon throws
			// StringIndexOutOfBoundsException.
			String name = formatName.substring(formatName.indexOf(":") + 1, formatName.lastIndexOf("."));
			String formatString = new String(connectionFactory.readFile(formatName));
			String decodedFormat = PrinterCodec.decodeAll( formatString )
					.replace("^DF" + name + ",", "")
					.replace("^DF" + formatName + "^FS", "");
			
			// replace the field numbers of ^XG^FN image references with their values
			int imgIndex = 0;
			while ((imgIndex = decodedFormat.indexOf("^XG^FN", ++imgIndex)) != -1) {
				int comma = decodedFormat.indexOf(",", imgIndex);
				int quote = decodedFormat.indexOf("\"", imgIndex);

				int index = -1;
				if(quote != -1){
					if(comma >= quote){
						comma = quote;
					}
					// Skips the six characters of "^XG^FN" and stops at the first comma or opening
					// quote, so "^XG^FN3,1,1" gives 3.
					index = Integer.parseInt(decodedFormat.substring(imgIndex + 6, comma));
					int endQuote = decodedFormat.indexOf("\"",quote + 1);
					String substring = decodedFormat.substring(quote,endQuote + 1);
					// Every copy of the quoted text, quotes included, is removed.
					decodedFormat = decodedFormat.replace(substring, "");
				}else{
					index = Integer.parseInt(decodedFormat.substring(imgIndex + 6, comma));
				}
				// The lookahead keeps ^FN1 from matching inside ^FN12. The value is a replacement
				// string, so any $ or backslash in it is treated specially.
				decodedFormat = decodedFormat.replaceFirst("\\^FN" + index + "(?!\\d)", variables.get(index));
			}

			int offset = 0;

			// turn the remaining ^FN fields into ^FD field data
			while ((offset = decodedFormat.indexOf("^FN")) != -1) {

				int caretAt = decodedFormat.indexOf("^", offset + 1);

				int quoteAt = decodedFormat.indexOf("\"", offset + 1);

				// When ^FD follows directly, that segment takes the place of ^FN and its number.
				// For example "^FN1^FDabc^FS" becomes "^FDabc^FS". Each pass removes one ^FN, so
				// the loop ends.
				if (decodedFormat.startsWith("^FD", caretAt)) {

					int end = decodedFormat.indexOf("^", caretAt + 1);

					String omitted = decodedFormat.substring(caretAt, end);

					decodedFormat = decodedFormat.substring(0, caretAt) + decodedFormat.substring(end);

					decodedFormat = decodedFormat.substring(0, offset) + omitted + decodedFormat.substring(caretAt);

				} else {

					// "^FN2^FS" becomes "^FD" plus the value for key 2, then "^FS". A missing key
					// is written as the text null.
					String text = "^FD" + variables.get( parseIndex(decodedFormat, offset, caretAt, quoteAt) );
					decodedFormat = decodedFormat.substring(0, offset) + text + decodedFormat.substring(caretAt);

				}

			}

			// With an unsupported code page the error is printed and nothing is written.
			connectionFactory.getConnection().write(
					PrinterCodec.encodeAll( decodedFormat ).getBytes(codePage));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
