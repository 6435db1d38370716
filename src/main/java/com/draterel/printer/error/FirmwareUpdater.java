/*
 * Pushes a saved profile to a remote host in a fixed order. It first clears the remote appl,
 * commands and files directories, then uploads the profile's firmware into appl. It then writes
 * settings.txt, alerts.txt and every non-profile archive entry into commands. syncProfile stores
 * the host, user and password in fields that the protected write helpers read, and each helper
 * builds a fresh PayloadSender per call. The constructor's path serves both as the ZipArchive path
 * and as the profile name given to ProfileFileSystem and ProfileArchive.
 */
package com.draterel.printer.error;

import com.draterel.printer.core.LabelJob;
import com.b.b.d.render.ProfileArchive;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.impl.Payload;
import com.draterel.printer.link.impl.PayloadSender;
import com.draterel.printer.model.SettingNotFoundException;
import com.printer.setting.validation.AlertCodec;
import com.printer.setting.validation.BufferedConnection;
import com.printer.setting.validation.JsonUtil;
import com.draterel.printer.util.ZipArchive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uploads the firmware, settings, alerts and files stored in a profile to a remote host.
 */
public class FirmwareUpdater {

    private final String directory;
    /**
     * Credentials are copied in by syncProfile and stay null until then; every PayloadSender is
     * built from them.
     */
    private String host;
    private String user;
    private String password;

    public FirmwareUpdater(String path) {
        this.directory = path;
    }

    private void sendFirmware(ProfileFileSystem profile) throws IOException {
        // The name the profile keeps for its firmware; an empty name skips the firmware upload.
        String fileName = profile.getFirmwareFileName();
        if (fileName == null || fileName.isEmpty()) {
            return;
        }
        // The firmware bytes are read straight from the archive, while the remote name comes from
        // getFirmwareFileName, which reads the extra text stored with that entry.
        ZipArchive zip = new ZipArchive(directory);
        InputStream stream = zip.openEntry("firmwareFile.txt");
        // With no firmwareFile.txt entry nothing is uploaded, and closeStreams runs only on the
        // path where a stream was opened.
        if (stream != null) {
            writeStream("appl", fileName, stream);
            zip.closeStreams();
        }
    }

    /**
     * Encodes the profile's alert list through AlertCodec into an in-memory BufferedConnection,
     * then uploads the collected text as commands/alerts.txt; getBytes uses the platform default
     * charset.
     */
    private void sendAlerts(String profileName) throws ConnectionException, IOException {
        List<LabelJob> alerts = ProfileArchive.loadAlerts(profileName);
        BufferedConnection data = new BufferedConnection();
        AlertCodec.sendAlerts(alerts, data);
        writeBytes("commands", data.getOutput().getBytes(), "alerts.txt");
    }

    private void sendCommands(String profileName) throws IOException {
        List<Payload> payloads = new ArrayList<>();
        ZipArchive zip = new ZipArchive(profileName);
        List<String> entries = zip.listEntries();
        for (String next : entries) {
            // Entries that ProfileArchive treats as profile names are skipped, so only the
            // remaining files are sent; each one is read fully into memory, and all of them go out
            // in a single writeFiles call.
            if (!ProfileArchive.isProfileFileName(next)) {
                byte[] entryBytes = zip.readEntry(next);
                payloads.add(new Payload("commands", next, new ByteArrayInputStream(entryBytes)));
            }
        }
        writeFiles(payloads);
    }

    public List<String> syncProfile(String host, String user, String password)
            throws ConnectionException, IOException {
        // The fields must be set before deleteDirectories runs, because it and every write helper
        // build their PayloadSender from them.
        this.host = host;
        this.user = user;
        this.password = password;
        List<String> errors = new ArrayList<>();
        // Runs before any upload, so removing the directories cannot delete files that this call
        // sends.
        deleteDirectories();
        try {
            ProfileFileSystem profile = new ProfileFileSystem(directory);
            // Firmware goes out before the settings are read, so a SettingNotFoundException from
            // getSettableValues skips only settings.txt and leaves the firmware upload in place.
            sendFirmware(profile);
            byte[] data = JsonUtil.toJsonBytes(profile.getSettableValues());
            writeBytes("commands", data, "settings.txt");
        } catch (SettingNotFoundException e) {
            // skip the settings and continue
        }
        try {
            // Only UnsupportedEncodingException is absorbed here; any other IOException or
            // ConnectionException from the alert upload ends syncProfile before the command files
            // are sent.
            sendAlerts(directory);
        } catch (UnsupportedEncodingException e) {
            // skip the alerts and continue
        }
        sendCommands(directory);
        return errors;
    }

    protected void deleteDirectories() {
        PayloadSender sender = new PayloadSender(host, user, password);
        sender.deleteDirectories(Arrays.asList("appl", "commands", "files"));
    }

    protected void writeStream(String directory, String name, InputStream in) {
        PayloadSender sender = new PayloadSender(host, user, password);
        sender.writeStream(directory, name, in);
    }

    /**
     * Takes the bytes before the name but passes the name before the bytes to
     * PayloadSender.writeBytes; callers follow this method's order, as in writeBytes("commands",
     * data, "settings.txt").
     */
    protected void writeBytes(String directory, byte[] bytes, String name) {
        PayloadSender sender = new PayloadSender(host, user, password);
        sender.writeBytes(directory, name, bytes);
    }

    protected void writeFiles(List<Payload> payloads) {
        PayloadSender sender = new PayloadSender(host, user, password);
        sender.writeFiles(payloads);
    }
}
