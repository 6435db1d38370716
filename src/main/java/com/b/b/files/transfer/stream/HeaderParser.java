/*
 * Reads a CISDF header from the start of a stream and then serves exactly the body length it
 * declares. After the magic line come four lines: first checksum, alias, body length in hex and
 * second checksum. These become a FileMetadata whose file type is derived from the alias, and
 * read() counts down the length.
 */
package com.b.b.files.transfer.stream;

import com.draterel.printer.error.ProfileException;
import com.draterel.printer.util.FileHelper;
import com.draterel.printer.util.FileMetadata;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class HeaderParser
        extends SummarizingStream {
    /**
     * Pushback lets readLine return a byte that follows a lone CR or LF, so it stays in the next
     * line or the body.
     */
    private PushbackInputStream input;
    private FileMetadata header;
    private long remaining;

    public HeaderParser(InputStream input)
            throws IOException {
        if (input == null) {
            throw new IOException("Missing CISDF Header : input stream is null");
        }
        this.input = new PushbackInputStream(input);

        checkMagic();

        String checksum1 = readLine();
        String alias = readLine();
        // The length is hexadecimal, so "0000012C" means 300 body bytes; a non-hex line throws
        // NumberFormatException.
        int length = Integer.parseInt(readLine(), 16);
        String checksum2 = readLine();

        this.header = new FileMetadata(length, checksum1, checksum2, alias);
        this.header.setFileType(parseEncoding(alias));
        this.header.setTransferType(DataType.CISDF);

        this.remaining = length;
    }

    /**
     * A ProfileException from parsing or lookup yields UNSUPPORTED instead of failing the header.
     */
    private FileType parseEncoding(String alias) {
        FileType fileType = FileType.UNSUPPORTED;
        try {
            fileType = FileType.fromCode(FileHelper.parseFileName(alias).getTypeCode());
        } catch (ProfileException localProfileException) {
            fileType = FileType.UNSUPPORTED;
        }
        return fileType;
    }

    private boolean isNewline(int ch) {
        return (ch == 10) || (ch == 13);
    }

    private void checkMagic()
            throws IOException {
        String magic;
        for (magic = readLine(); magic.isEmpty(); magic = readLine()) {}
        if ((!magic.startsWith("! CISDFCRC16")) && (!magic.startsWith("! CISDFRCRC16"))) {
            throw new IOException("Invalid CISDF Header : \"" + magic + "\" does not start with \"! CISDFCRC16\" or \"! CISDFRCRC16\".");
        }
    }

    /**
     * Leading whitespace, including blank lines, is skipped, and the line ends at CR or LF. One
     * more newline byte is consumed so CRLF counts as a single terminator. An empty line throws.
     */
    private String readLine()
            throws IOException {
        StringBuilder line = new StringBuilder();

        int ch = this.input.read();

        while ((ch != -1) && (Character.isWhitespace(ch))) {
            ch = this.input.read();
        }
        while ((ch != -1) && (!isNewline(ch))) {
            line.append((char) ch);
            ch = this.input.read();
        }
        int endOfLine = this.input.read();
        if (!isNewline(endOfLine)) {
            this.input.unread(endOfLine);
        }
        if (line.length() == 0) {
            throw new IOException("Invalid CISDF Header");
        }
        return line.toString().trim();
    }

    @Override
    public FileMetadata describe() {
        return this.header;
    }

    @Override
    public int read()
            throws IOException {
        int ch;
        // Past the declared length, -1 is returned even if the source has more bytes; a source
        // that ends sooner throws.
        if (this.remaining > 0L) {
            ch = this.input.read();
            if (ch < 0) {
                throw new IOException("Expected more data");
            }
            this.remaining -= 1L;
        } else {
            ch = -1;
        }
        return ch;
    }
}
