/*
 * Backs up a printer into a profile zip and restores a printer from one. Export queries all
 * configuration as settings.json, adds the printer's alerts as alerts.json and copies eligible
 * device files, switching the printer to zpl around the export when it reports LINE_PRINT. Restore
 * may first delete device files according to the clone mode, then downloads firmware, applies
 * settings, queues alerts, sends the remaining archive entries and finally the supplement. The
 * held PrinterFacade is shared with CloneCallback, which swaps in a reopened connection after a
 * firmware download.
 */
package com.b.b.d.render;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.error.ProfileFileSystem;
import com.draterel.printer.core.CloneMode;
import com.draterel.printer.core.ConfigurablePrinter;
import com.draterel.printer.core.DeviceException;
import com.draterel.printer.core.LabelJob;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.core.RemotePrinter;
import com.draterel.printer.core.discovery.DiscoveryException;
import com.draterel.printer.model.SettingNotFoundException;
import com.printer.setting.validation.JsonValidator;
import com.draterel.printer.util.FileHelper;
import com.draterel.printer.util.ZipArchive;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ProfileWriter implements RemotePrinter {
    protected final PrinterFacade printer;
    /**
     * This prefix goes in front of every delete pattern, giving *:*.* for ALL and patterns such as
     * *:*.ZPL for CLONEABLE.
     */
    protected String filePrefix;

    public ProfileWriter(PrinterFacade printer) {
        this.printer = printer;
        this.filePrefix = "*:";
    }

    private void setLanguageZpl(PrinterFacade printer) throws ConnectionException {
        Connection connection = printer.getSettingsConnection();
        // The command is sent on the settings connection and validated as JSON, using that
        // connection's own packet and chunk limits.
        connection.writeAndMatch("{}{\"device.languages\" : \"zpl\"}".getBytes(), connection.getMaxPacketSize(), connection.getMaxChunkSize(), new JsonValidator());
    }

    private void applyCloneMode(CloneMode cloneMode) {
        // ALL deletes every file and CLONEABLE deletes only the listed extensions. Any other mode,
        // such as NONE from calibrate, deletes nothing.
        switch(cloneMode) {
            case ALL:
                this.deleteAllFiles();
                break;
            case CLONEABLE:
                this.deleteFilesByExtension();
        }

    }

    private void writeArchiveEntries(OutputStream destination, byte[] fetchedSettings) throws ProfileException, IOException {
        ZipOutputStream zos = null;
        boolean isSetLanguage = false;

        try {
            // Entries are written in the order settings.json, alerts.json, then device files.
            // Closing zos in finally also closes the destination stream.
            zos = new ZipOutputStream(new BufferedOutputStream(destination));
            ZipEntry ze = new ZipEntry("settings.json");
            zos.putNextEntry(ze);
            zos.write(fetchedSettings);
            zos.closeEntry();
            // Settings were captured before this switch, so settings.json holds the language as it
            // was. The finally block switches back even when later steps fail, and a failed switch
            // back is ignored.
            if (this.printer.getInfo() == PrinterLanguage.LINE_PRINT) {
                isSetLanguage = true;
            }

            if (isSetLanguage) {
                this.setLanguageZpl(this.printer);
            }

            try {
                // toJson throws SettingNotFoundException without declaring it; this lets the catch below compile
                if (false) {
                    throw (SettingNotFoundException) null;
                }

                // A failure to read or serialize the alerts only omits alerts.json; the export
                // continues with the device files.
                String alertsJson = ProfileArchive.toJson(this.printer.getResults());
                ze = new ZipEntry("alerts.json");
                zos.putNextEntry(ze);
                zos.write(alertsJson.getBytes());
                zos.closeEntry();
            } catch (SettingNotFoundException | ProfileException e) {
            }

            this.writeDeviceFiles(zos, this.printer);
        } catch (ConnectionException e) {
            // Only the message is carried over into the IOException.
            throw new IOException(e.getLocalizedMessage());
        } finally {
            if (isSetLanguage) {
                try {
                    this.setLanguageLinePrint(this.printer);
                } catch (ConnectionException e) {
                }
            }

            if (zos != null) {
                zos.close();
            }

        }

    }

    private void sendArchiveFiles(String fileName) throws ConnectionException, IOException {
        ZipArchive file = new ZipArchive(fileName);

        // Each entry that is not a reserved profile name is written raw to the printer connection,
        // in the archive's listing order.
        for (String s : file.listEntries()) {
            if (!ProfileArchive.isProfileFileName(s)) {
                byte[] data = file.readEntry(s);
                this.printer.getConnection().write(data);
            }
        }

    }

    private void applySettings(String profileName, ProfileMode mode) throws ConnectionException, IOException {
        Map<String, String> settings = new LinkedHashMap<>();
        ProfileFileSystem prof = new ProfileFileSystem(profileName);

        try {
            if (mode == ProfileMode.ARCHIVE) {
                // ARCHIVE restores the profile's editable values and CLONE its settable values.
                // removeNonPermanentIp then filters the address keys using the same mode.
                settings = prof.getEditableValues();
            } else {
                settings = prof.getSettableValues();
            }
        } catch (SettingNotFoundException e) {
            throw new IOException(e.getLocalizedMessage());
        }

        ProfileArchive.removeNonPermanentIp(settings, mode);

        try {
            this.printer.applySettings(settings);
        } catch (SettingNotFoundException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    private void restoreProfile(String profileName, ProfileMode mode, boolean checkLanguage) throws ConnectionException, IOException {
        // Firmware goes first because its upload callback installs a reopened connection on the
        // printer, and each later step that writes through getConnection then uses that
        // connection.
        this.downloadFirmware(profileName, checkLanguage);
        this.applySettings(profileName, mode);
        this.sendAlerts(profileName);
        this.sendArchiveFiles(profileName);
        this.sendSupplement(profileName);
    }

    /**
     * Files with empty contents, and files whose read throws ProfileException, are skipped one at
     * a time, so an unreadable file does not stop the export.
     */
    private void writeDeviceFiles(ZipOutputStream zos, ConfigurablePrinter printer) throws ConnectionException, ProfileException, IOException {
        String[] fileNames = printer.listFiles();

        for(int i = 0; i < fileNames.length; ++i) {
            if (this.isSendable(fileNames[i])) {
                try {
                    byte[] contents = printer.readFileBytes(fileNames[i]);
                    if (contents.length > 0) {
                        ZipEntry zfile = new ZipEntry(fileNames[i]);
                        zos.putNextEntry(zfile);
                        zos.write(contents);
                        zos.closeEntry();
                    }
                } catch (ProfileException e) {
                }
            }
        }

    }

    private byte[] fetchAllConfig() throws ConnectionException {
        Connection connection = this.printer.getSettingsConnection();
        // The reply, checked by JsonValidator, is stored unchanged as settings.json.
        return connection.writeAndMatch("{}{\"allconfig\":null}".getBytes(), 10000, 2000, new JsonValidator());
    }

    private void deleteAllFiles() {
        try {
            // A delete failure is ignored, so the restore continues even if nothing was deleted.
            this.printer.deleteFile(this.filePrefix + "*.*");
        } catch (ConnectionException e) {
        }

    }

    private void setLanguageLinePrint(PrinterFacade printer) throws ConnectionException {
        Connection connection = printer.getSettingsConnection();
        connection.writeAndMatch("{}{\"device.languages\" : \"line_print\"}".getBytes(), connection.getMaxPacketSize(), connection.getMaxChunkSize(), new JsonValidator());
    }

    private void sendSupplement(String fileName) throws ConnectionException, IOException {
        ZipArchive file = new ZipArchive(fileName);
        byte[] data = file.readEntry("profileSupplement.txt");
        this.printer.getConnection().write(data);
    }

    private void downloadFirmware(String fileName, boolean showDriveDiscovery) throws ConnectionException, IOException {
        ZipArchive profile = new ZipArchive(fileName);
        // Firmware is downloaded only when the archive has a firmwareFile.txt entry. The entry is
        // extracted to a temp file, which finally deletes whether or not the upload succeeds.
        if (profile.containsEntry("firmwareFile.txt")) {
            File fwFile = null;

            try {
                fwFile = File.createTempFile("sdkTmpFwFile", "txt");
                profile.extractEntry(fwFile.getAbsolutePath(), "firmwareFile.txt");
                // The progress listener receives showDriveDiscovery, the connection description
                // and the profile name. Its CloneCallback lets this writer adopt the connection
                // that exists after the download.
                this.printer.uploadFile(fwFile.getAbsolutePath(), new ConsoleProgressListener(showDriveDiscovery, this.printer.getConnection().toString(), fileName, new CloneCallback(this)));
            } catch (DeviceException e) {
                // Device, profile, discovery and timeout failures all surface as
                // ConnectionException carrying only the message.
                throw new ConnectionException(e.getMessage());
            } catch (ProfileException e) {
                throw new ConnectionException(e.getMessage());
            } catch (DiscoveryException e) {
                throw new ConnectionException(e.getMessage());
            } catch (TimeoutException e) {
                throw new ConnectionException(e.getMessage());
            } finally {
                if (fwFile != null) {
                    fwFile.delete();
                }

            }
        }

    }

    private void deleteFilesByExtension() {
        String[] extensionList = new String[]{"ZPL", "GRF", "DAT", "BAS", "STO", "PNG", "LBL", "PCX", "BMP", "IMG", "WML", "HTM"};
        HashSet<String> extensions = new HashSet<>(Arrays.asList(extensionList));

        // Each extension is deleted separately, and a failure on one does not stop the rest.
        for (String ext : extensions) {
            try {
                this.printer.deleteFile(this.filePrefix + "*." + ext);
            } catch (ConnectionException e) {
            }
        }

    }

    private void sendAlerts(String fileName) throws IOException {
        List<LabelJob> alerts = ProfileArchive.loadAlerts(fileName);

        try {
            // The printer's current jobs are stopped before the archive's alerts are added;
            // connection failures here are ignored so the restore goes on.
            this.printer.stop();
            this.printer.addJobs(alerts);
        } catch (ConnectionException e) {
        }

    }

    private boolean isSendable(String fileName) {
        // Files on drive Z:, in either case, are never exported.
        return fileName.toUpperCase().startsWith("Z:") ? false : this.isNotExcludedExtension(fileName);
    }

    private boolean isNotExcludedExtension(String fileName) {
        HashSet<String> exclusions = new HashSet<>(Arrays.asList("PAC", "NRD", "BAZ", "BAE", "TTF", "TTE", "TXT", "CSV"));
        // 46 is '.'. The text after the last dot is compared case-sensitively, so E:FONT.TTF is
        // excluded while E:font.ttf is kept, and a name without a dot is compared whole.
        String extension = fileName.substring(fileName.lastIndexOf(46) + 1);
        return !exclusions.contains(extension);
    }

    @Override
    public void exportTo(OutputStream destination) throws ConnectionException, ProfileException, IOException {
        byte[] fetchedSettings = this.fetchAllConfig();
        this.writeArchiveEntries(destination, fetchedSettings);
    }

    @Override
    public void sendFileWithOptions(String profileName, CloneMode cloneMode, boolean showDriveDiscovery) throws ConnectionException, IOException {
        this.applyCloneMode(cloneMode);
        this.restoreProfile(profileName, ProfileMode.CLONE, showDriveDiscovery);
    }

    @Override
    public void sendContent(String profileName, boolean showDriveDiscovery) throws ConnectionException, IOException {
        this.applyCloneMode(CloneMode.ALL);
        this.restoreProfile(profileName, ProfileMode.ARCHIVE, showDriveDiscovery);
    }

    @Override
    public void removeFile(String profileName) throws ConnectionException, ProfileException, IOException {
        // Writes the same archive as exportTo, but to a local file whose name
        // FileHelper.ensureExtension derives from profileName and zprofile.
        String normalizedName = FileHelper.ensureExtension(profileName, "zprofile");
        FileOutputStream destination = new FileOutputStream(normalizedName);
        byte[] fetchedSettings = this.fetchAllConfig();
        this.writeArchiveEntries(destination, fetchedSettings);
        // By this point writeArchiveEntries has already closed this stream through the zip stream.
        destination.flush();
        destination.close();
    }

    @Override
    public void setFormat(String profileName) throws ConnectionException, ProfileException, IOException {
        // Does the same as removeFile: it exports the printer to a zprofile file.
        this.removeFile(profileName);
    }

    @Override
    public void calibrate(String profileName) throws ConnectionException, IOException {
        // Restores in CLONE mode without deleting any device files, with showDriveDiscovery set to
        // false.
        this.sendFileWithOptions(profileName, CloneMode.NONE, false);
    }

    @Override
    public void feedLabel(String profileName) throws ConnectionException, IOException {
        // Deletes all device files, then restores in ARCHIVE mode with showDriveDiscovery set to
        // false.
        this.sendContent(profileName, false);
    }
}
