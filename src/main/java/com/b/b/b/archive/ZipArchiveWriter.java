/*
 * Writes a zip archive whose entries carry the fixed names that ZipArchiveReader recognises, and
 * can also write entries with arbitrary names. open must be called first to wrap the target
 * stream. Each write method then adds one or two entries through writeEntry, and finish ends the
 * archive and closes the target.
 */
package com.b.b.b.archive;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The goal of this class is to provide a simplified API for writing zip archives.
 */
public class ZipArchiveWriter {
    /**
     * Both fields stay null until open is called, so any write or finish before that fails with a
     * NullPointerException.
     */
    private ZipOutputStream zipOut = null;
    private OutputStream out = null;

    /**
     * The entry ends when a read reports the end of the stream, so everything the stream delivers
     * is copied.
     */
    private void writeEntry(String name, InputStream in) throws IOException {
        zipOut.putNextEntry(new ZipEntry(name));
        byte[] buffer = new byte[16384];
        int readBytes;
        while ((readBytes = in.read(buffer)) != -1) {
            zipOut.write(buffer, 0, readBytes);
        }
        zipOut.closeEntry();
    }

    /**
     * Closing zipOut writes the archive's central directory; the input streams passed to the write
     * methods are never closed by this class.
     */
    public void finish() throws IOException {
        zipOut.close();
        out.close();
    }

    public void writeSettings(InputStream settingsStream) throws IOException {
        writeEntry("settings.json", settingsStream);
    }

    /**
     * The target is wrapped in a buffer so that the many small writes of the zip data are batched.
     */
    public void open(OutputStream out) {
        this.out = new BufferedOutputStream(out);
        zipOut = new ZipOutputStream(this.out);
    }

    public void writeFirmware(String firmwareFileUserSpecifiedName, InputStream firmwareStream) throws IOException {
        // The user-specified name is stored as its own entry, encoded with the platform default
        // charset, and is written just before the firmware data entry.
        writeEntry("firmwareFileUserSpecifiedName.txt", new ByteArrayInputStream(firmwareFileUserSpecifiedName.getBytes()));
        writeEntry("firmwareFile.txt", firmwareStream);
    }

    /**
     * Entries appear in the map's iteration order, and a duplicate name across calls would make
     * the ZipOutputStream throw.
     */
    public void writeEntries(Map<String, InputStream> entries) throws IOException {
        for (String entryName : entries.keySet()) {
            writeEntry(entryName, entries.get(entryName));
        }
    }

    public void writeAlerts(InputStream alertsStream) throws IOException {
        writeEntry("alerts.json", alertsStream);
    }

    public void writeProfileSupplement(InputStream profileSupplement) throws IOException {
        writeEntry("profileSupplement.txt", profileSupplement);
    }
}
