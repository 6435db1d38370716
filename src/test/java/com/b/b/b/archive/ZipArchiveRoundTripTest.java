/*
 * Round-trip tests for ZipArchiveWriter and ZipArchiveReader over in-memory bytes. The writer is
 * opened on an output stream, receives entries through typed write calls, and is finished. The
 * reader then passes each entry's stream to the matching ArchiveEntryHandler callback. The second
 * test gives the writer a stream made of two parts and reads the raw zip back with ZipInputStream
 * to show the whole content was stored.
 */
package com.b.b.b.archive;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class ZipArchiveRoundTripTest {

    /**
     * Every input here is ASCII, so the default charset of getBytes gives the same bytes as the
     * UTF-8 the reader decodes with.
     */
    private static InputStream text(String s) {
        return new ByteArrayInputStream(s.getBytes());
    }

    @Test
    public void everyEntryComesBackToItsOwnCallback() throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipArchiveWriter writer = new ZipArchiveWriter();
        writer.open(zip);
        writer.writeSettings(text("{\"a\":\"1\"}"));
        writer.writeAlerts(text("[]"));
        writer.writeProfileSupplement(text("^XA^XZ"));
        writer.writeFirmware("V1.ZPL", text("! PROGRAM"));
        // Each file entry is keyed by its printer file name, and the reader returns that name
        // through onUnknownEntry.
        Map<String, InputStream> files = new LinkedHashMap<>();
        files.put("E:LOGO.GRF", text("grf"));
        writer.writeEntries(files);
        writer.finish();

        final StringBuilder seen = new StringBuilder();
        // Each callback reads its stream to the end and appends "name=content;", so one string
        // records both the order and the content. The IOException is rethrown unchecked because
        // the callbacks do not declare it.
        new ZipArchiveReader().read(new ByteArrayInputStream(zip.toByteArray()), new ArchiveEntryHandler() {
            private void add(String what, InputStream in) {
                try {
                    seen.append(what).append('=').append(IOUtils.toString(in, "UTF-8")).append(';');
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            public void onSettings(InputStream in) { add("settings", in); }
            public void onAlerts(InputStream in) { add("alerts", in); }
            public void onProfileSupplement(InputStream in) { add("supplement", in); }
            public void onFirmwareFile(InputStream in) { add("firmware", in); }
            public void onFirmwareFileName(InputStream in) { add("firmwareName", in); }
            public void onUnknownEntry(String name, InputStream in) { add(name, in); }
        });
        // firmwareName comes before firmware, although writeFirmware took the name and the data in
        // one call. The writer stores the name as its own entry ahead of the data.
        assertEquals("settings={\"a\":\"1\"};alerts=[];supplement=^XA^XZ;firmwareName=V1.ZPL;"
                + "firmware=! PROGRAM;E:LOGO.GRF=grf;", seen.toString());
    }

    @Test
    public void entryFromAStreamThatPausesIsWrittenWhole() throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipArchiveWriter writer = new ZipArchiveWriter();
        writer.open(zip);
        // SequenceInputStream's array read returns bytes from the current part only, so one read
        // yields just "{\"a\":". The entry comes out whole only if the writer keeps reading until
        // end of stream.
        writer.writeSettings(new SequenceInputStream(text("{\"a\":"), text("\"1\"}")));
        writer.finish();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
        // The settings entry is the only one here; getNextEntry moves the stream to the start of
        // its data.
        in.getNextEntry();
        assertEquals("{\"a\":\"1\"}", IOUtils.toString(in, "UTF-8"));
    }
}
