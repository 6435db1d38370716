/*
 * Builds a readable data stream from a ~DY download. The constructor parses the header with
 * DyHeaderStream, maps its format to a FileType and its type code to a DownloadFormat, and wraps
 * the header stream in a decoder chosen by the detected encoding. For GRF and PNG printer file
 * types the decoded stream is wrapped again, converting between GRF and PNG when the download
 * format and file type differ.
 */
package com.b.b.files.transfer.stream;

import com.draterel.printer.util.Compression;
import com.draterel.printer.util.GzipInputStream;

import java.io.IOException;
import java.io.InputStream;

public class DyReader extends ChecksumStream {
    DownloadFormat format;

    /**
     * Only type codes A, B and P are accepted; fromCode compares case-insensitively and throws for
     * any other code.
     */
    enum DownloadFormat {
        UNCOMPRESSED("A"),
        BINARY("B"),
        PNG("P");

        private String code;

        DownloadFormat(final String code) {
            this.code = code;
        }

        public static DownloadFormat fromCode(String srcCode)
                throws IOException {
            for (DownloadFormat value : DownloadFormat.values()) {
                if (value.code.equalsIgnoreCase(srcCode)) {
                    return value;
                }
            }
            throw new IOException("Invalid ~DY Header  --  Missing Format Downloaded In Data Field parameter");
        }
    }

    public DyReader(InputStream input)
            throws IOException {
        if (input == null) {
            throw new IOException("input stream is null");
        }
        DyHeaderStream dyInput = new DyHeaderStream(input);
        this.fileType = FileType.fromCode("~DY_" + dyInput.getFormat());
        this.format = DownloadFormat.fromCode(dyInput.getTypeCode());


        InputStream source = openStream(dyInput);
        this.source = source;
        if (isGraphicsPrinter()) {
            // Padding and length are read only for these types; getDataLength throws when the
            // length field is empty or invalid.
            this.source = wrapPrinterStream(source, dyInput.getPadding(), dyInput.getDataLength());
        }
        this.name = dyInput.getName();
    }

    /**
     * MIME bodies pass through TerminatorStream, which ends the data at the first ':', and Z64
     * adds a GzipInputStream on top. RAW_BINARY matches no branch, so the header stream itself is
     * returned.
     */
    private InputStream openStream(DyHeaderStream dis)
            throws IOException {
        InputStream st = dis;
        if (dis.getEncoding() == DataFormat.MIME_UNCOMPRESSED) {
            st = new Compression.CompressedStream(new TerminatorStream(dis), 0);
        } else if (dis.getEncoding() == DataFormat.MIME_COMPRESSED) {
            st = new GzipInputStream(new Compression.CompressedStream(new TerminatorStream(dis), 0));
        } else if (dis.getEncoding() == DataFormat.ASCII_HEX) {
            int padding = dis.getPadding();
            // HexInputStream allocates an int array twice the padding, so a larger value would
            // overflow that size.
            if (padding > Integer.MAX_VALUE / 2) {
                throw new IOException("Invalid ~DY Header");
            }
            st = new HexInputStream(dis, padding);
        }
        return st;
    }

    private InputStream wrapPrinterStream(InputStream input, int padding, int size)
            throws IOException {
        PeekStream peek = new PeekStream(input, padding, size);
        if (isUncompressedPng()) {
            return new GrfToPngStream(peek);
        }
        if (isPngForGrf()) {
            return new PngToGrfStream(peek);
        }
        return peek;
    }

    private boolean isUncompressedPng() {
        return (this.format == DownloadFormat.UNCOMPRESSED) && (this.fileType == FileType.PRINTER_PNG);
    }

    private boolean isPngForGrf() {
        return (this.format == DownloadFormat.PNG) && (this.fileType == FileType.PRINTER_GRF);
    }

    private boolean isGraphicsPrinter() {
        return (this.fileType == FileType.PRINTER_GRF) || (this.fileType == FileType.PRINTER_PNG);
    }

    @Override
    protected DataType getDataType() {
        return DataType.DY;
    }
}
