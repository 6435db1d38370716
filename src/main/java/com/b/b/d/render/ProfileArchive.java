/*
 * Reads and rewrites profile zip archives. settings.json is read as a flat string map, and
 * alerts.json is converted to and from LabelJob lists through Jackson. writeProfile rebuilds an
 * archive entry by entry and lets a SupplementSource replace or drop chosen entries: the wildcard
 * filter drops matching entries, and the alert supplier replaces alerts.json. removeNonPermanentIp
 * strips per-interface address settings before settings reach a printer.
 */
package com.b.b.d.render;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.draterel.printer.core.LabelJob;
import com.draterel.printer.model.SettingNotFoundException;
import com.draterel.printer.util.FileUtils;
import com.draterel.printer.util.JsonMappers;
import com.draterel.printer.util.StringUtils;
import com.draterel.printer.util.ZipArchive;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.SneakyThrows;

import org.apache.commons.io.FilenameUtils;

public class ProfileArchive {
    /**
     * These are the entry names inside a profile archive. The methods below spell the names out as
     * literals, so changing a constant alone does not change what they read or match.
     */
    public static final String ALERTS_FILE_NAME = "alerts.json";
    public static final String SETTINGS_FILE_NAME = "settings.json";
    public static final String PROFILE_SUPPLEMENT_FILE_NAME = "profileSupplement.txt";
    public static final String FIRMWARE_FILE_NAME = "firmwareFile.txt";
    public static final String FIRMWARE_USER_NAME_FILE_NAME = "firmwareFileUserSpecifiedName.txt";

    @SneakyThrows
    public static String toJson(List<LabelJob> alerts) {
        String json;
        try {
            json = JsonMappers.mapper().enable(SerializationFeature.INDENT_OUTPUT).writeValueAsString(alerts);
        } catch (JsonProcessingException e) {
            // The checked Jackson error is rethrown as SettingNotFoundException, which
            // @SneakyThrows lets escape without being declared.
            throw new SettingNotFoundException(e.getLocalizedMessage());
        }

        return json;
    }

    public static Map<String, String> loadSettings(String fileName) throws IOException {
        ZipArchive printerProfile = new ZipArchive(fileName);
        String profileString = printerProfile.readEntryText("settings.json");
        return StringUtils.parseJsonMap(profileString);
    }

    // Rewrites the archive, taking the entries the source accepts from the source instead of the old archive.
    public static void writeProfile(String fileName, ProfileArchive.SupplementSource source) throws IOException {
        // The original is copied to a temp file and then deleted, so the rewrite reads from the
        // copy while writing a fresh archive at the original path. If writing fails, the copy is
        // kept and its path appears in the exception message.
        byte[] contents = null;

        contents = FileUtils.readBytes(fileName);
        File temp = File.createTempFile("proftmp", null);
        FileOutputStream temp2 = new FileOutputStream(temp.getAbsolutePath());
        temp2.write(contents);
        temp2.close();
        (new File(fileName)).delete();
        String zipfileName = temp.getAbsolutePath();
        byte[] buf = new byte[0];

        try {
            FileOutputStream fos = new FileOutputStream(fileName);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
            ZipArchive from = new ZipArchive(zipfileName);
            List<String> files = from.listEntries();

            // Only entries already in the old archive are visited, so a source can replace or drop
            // an entry but never add one. For example, an archive without alerts.json still has
            // none after writeProfileWithAlerts.
            for (String file : files) {
                if (source.accepts(file)) {
                    buf = source.getContent();
                } else {
                    buf = from.readEntry(file);
                }

                // A null or empty buffer omits the entry. Because WildcardFileFilter always
                // returns null, every entry it matches is removed.
                if (buf != null && buf.length > 0) {
                    ZipEntry ze = new ZipEntry(file);
                    zos.putNextEntry(ze);
                    zos.write(buf);
                    zos.closeEntry();
                }
            }

            zos.close();
            temp.delete();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException("Profile archive rewrite failed; original contents kept in " + zipfileName, e);
        }

    }

    public static void writeProfileFromFilter(String fileName, String wildcardPattern) throws IOException {
        writeProfile(fileName, new ProfileArchive.WildcardFileFilter(wildcardPattern));
    }

    public static void writeProfileWithAlerts(String fileName, List<LabelJob> alerts) throws IOException {
        writeProfile(fileName, new ProfileArchive.AlertListSupplier(alerts));
    }

    /**
     * Mutates the given map, which must therefore be modifiable. An address survives only in
     * ARCHIVE mode when its protocol is permanent, compared case-insensitively, and CLONE removes
     * every listed address. Example: in ARCHIVE mode, wlan.ip.protocol PERMANENT keeps the
     * wireless keys, while internal_wired.ip.protocol dhcp removes internal_wired.ip.addr.
     */
    public static void removeNonPermanentIp(Map<String, String> settings, ProfileMode mode) {
        String ipAddress = ( settings.get("internal_wired.ip.protocol"));
        boolean ipPermanentSetting = mode == ProfileMode.ARCHIVE && ipAddress != null && ipAddress.equalsIgnoreCase("permanent");
        if (!ipPermanentSetting) {
            settings.remove("internal_wired.ip.addr");
        }

        ipAddress = ( settings.get("wlan.ip.protocol"));
        ipPermanentSetting = mode == ProfileMode.ARCHIVE && ipAddress != null && ipAddress.equalsIgnoreCase("permanent");
        // The wireless interface owns two keys, the generic ip.addr and wlan.ip.addr, and both are
        // removed together.
        if (!ipPermanentSetting) {
            settings.remove("ip.addr");
            settings.remove("wlan.ip.addr");
        }

        ipAddress = ( settings.get("external_wired.ip.protocol"));
        ipPermanentSetting = mode == ProfileMode.ARCHIVE && ipAddress != null && ipAddress.equalsIgnoreCase("permanent");
        if (!ipPermanentSetting) {
            settings.remove("external_wired.ip.addr");
        }

    }

    public static List<LabelJob> loadAlerts(String fileName) throws IOException {
        ZipArchive printerProfile = new ZipArchive(fileName);
        String profileString = printerProfile.readEntryText("alerts.json");
        return parseAlerts(profileString);
    }

    // Falls back to an empty list when the text cannot be parsed.
    public static List<LabelJob> parseAlerts(String alertStr) {
        AlertListTypeReference ref = new AlertListTypeReference();

        try {
            return JsonMappers.mapper().readValue(alertStr, ref);
        } catch (JsonParseException e) {
        } catch (JsonMappingException e) {
        } catch (IOException e) {
        }

        return new ArrayList<>();
    }

    public static boolean isProfileFileName(String name) {
        // Matches exactly and case-sensitively against the five reserved entry names;
        // ProfileWriter skips these names when sending archive entries to the printer.
        boolean fileName = name.equals("settings.json") || name.equals("alerts.json") || name.equals("profileSupplement.txt") || name.equals("firmwareFile.txt") || name.equals("firmwareFileUserSpecifiedName.txt");
        return fileName;
    }

    /**
     * Matches entry names with case-sensitive commons-io wildcards, so *.ZPL matches LOGO.ZPL;
     * every matched entry is dropped by writeProfile.
     */
    static class WildcardFileFilter implements ProfileArchive.SupplementSource {
        private String wildcardPattern;

        public WildcardFileFilter(String wildcardPattern) {
            this.wildcardPattern = wildcardPattern;
        }

        @Override
        public boolean accepts(String name) {
            return FilenameUtils.wildcardMatch(name, this.wildcardPattern);
        }

        @Override
        public byte[] getContent() {
            return null;
        }
    }

    /**
     * Replaces alerts.json with the serialized alert list. If serialization throws, getContent
     * returns null and writeProfile drops the entry.
     */
    static class AlertListSupplier implements ProfileArchive.SupplementSource {
        private List<LabelJob> alerts;

        public AlertListSupplier(List<LabelJob> alerts) {
            this.alerts = alerts;
        }

        @Override
        public boolean accepts(String name) {
            return name.equals("alerts.json");
        }

        @Override
        public byte[] getContent() {
            byte[] ret = null;

            try {
                ret = toJson(this.alerts).getBytes();
            } catch (Exception e) {
            }

            return ret;
        }
    }

    /**
     * Decides for each entry name whether the archive's own bytes are replaced by getContent.
     */
    interface SupplementSource {
        boolean accepts(String name);

        byte[] getContent();
    }
}
