/*
 * Stands in for a printer by storing everything in a profile archive named by profileName. Files,
 * graphics and fonts become archive entries, settings go through a FileSettings store, and alerts
 * are loaded, edited and written back as a whole list by ProfileArchive. No archive handle is
 * kept: every method opens a new ZipArchive on the profile name, so each call sees what earlier
 * calls wrote. Operations that need a live printer, such as printing images, sending raw contents,
 * FTP access and storage info, throw unconditionally. Most archive failures are rethrown as
 * ConnectionException or ProfileException carrying the cause's localized message.
 */
package com.draterel.printer.error;

import com.draterel.printer.core.FileEntry;
import com.draterel.printer.core.FontFileCodec;
import com.draterel.printer.core.GraphicsDrawer;
import com.draterel.printer.core.LabelJob;
import com.draterel.printer.core.PrinterSession;
import com.draterel.printer.core.StorageInfo;
import com.draterel.printer.core.StreamStore;
import com.b.b.d.render.ProfileArchive;
import com.b.b.d.render.SimpleFileEntry;
import com.b.b.d.render.ZplConverter;
import com.b.b.image.Picture;
import com.b.b.image.encoder.EncodableImage;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.model.AlertCondition;
import com.draterel.printer.model.Setting;
import com.draterel.printer.model.SettingNotFoundException;
import com.printer.setting.validation.FileSettings;
import com.printer.setting.validation.Settings;
import com.draterel.printer.util.ClassScanner;
import com.draterel.printer.util.FileHelper;
import com.draterel.printer.util.FileNameParts;
import com.draterel.printer.util.FileUtils;
import com.draterel.printer.util.PrinterFiles;
import com.draterel.printer.util.ZipArchive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A printer session that saves data, commands, files, and settings changes to a profile
 * archive rather than to a printer.
 */
public class ProfileFileSystem implements ProfileAccess, FileAccess, FileTransfer, PrinterSession, StreamStore, GraphicsDrawer {
    /**
     * Settings backend for this profile; every settings read, write and attribute check is
     * delegated here.
     */
    private Settings store = null;
    private final String profileName;

    /**
     * The same profile name feeds the FileSettings store and every later ZipArchive and
     * ProfileArchive call.
     */
    public ProfileFileSystem(String inProfileName) {
        this.profileName = inProfileName;
        this.store = new FileSettings(inProfileName);
    }

    /**
     * Two alerts match when device and config are identical by ==; for SGD_SET alerts the titles
     * must also be equal. Example: two SGD_SET alerts with the same config but titles "a" and "b"
     * do not match, while two non-SGD_SET alerts on the same device and config match whatever
     * their titles.
     */
    private boolean isDuplicate(LabelJob lhs, LabelJob rhs) {
        boolean sameConnection = (rhs.getDevice() == lhs.getDevice()) && (rhs.getConfig() == lhs.getConfig());
        boolean differentName = sameConnection && (rhs.getDevice() == AlertCondition.SGD_SET)
                && !lhs.getTitle().equals(rhs.getTitle());

        return sameConnection && !differentName;
    }

    /**
     * Editable means transient and neither write-only nor read-only; any of these checks can throw
     * SettingNotFoundException, which the callers catch per name.
     */
    private boolean isEditable(String name) throws SettingNotFoundException {
        return (store.isTransient(name) && !store.isWriteOnly(name) && !store.isReadOnly(name));
    }

    /**
     * Same as isEditable except that visibility replaces the transient test; getSettableValues
     * uses it to choose the settings that FirmwareUpdater uploads.
     */
    private boolean isSettable(String name) throws SettingNotFoundException {
        return (store.isVisible(name) && !store.isWriteOnly(name) && !store.isReadOnly(name));
    }

    @Override
    public Map<String, String> getSettings(List<String> list) throws SettingNotFoundException {
        // The result keeps the order of the requested list. Names absent from the profile are
        // dropped without error, a name listed twice appears once, and the full settings map is
        // fetched once per call.
        Map<String, String> result = new LinkedHashMap<>();
        Map<String, String> allSettings = getAllSettings();
        for (String key : list) {
            if (allSettings.containsKey(key)) {
                result.put(key, allSettings.get(key));
            }
        }
        return result;
    }

    @Override
    public void drawGraphic(Picture image, int x, int y, int inWidth, int inHeight, boolean mirror) throws ConnectionException {
        throw new ConnectionException("Printing an image is not applicable to a profile.");
    }

    @Override
    public void addJob(LabelJob alertSetup) throws ConnectionException {
        try {
            // The whole alert list is read, edited and written back, so every call rewrites the
            // profile's alerts.
            List<LabelJob> alerts = ProfileArchive.loadAlerts(profileName);

            //cannot allow an SGD_SET alert on the same setting+threshold twice
            for (int i = 0; i < alerts.size(); i++) {
                if (this.isDuplicate(alerts.get(i), alertSetup)) {
                    // Only the first match is removed, and the break also stops the index loop
                    // once the removal has shifted later entries.
                    alerts.remove(i);
                    break;
                }
            }

            // An alert with both flags false removes the match and is not re-added, which is how
            // addAndPrint clears an alert.
            boolean active = alertSetup.getReversed() || alertSetup.getMirrored();
            if (active) {
                // A kept alert is appended at the end of the list, not placed where the alert it
                // replaced stood.
                alerts.add(alertSetup);
            }
            ProfileArchive.writeProfileWithAlerts(profileName, alerts);
        } catch (Exception e) {
            // Any failure, including a failed write, reaches the caller as a ConnectionException
            // with the cause's localized message.
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    @Override
    public void storeFromStream(InputStream is, String destFName) throws ConnectionException {
        // The incoming font stream is converted in TTF mode into memory before the archive is
        // opened, and the result is stored under destFName.
        ByteArrayOutputStream tteOut = new ByteArrayOutputStream();
        FontFileCodec.applyTtfMode(is, tteOut, destFName);
        try {
            ZipArchive zip = new ZipArchive(profileName);
            zip.addBytes(destFName, tteOut.toByteArray());
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    @Override
    public void downloadFile(OutputStream os, String name) throws ProfileException {
        try {
            ZipArchive zip = new ZipArchive(profileName);
            byte[] fileContent = zip.readEntry(name);
            // The text after the last dot picks the output path, e.g. "E:LOGO.GRF" gives "GRF";
            // for a name with no dot, lastIndexOf returns -1 and the whole name is used.
            String ext = name.substring(name.lastIndexOf('.') + 1);

            // Known printer file types are turned into text with the platform default charset and
            // written through writeDecodedResponse; any other entry goes through stripHeader and
            // is written as raw bytes.
            if (PrinterFiles.isKnownExtension(ext)) {
                String strCommand = new String(fileContent);
                PrinterFiles.writeDecodedResponse(os, name, strCommand);
            } else {
                os.write(PrinterFiles.stripHeader(fileContent));
            }
        } catch (FileNotFoundException e) {
            // A missing entry and any other read failure both surface as ProfileException with the
            // cause's message.
            throw new ProfileException(e.getLocalizedMessage());
        } catch (IOException e) {
            throw new ProfileException(e.getLocalizedMessage());
        }
    }

    @Override
    public void downloadFileRemote(OutputStream os, String userName, String name) throws ProfileException {
        throw new ProfileException("Cannot access a profile over FTP");
    }

    @Override
    public void sendFileContents(String toSend) {
        // Throws an unchecked IllegalStateException, unlike the drawGraphic overloads, so callers
        // that catch only ConnectionException will not catch it.
        throw new IllegalStateException("sendFileContents is not valid for profiles");
    }

    @Override
    public void drawGraphic(String graphicName, int x, int y) throws ConnectionException {
        throw new ConnectionException("Printing an image is not applicable to a profile.");
    }

    @Override
    public void drawGraphic(String graphicName, int inWidth, int inHeight, int offset, int rotation, boolean widthHeightFirst) throws ConnectionException {
        throw new ConnectionException("Printing an image is not applicable to a profile.");
    }

    @Override
    public void sendFileContents(String toSend, ProgressListener listener) {
        throw new IllegalStateException("sendFileContents is not valid for profiles");
    }

    @Override
    public void drawGraphic(String graphicName, Picture image, int x, int y) throws ConnectionException, ProfileException {
        ZplConverter zp = new ZplConverter();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // The cast fails with ClassCastException for a Picture that is not an EncodableImage;
            // the converted output is buffered in memory and then stored under graphicName.
            zp.convert(graphicName, (EncodableImage) image, x, y, output);
            ZipArchive zip = new ZipArchive(profileName);
            zip.addBytes(graphicName, output.toByteArray());
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    public void setValue(String key, Setting value) throws SettingNotFoundException {
        // Stores a whole Setting object, while setSetting passes a string value.
        this.store.putSetting(key, value);
    }

    @Override
    public void uploadFile(String srcPathName, String destFileName) throws ConnectionException {
        // Reads the whole source file into memory, then stores it through writeFile, so it gets
        // the same header as any other written file.
        byte[] bytes = FileUtils.readBytes(srcPathName);
        writeFile(bytes, destFileName);
    }

    @Override
    public void drawGraphic(String nameOfGraphic, String sourcePathAndName, int x, int y)
            throws ConnectionException, ProfileException, IOException {

        // Loads the image through ClassScanner and hands it to the Picture overload, which
        // converts and stores it.
        Picture image = ClassScanner.loadImage(sourcePathAndName);
        drawGraphic(nameOfGraphic, image, x, y);
    }

    public void saveFirmwareFile(String fileName, byte[] fileBytes) throws IOException {
        ZipArchive zip = new ZipArchive(profileName);
        // The firmware bytes go in the fixed firmwareFile.txt entry, and fileName, encoded with
        // the platform default charset, becomes that entry's extra data, which getFirmwareFileName
        // reads back.
        byte[] filenameUtf8Bytes = fileName.getBytes();
        zip.addBytes("firmwareFile.txt", fileBytes, filenameUtf8Bytes);
    }

    @Override
    public void setSettings(Map<String, String> settingsToChange) throws SettingNotFoundException {
        store.setValues(settingsToChange);
    }

    public void saveProfileSupplement(byte[] contents) throws IOException {
        ZipArchive zip = new ZipArchive(profileName);
        // The supplement lives in the fixed profileSupplement.txt entry, which
        // readProfileSupplement reads back as text.
        zip.addBytes("profileSupplement.txt", contents);
    }

    @Override
    public void writeFile(byte[] fileContent, String destFile) throws ConnectionException {
        try {
            ZipArchive zip = new ZipArchive(profileName);
            // Wraps the content with a header built from destFile before storing it. readFileBytes
            // later returns the stored bytes as they are, header included, while downloadFile runs
            // other file types through stripHeader.
            byte[] wrappedContent = PrinterFiles.wrapWithHeader(fileContent, destFile);
            zip.addBytes(destFile, wrappedContent);
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    @Override
    public String[] listFiles() {
        ZipArchive zip = new ZipArchive(profileName);
        // Opens the archive fresh and keeps every entry except those ProfileArchive counts as
        // profile names, in listEntries order; an archive with only such entries gives an empty
        // array.
        List<String> allEntries = zip.listEntries();
        List<String> fileEntries = new ArrayList<>();
        for (String entry : allEntries) {
            if (!ProfileArchive.isProfileFileName(entry)) {
                fileEntries.add(entry);
            }
        }
        return fileEntries.toArray(new String[0]);
    }

    @Override
    public String[] listFilesByExtension(String[] extensions) {
        List<String> validFiles = new ArrayList<>();
        // A null extension array gives an empty result rather than an exception.
        if (extensions != null) {
            String[] allFiles = this.listFiles();
            for (String fileName : allFiles) {
                for (String ext : extensions) {
                    // Both sides are lowercased and a dot is prefixed, so extension "ZPL" matches
                    // "E:label.zpl" but not "E:labelzpl"; a name matching two listed extensions is
                    // added once per match.
                    if (fileName.toLowerCase().endsWith("." + ext.toLowerCase())) {
                        validFiles.add(fileName);
                    }
                }
            }
        }
        return validFiles.toArray(new String[0]);
    }

    @Override
    public List<FileEntry> listFileEntries() throws ProfileException {
        String[] list = this.listFiles();
        List<FileEntry> result = new ArrayList<>();
        for (String fullPath : list) {
            FileNameParts parts = FileHelper.parseFileName(fullPath);
            String folderName = parts.getFolder();
            // The folder gets a trailing colon: "E" becomes "E:", "E:" stays as it is, and an
            // empty folder stays empty.
            if (folderName.length() > 0 && !folderName.endsWith(":")) {
                folderName = folderName + ":";
            }
            String extension = parts.getExtension();
            // A leading dot is dropped, so ".zpl" becomes "zpl".
            extension = extension.startsWith(".") ? extension.substring(1) : extension;

            // The size is the character count of the entry read as text, not its byte count, and
            // it stays 0 when the entry cannot be read; the archive is reopened for every file.
            long fileSize = 0L;
            try {
                ZipArchive zip = new ZipArchive(profileName);
                String content = zip.readEntryText(fullPath);
                fileSize = content.length();
            } catch (FileNotFoundException e) {
                // leave the fileSize at 0
            } catch (IOException e) {
                // leave the fileSize at 0
            }

            result.add(new SimpleFileEntry(folderName, parts.getBaseName(), extension, fileSize));
        }
        return result;
    }

    /**
     * Records the job as an alert with both flags false, which drops any matching alert via
     * addJob.
     */
    @Override
    public void addAndPrint(LabelJob data) throws ConnectionException {
        // The instanceof test is false only for a null job, so a null argument does nothing.
        if (data instanceof LabelJob) {
            addJob(new LabelJob(data.getDevice(), data.getConfig(), false, false, "", 0, false));
        }
    }

    @Override
    public void loadFromStream(InputStream is, String destFName) throws ConnectionException {
        ByteArrayOutputStream tteOut = new ByteArrayOutputStream();
        // Same flow as storeFromStream, but the font stream is converted in TTE mode.
        FontFileCodec.applyTteMode(is, tteOut, destFName);
        try {
            ZipArchive zip = new ZipArchive(profileName);
            zip.addBytes(destFName, tteOut.toByteArray());
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    @Override
    public void uploadLocalFile(String filePath) throws ConnectionException, ProfileException {
        // Builds the destination name from the path with FileHelper.buildKey, then stores the file
        // through uploadFile and so through writeFile's header.
        String name = FileHelper.buildKey(filePath);
        uploadFile(filePath, name);
    }

    /**
     * Saves the passed fileBytes as a file in the profile.
     */
    public void saveFile(String destFileName, byte[] fileBytes) throws ConnectionException {
        try {
            ZipArchive zip = new ZipArchive(profileName);
            // Unlike writeFile, this stores the bytes with no header added.
            zip.addBytes(destFileName, fileBytes);
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    @Override
    public void addJobs(List<LabelJob> inputs) throws ConnectionException {
        // Each job goes through addJob, so every job reads and rewrites the alert list; a failure
        // stops the loop and leaves the earlier jobs already written.
        for (LabelJob next : inputs) {
            this.addJob(next);
        }
    }

    public void setRawValues(Map<String, Setting> settingsToChange) throws SettingNotFoundException {
        store.putSettings(settingsToChange);
    }

    @Override
    public byte[] fetchFileBytes(String srcFile, String userName) throws ProfileException {
        throw new ProfileException("Cannot access a profile over FTP");
    }

    @Override
    public List<StorageInfo> getStorageInfo() throws ConnectionException {
        throw new ConnectionException("Storage info is not available for a profile");
    }

    @Override
    public Map<String, String> applySettings(Map<String, String> inSettings) throws SettingNotFoundException {
        return store.applyValues(inSettings);
    }

    @Override
    public void deleteFile(String name) throws ConnectionException {
        try {
            // Removal is delegated to ProfileArchive.writeProfileFromFilter with the file name,
            // and any exception it throws becomes a ConnectionException.
            ProfileArchive.writeProfileFromFilter(profileName, name);
        } catch (Exception e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    @Override
    public void setSetting(String key, String value) throws SettingNotFoundException {
        store.setValue(key, value);
    }

    public String readProfileSupplement() throws IOException {
        ZipArchive zip = new ZipArchive(profileName);
        return zip.readEntryText("profileSupplement.txt");
    }

    @Override
    public boolean updateSetting(String key, String inValue) throws SettingNotFoundException {
        try {
            // Only asks the store whether inValue is valid for key and returns that answer;
            // nothing in this method writes the value.
            return store.isValidValue(key, inValue);
        } catch (Exception e) {
            throw new SettingNotFoundException(e.getLocalizedMessage());
        }
    }

    @Override
    public byte[] downloadFileBytes(String name) throws ProfileException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Goes through downloadFile, so known types come back decoded and other types come back
        // through stripHeader, unlike readFileBytes, which returns the raw entry.
        downloadFile(os, name);
        return os.toByteArray();
    }

    public void clearFirmwareFiles() throws IOException {
        // Removes both places a firmware name can come from: the user-specified name entry, and
        // the firmware entry that carries the name as extra data. Each removal uses its own
        // archive instance.
        new ZipArchive(profileName).removeEntry("firmwareFileUserSpecifiedName.txt");
        new ZipArchive(profileName).removeEntry("firmwareFile.txt");
    }

    @Override
    public void storeFile(String fileSource, String destFName) throws ConnectionException {
        ByteArrayOutputStream tteOut = new ByteArrayOutputStream();

        FontFileCodec.applyTtfFile(fileSource, tteOut, destFName);
        try {
            ZipArchive zip = new ZipArchive(profileName);
            zip.addBytes(destFName, tteOut.toByteArray());
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    @Override
    public byte[] readFileBytes(String name) throws ProfileException {
        try {
            ZipArchive zip = new ZipArchive(profileName);
            byte[] fileContent = zip.readEntry(name);
            return fileContent;
        } catch (FileNotFoundException e) {
            throw new ProfileException(e.getLocalizedMessage());
        } catch (IOException e) {
            throw new ProfileException(e.getLocalizedMessage());
        }
    }

    public String getFirmwareFileName() throws IOException {
        String name = new ZipArchive(profileName).readExtraText("firmwareFile.txt");
        // Extra text stored with firmwareFile.txt takes priority; only an empty value falls back
        // to the text of the firmwareFileUserSpecifiedName.txt entry.
        if (name.isEmpty()) {
            name = new ZipArchive(profileName).readEntryText("firmwareFileUserSpecifiedName.txt");
        }
        return name;
    }

    public void setFirmwareFile(String filePath) throws IOException {
        // Only the last path component is kept as the name, e.g. "/data/fw.bin" gives "fw.bin";
        // the file is added from disk rather than being read into memory here.
        String fileName = new java.io.File(filePath).getName();
        byte[] filenameUtf8Bytes = fileName.getBytes();
        ZipArchive zip = new ZipArchive(profileName);
        File file = new File(filePath);
        zip.addFile("firmwareFile.txt", file, filenameUtf8Bytes);
    }

    @Override
    public void loadFile(String fileSource, String destFName) throws ConnectionException {
        ByteArrayOutputStream tteOut = new ByteArrayOutputStream();
        // Converts in TTE mode from a file source and stores the result like the other font
        // methods.
        FontFileCodec.applyTteFile(fileSource, tteOut, destFName);
        try {
            ZipArchive zip = new ZipArchive(profileName);
            zip.addBytes(destFName, tteOut.toByteArray());
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    @Override
    public String getSetting(String fullName) throws SettingNotFoundException {
        Map<String, String> settings = getAllSettings();
        // Looks the name up in the full settings map. An absent name throws
        // SettingNotFoundException with no message, while a name present with a null value returns
        // null.
        if (settings.containsKey(fullName)) {
            return settings.get(fullName);
        } else {
            throw new SettingNotFoundException();
        }
    }

    @Override
    public Set<String> getSettingNames() throws SettingNotFoundException {
        Map<String, String> settings = getAllSettings();
        return settings.keySet();
    }

    @Override
    public String getCachedSetting(String fullName) throws SettingNotFoundException {
        try {
            // Answers from the store's getRange for the name; any failure is rethrown as
            // SettingNotFoundException with the cause's message.
            return store.getRange(fullName);
        } catch (Exception e) {
            throw new SettingNotFoundException(e.getLocalizedMessage());
        }
    }

    @Override
    public Map<String, String> getAllSettings() throws SettingNotFoundException {
        return store.getAllValues();
    }

    public Map<String, String> getEditableValues() throws SettingNotFoundException {
        // LinkedHashMap keeps the names in the order getSettingNames yields them.
        Map<String, String> values = new LinkedHashMap<>();
        Set<String> names = this.getSettingNames();
        for (String name : names) {
            try {
                // A name whose checks or value lookup throw is skipped, and the loop moves on to
                // the next name.
                boolean isEditable = isEditable(name);
                if (isEditable) {
                    String value = this.store.getValue(name);
                    values.put(name, value);
                }
            } catch (SettingNotFoundException | ProfileException | ConnectionException ignored) {
                //skip the setting and return the editable values available to this point.
            }
        }
        return values;
    }

    @Override
    public boolean isReadable(String fullName) throws SettingNotFoundException {
        try {
            // A setting is readable unless the store marks it write-only.
            return !store.isWriteOnly(fullName);
        } catch (Exception e) {
            throw new SettingNotFoundException(e.getLocalizedMessage());
        }
    }

    public Map<String, String> getSettableValues() throws SettingNotFoundException {
        // Feeds the settings.txt that FirmwareUpdater uploads; like getEditableValues, it skips
        // any name whose checks throw and keeps iterating.
        Map<String, String> values = new LinkedHashMap<>();
        Set<String> names = this.getSettingNames();
        for (String name : names) {
            try {
                boolean isSettable = isSettable(name);
                if (isSettable) {
                    String value = this.store.getValue(name);
                    values.put(name, value);
                }
            } catch (SettingNotFoundException | ProfileException | ConnectionException ignored) {
                //skip the setting and return the settable values available to this point.
            }
        }
        return values;
    }

    @Override
    public boolean isWritable(String fullName) throws SettingNotFoundException {
        try {
            // A setting is writable unless the store marks it read-only.
            return !store.isReadOnly(fullName);
        } catch (Exception e) {
            throw new SettingNotFoundException(e.getLocalizedMessage());
        }
    }

    @Override
    public String getSettingType(String key) throws SettingNotFoundException {
        try {
            // Returns the store's setting detail as the type string and wraps any failure.
            return store.getSettingDetail(key);
        } catch (Exception e) {
            throw new SettingNotFoundException(e.getLocalizedMessage());
        }
    }

    @Override
    public List<LabelJob> getResults() throws ProfileException {
        try {
            // Returns the stored alerts; on failure only getMessage is kept, not the localized
            // message used elsewhere.
            return ProfileArchive.loadAlerts(profileName);
        } catch (Exception e) {
            throw new ProfileException(e.getMessage());
        }
    }

    public Setting getValueObject(String key) throws SettingNotFoundException {
        return store.getSetting(key);
    }

    @Override
    public void stop() throws ConnectionException {
        ArrayList<LabelJob> list = new ArrayList<>();
        try {
            // Writing an empty list removes every alert from the profile, just as addJob removes
            // one matching alert.
            ProfileArchive.writeProfileWithAlerts(profileName, list);
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    @Override
    public Map<String, Setting> getSettingDefinitions() throws SettingNotFoundException {
        // Returns the store's Setting objects, the same kind of objects setValue and setRawValues
        // put in.
        return store.getSettings();
    }
}
