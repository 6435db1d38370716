/*
 * Reads a zip archive from a stream and sends each entry to an ArchiveEntryHandler, matching the
 * entry name exactly. Five fixed names each map to their own callback, and every other name goes
 * to onUnknownEntry.
 */
package com.b.b.b.archive;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The goal of this class is to provide a simplified API for reading zip archives.
 */
public class ZipArchiveReader {
    public ZipArchiveReader() {}

    public void read(InputStream is, ArchiveEntryHandler handler) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(is);
        ZipInputStream zin = new ZipInputStream(bis);
        ZipEntry entry;

        // Each callback receives the ZipInputStream itself, which yields only the current entry's
        // data, so a handler must finish reading before it returns; the next getNextEntry call
        // skips whatever remains unread.
        while ((entry = zin.getNextEntry()) != null) {
            String entryName = entry.getName();
            if (entryName.equals("settings.json")) {
                handler.onSettings(zin);
            } else if (entryName.equals("alerts.json")) {
                handler.onAlerts(zin);
            } else if (entryName.equals("profileSupplement.txt")) {
                handler.onProfileSupplement(zin);
            } else if (entryName.equals("firmwareFile.txt")) {
                handler.onFirmwareFile(zin);
            } else if (entryName.equals("firmwareFileUserSpecifiedName.txt")) {
                handler.onFirmwareFileName(zin);
            } else {
                handler.onUnknownEntry(entryName, zin);
            }
        }

        // Closing zin also closes bis and the caller's stream beneath it, so the caller cannot use
        // that stream afterwards.
        zin.close();
        bis.close();
    }
}
