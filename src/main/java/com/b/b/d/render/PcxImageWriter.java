/*
 * Builds a PCX image from a dithered bitmap and wraps it in a text transfer block. writeImage
 * resizes the image and renders it through renderImage, which dithers the pixels and lets assemble
 * put a 128-byte header before the run-length-encoded rows. It then writes the preamble line, the
 * hex form, an eight-character .PCX name, the length, a checksum and the raw bytes, each ended by
 * CR LF. The whole block is built in memory and written to the target stream in one call.
 */
package com.b.b.d.render;

import com.b.b.image.encoder.DitherEncoder;
import com.b.b.image.encoder.EncodableImage;
import com.draterel.printer.image.encoder.HexEncoder;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.util.FileHelper;
import com.draterel.printer.util.FileNameParts;
import com.draterel.printer.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PcxImageWriter implements ImageWriter {
	/**
	 * Takes the base name that FileHelper parses out and appends .PCX, so any given extension is
	 * replaced.
	 */
	private static String getPcxFileName(String nameSpec) throws ProfileException {
		FileNameParts parts = FileHelper.parseFileName(nameSpec);
		return parts.getBaseName() + ".PCX";
	}
	
	/**
	 * One bit per pixel, rounded up to whole bytes; for example, a width of 9 gives 2.
	 */
	private static int bytesPerRow(int width) {
		return (width+7)/8;
	}
	

	@Override
	public void writeImage(String fileName, EncodableImage image, int width, int height, OutputStream outputStream) throws ProfileException, IOException {
		image.resize(width, height);
		byte[] data = renderImage(width, height, image);
		// The hex text and the raw bytes written later carry the same data.
		String data_as_hex_string = HexEncoder.encode(data).toUpperCase();
		final String name = StringUtils.truncateTo8(getPcxFileName(fileName));
		// The byte count in upper-case hex, left-padded with "0" to eight characters; for example,
		// 300 bytes gives 0000012C.
		final String length = StringUtils.padLeft(8, "0", Integer.toHexString(data.length).toUpperCase());
		final String checksum = HexEncoder.checksum(data).toUpperCase();
		
		final String preamble = "! CISDFCRC16";
		final byte[] terminator = "\r\n".getBytes();
		
		ByteArrayOutputStream str = new ByteArrayOutputStream();
		
		str.write(preamble.getBytes(), 0, preamble.length());
		str.write(terminator, 0, terminator.length);
		str.write(data_as_hex_string.getBytes(), 0, data_as_hex_string.length());
		str.write(terminator, 0, terminator.length);
		str.write(name.getBytes(), 0, name.length());
		str.write(terminator, 0, terminator.length);
		str.write(length.getBytes(), 0, length.length());
		str.write(terminator, 0, terminator.length);
		str.write(checksum.getBytes(), 0, checksum.length());
		str.write(terminator, 0, terminator.length);
		str.write(data, 0, data.length);
		str.write(terminator, 0, terminator.length);
		
		outputStream.write(str.toByteArray());
		str.close();
	}

	/**
	 * Low byte first; for example, 383 (0x017F) gives {0x7F, 0x01}.
	 */
	byte[] toLittleEndianShort(int data) {
		return new byte[]{(byte) (data & 0xFF), (byte) ((data >>> 8) & 0xFF)};
	}
	

	/**
	 * Layout in bytes: four id bytes, four zero bytes, xmax and ymax as width-1 and height-1, two
	 * resolution words, a 48-byte palette, a reserved byte, the plane count, the row length, the
	 * palette info and 58 filler bytes. That is 4+4+2+2+4+48+1+1+2+2+58 = 128.
	 */
	public byte[] buildHeader(int width, int height) throws IOException {
		byte[] header = new byte[] {
				10,	// file id
				5,	// version
				1,	// encoding
				1,	// bit depth
		}; // 0x00 - 0x03
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		os.write(header);
		
		os.write(new byte[] {0, 0, 0, 0}); // image dimensions
		os.write(toLittleEndianShort(width - 1)); // xmax
		os.write(toLittleEndianShort(height - 1)); // ymax
		os.write(new byte[] {
				(byte) 0xc8, 0, 	// image dpi
				(byte) 0xc8, 0		// image dpi
		});
		
		
		// 16 colour palette - unused
		for(int i=0; i<3*16; i++) {
			os.write(0);
		}
		os.write(0); // reserved
		os.write(1); // number of colour planes : 1
		
		int bytesPerRow = bytesPerRow(width);
		// bytes per line, padded to an even count
		os.write(toLittleEndianShort((char) (bytesPerRow + (char) (bytesPerRow % 2))));
		os.write(new byte[] {0, 0}); // palette info not used
		
		
		for(int i=0; i < 58; i++) { // filler to bring up to 0x80
			os.write(0);
		}
		
		return os.toByteArray();
	}


	public byte[] renderImage(int width, int height, EncodableImage image) throws IOException {
		// A width or height of zero or less falls back to the image's own size; this affects only
		// assemble, since DitherEncoder reads the image directly.
		if(width <= 0) width = image.getWidth();		
		if(height <= 0) height = image.getHeight();
		
		ByteArrayOutputStream str = new ByteArrayOutputStream();

		DitherEncoder.encode(image, str);
		byte[] data = this.assemble(width, height, str.toByteArray());
		str.close();
		
		return data;
	}
	
	
	public byte[] assemble(int width, int height, byte[] input_data) throws IOException {
		byte[] output;
		RunLengthEncoder rle_encoder;
		int bytes_d;

		bytes_d = bytesPerRow(width);
		rle_encoder = new RunLengthEncoder();
		// Rows are compressed in chunks of the unpadded row length, not the even-padded length
		// written into the header.
		byte[] encoded = rle_encoder.compress(input_data, bytes_d);
		
		byte[] header = buildHeader(width, height);
		
		ByteArrayOutputStream str = new ByteArrayOutputStream();
		str.write(header);
		str.write(encoded);
		
		output = str.toByteArray();
		
		return output;
	}
}
