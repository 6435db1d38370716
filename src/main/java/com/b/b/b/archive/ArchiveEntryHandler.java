/*
 * Callback interface for ZipArchiveReader, which calls exactly one of these methods for each zip
 * entry, choosing by the entry's name; entries with unrecognised names go to onUnknownEntry along
 * with their name.
 */
package com.b.b.b.archive;

import java.io.InputStream;

/**
 * Receives the entries of an archive read by ZipArchiveReader.
 */
public interface ArchiveEntryHandler {
    void onSettings(InputStream settingsStream);
    void onAlerts(InputStream alertsStream);
    void onProfileSupplement(InputStream profileSupplementStream);
    void onFirmwareFile(InputStream firmwareFileStream);
    void onFirmwareFileName(InputStream firmwareFileNameStream);
    void onUnknownEntry(String entryName, InputStream entryStream);
}
