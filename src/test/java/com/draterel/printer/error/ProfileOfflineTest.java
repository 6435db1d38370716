/*
 * Exports a profile zip from a PrinterStandIn, edits it offline with ProfileFileSystem, and checks
 * how it is restored to the printer, synced to a PrinterFtp and laid out inside the zip. Setup
 * points ConnectionFactory's static ports and TcpFileSender's port at the servers and writes a
 * fresh profile into a new temp folder before each test. edited() makes the same four changes that
 * the restore, sync and layout tests then look for.
 */
package com.draterel.printer.error;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvenia.stubs.labelprinter.PrinterFtp;
import com.cyvenia.stubs.labelprinter.PrinterStandIn;
import com.draterel.printer.core.CloneMode;
import com.draterel.printer.core.LabelPrinter;
import com.draterel.printer.link.impl.ConnectionFactory;
import com.draterel.printer.link.impl.TcpFileSender;
import com.draterel.printer.util.ZipArchive;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.channels.Channels;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A profile exported from the printer stand-in, edited offline as a zip file, synced by FTP and restored. */
@RunWith(RobolectricTestRunner.class)
public class ProfileOfflineTest {
    private static final String HOST = "127.0.0.1";
    private PrinterStandIn printer;
    private PrinterFtp ftp;
    private String profile;

    @Before
    public void start() throws Exception {
        printer = new PrinterStandIn().start();
        ConnectionFactory.DATA_PORT = printer.dataPort();
        ConnectionFactory.STATUS_PORT = printer.statusPort();
        ftp = new PrinterFtp(printer.storage);
        TcpFileSender.port = ftp.port();
        // A temp file name is taken, that file deleted and a folder made in its place, giving each
        // run its own folder.
        File dir = File.createTempFile("profiles", "");
        dir.delete();
        dir.mkdirs();
        profile = new File(dir, "shop.zprofile").getPath();
        // sendCommand writes the printer's profile to this path, so the profile exists before any
        // test opens it.
        LabelPrinter.sendCommand(HOST, profile);
    }

    @After
    public void stop() throws Exception {
        ftp.close();
        printer.close();
    }

    /**
     * The changes are in the zip file as soon as this returns, since the layout test reads them
     * through a separate ZipArchive.
     */
    private ProfileFileSystem edited() throws Exception {
        ProfileFileSystem offline = new ProfileFileSystem(profile);
        offline.setSetting("print.tone", "20");
        offline.writeFile("hello".getBytes(), "E:NOTES.TXT");
        offline.storeFromStream(new ByteArrayInputStream("FONTDATA".getBytes()), "E:SHOP.TTF");
        offline.saveFirmwareFile("V99.ZPL", "! PROGRAM V99.1.1Z\r\n~DC\r\n".getBytes());
        return offline;
    }

    @Test
    public void profileIsEditedOfflineAndRestored() throws Exception {
        ProfileFileSystem offline = edited();
        assertEquals("20", offline.getSetting("print.tone"));
        assertEquals(set("E:NOTES.TXT", "E:SHOP.TTF"), set(offline.listFiles()));
        assertArrayEquals("hello".getBytes(), offline.downloadFileBytes("E:NOTES.TXT"));
        assertEquals("V99.ZPL", offline.getFirmwareFileName());
        offline.clearFirmwareFiles();

        // With CloneMode.ALL, print.tone is already applied when the call returns. The stored file
        // reaches the printer later, so its arrival is polled with await.
        LabelPrinter.sendFileWithOptions(HOST, profile, CloneMode.ALL);
        assertEquals("20", printer.settings.get("print.tone"));
        PrinterStandIn.await("file E:NOTES.TXT", () -> printer.storage.files.containsKey("E:NOTES.TXT"));
        assertArrayEquals("hello".getBytes(), printer.storage.files.get("E:NOTES.TXT"));
    }

    @Test
    public void profileIsSentByFtp() throws Exception {
        edited();
        // A file already on the FTP server under files/ is gone after the sync. What remains is
        // exactly the profile: the firmware under appl/, and the files, alerts and settings under
        // commands/.
        ftp.files.put("files/OLD.TXT", new byte[1]);
        new FirmwareUpdater(profile).syncProfile(HOST, ftp.user, ftp.password);
        assertEquals(set("appl/V99.ZPL", "commands/E:NOTES.TXT", "commands/E:SHOP.TTF", "commands/alerts.txt",
                "commands/settings.txt"), ftp.files.keySet());
        // Spaces are stripped before the check, so any JSON spacing passes.
        assertTrue(new String(ftp.files.get("commands/settings.txt")).replace(" ", "").contains("\"print.tone\":\"20\""));
    }

    @Test
    public void profileZipLayout() throws Exception {
        edited();
        ZipArchive zip = new ZipArchive(profile);
        // Inside the zip, settings and alerts are JSON, each file keeps its printer name, and
        // firmwareFile.txt names the firmware file. firmwareFile.txt is read with readExtraText
        // rather than readEntryText.
        assertEquals(set("alerts.json", "settings.json", "E:NOTES.TXT", "E:SHOP.TTF", "firmwareFile.txt"),
                new HashSet<>(zip.listEntries()));
        assertTrue(zip.readEntryText("settings.json").contains("\"print.tone\""));
        assertEquals("V99.ZPL", zip.readExtraText("firmwareFile.txt"));
        // files are kept as the printer's store commands, a font with its size header
        assertTrue(zip.readEntryText("E:NOTES.TXT").startsWith("! CISDFCRC16\r\n"));
        // The size field 00000008 is the 8 bytes of FONTDATA.
        assertEquals("! CISDFCRC16\r\n43F7\r\nE:SHOP.TTF\r\n00000008\r\nFDAF\r\nFONTDATA\r\n\r\n",
                zip.readEntryText("E:SHOP.TTF"));
    }

    @Test
    public void fontsFromAnyStreamAreStoredWhole() throws Exception {
        ProfileFileSystem offline = new ProfileFileSystem(profile);
        // bytes summing to a multiple of 65536, and a stream that cannot be marked and reports nothing available
        offline.storeFromStream(new ByteArrayInputStream(new byte[4]), "E:ZERO.TTF");
        offline.storeFromStream(Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream("FONTDATA".getBytes()))),
                "E:PIPE.TTF");
        ZipArchive zip = new ZipArchive(profile);
        assertTrue(zip.readEntryText("E:ZERO.TTF").contains("\r\nE:ZERO.TTF\r\n00000004\r\n0000\r\n"));
        assertEquals("! CISDFCRC16\r\n43F7\r\nE:PIPE.TTF\r\n00000008\r\nFDAF\r\nFONTDATA\r\n\r\n",
                zip.readEntryText("E:PIPE.TTF"));
    }

    @Test
    public void profileInDottedFolderKeepsItsName() throws Exception {
        // The folder name has a dot, yet the extension is still added to backup, so the profile
        // lands at backup.zprofile.
        File dir = new File(new File(profile).getParentFile(), "shop.v1");
        dir.mkdirs();
        LabelPrinter.sendCommand(HOST, new File(dir, "backup").getPath());
        assertTrue(new File(dir, "backup.zprofile").isFile());
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }
}
