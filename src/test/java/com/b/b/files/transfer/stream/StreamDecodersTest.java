/*
 * Tests TypedStream, which wraps raw reply bytes and, according to its DataType, gives only the
 * file content when read. Afterwards describe() returns the file's FileMetadata. Inputs and
 * outputs go through ISO-8859-1, so each char is exactly one byte in both directions.
 */
package com.b.b.files.transfer.stream;

import static org.junit.Assert.assertEquals;

import com.draterel.printer.util.FileMetadata;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class StreamDecodersTest {

    private static TypedStream decode(String wire, DataType type) throws IOException {
        return new TypedStream(new ByteArrayInputStream(wire.getBytes("ISO-8859-1")), type);
    }

    @Test
    public void multipartReplyGivesTheFileBetweenItsBoundaries() throws IOException {
        TypedStream in = decode("--abc123\r\nContent-Disposition: attachment; filename=\"E:LOGO.GRF\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\nDATA\r\n--abc123--\r\n", DataType.MPF);
        // Only the bytes between the blank line after the headers and the "\r\n" before the
        // closing boundary come out.
        assertEquals("DATA", IOUtils.toString(in, "ISO-8859-1"));
        FileMetadata meta = in.describe();
        // describe() is called after the content has been read to the end. The size 4 is the
        // length of DATA, and the GRF type follows the .GRF in the filename.
        assertEquals(4, meta.getSize());
        assertEquals(FileType.PRINTER_GRF, meta.getFileType());
        assertEquals(DataType.MPF, meta.getTransferType());
    }

    @Test
    public void multipartBoundaryMayHoldHyphens() throws IOException {
        // The boundary line starts with six hyphens: two for the delimiter and four that belong to
        // the boundary itself. The decoder must keep the boundary's own hyphens to find the
        // closing line.
        TypedStream in = decode("------WebKitFormBoundary7MA4YWxk\r\nContent-Disposition: form-data; name=\"file\"; "
                + "filename=\"E:LOGO.GRF\"\r\n\r\nDATA\r\n------WebKitFormBoundary7MA4YWxk--\r\n", DataType.MPF);
        assertEquals("DATA", IOUtils.toString(in, "ISO-8859-1"));
    }

    @Test
    public void base64ObjectInCdataLosesItsObjectHeader() throws IOException {
        byte[] object = new byte[20];
        // A 20-byte object whose first 16 bytes are zero and whose last four are "DATA". The 20 in
        // the ~DZ command equals this length, and the decoded stream drops the 16-byte header.
        System.arraycopy("DATA".getBytes(), 0, object, 16, 4);
        String xml = "<?xml version='1.0'?>\r\n<ZEBRA-ELTRON-PERSONALITY><OBJECT-DATA><![CDATA[~DZE:LOGO.GRF,20,:B64:"
                + Base64.getEncoder().encodeToString(object) + ":1a2b]]></OBJECT-DATA></ZEBRA-ELTRON-PERSONALITY>";
        assertEquals("DATA", IOUtils.toString(decode(xml, DataType.HZO), "ISO-8859-1"));
    }

    @Test
    public void cisdfHeaderGivesLengthAndName() throws IOException {
        // The header lines are a marker, a checksum, the alias, the length 00000004 and one more
        // line. Exactly four bytes follow as content, so "trailing" is not returned.
        TypedStream in = decode("! CISDFCRC16\r\nABCD\r\nLOGO.GRF\r\n00000004\r\n1234\r\nDATAtrailing", DataType.CISDF);
        assertEquals("DATA", IOUtils.toString(in, "ISO-8859-1"));
        assertEquals("LOGO.GRF", in.describe().getAlias());
        assertEquals("ABCD", in.describe().getChecksum1());
        assertEquals(FileType.PRINTER_GRF, in.describe().getFileType());
    }

    @Test(expected = IOException.class)
    public void multipartWithoutClosingBoundaryIsMalformed() throws IOException {
        // No closing boundary arrives before end of input, so reading fails with IOException
        // instead of returning the rest.
        IOUtils.toString(decode("--abc\r\nfilename=\"E:X.GRF\"\r\n\r\nDATA and no end of it", DataType.MPF), "ISO-8859-1");
    }
}
