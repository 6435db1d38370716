package com.b.b.d.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.b.b.d.job.StatusQuery;
import com.b.b.image.Picture;
import com.b.b.image.encoder.ImageEncodingTest;
import com.cyvenia.stubs.labelprinter.PrinterStandIn;
import com.draterel.printer.core.CloneMode;
import com.draterel.printer.core.ConfigurablePrinter;
import com.draterel.printer.core.FieldDescriptor;
import com.draterel.printer.core.FileEntry;
import com.draterel.printer.core.MemoryType;
import com.draterel.printer.core.PrinterDevice;
import com.draterel.printer.core.PrinterFactory;
import com.draterel.printer.core.PrintJob;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.core.PrinterStatus;
import com.draterel.printer.core.StorageInfo;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.impl.ConnectionFactory;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The label printer's jobs, each from its public call, against the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LabelPrinterJobsTest {
    private static final String FIRMWARE = "! PROGRAM V99.1.1Z\r\n~DC\r\nFIRMWARE IMAGE\r\n";
    private static final String FORMAT = "^XA^DFE:FMT.ZPL^FS^FO10,10^A0N,30,30^FN1\"name\"^FS^XZ";
    private PrinterStandIn printer;
    private Connection link;

    @Before
    public void open() throws Exception {
        printer = new PrinterStandIn().start();
        link = ConnectionFactory.create("TCP:127.0.0.1:" + printer.dataPort());
        link.open();
    }

    @After
    public void close() throws Exception {
        link.disconnect();
        printer.close();
    }

    private ConfigurablePrinter full() throws Exception {
        return PrinterFactory.create(PrinterFactory.create(link));
    }

    private String printed() throws Exception {
        return printer.printedText();
    }

    /** The stand-in works on what it is sent while the caller goes on: wait for it. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        PrinterStandIn.await("end of the job", done);
    }

    @Test
    public void openPrinterAndFindItsLanguage() throws Exception {
        PrinterDevice device = PrinterFactory.create(link);
        assertTrue(device instanceof ZplDriver);
        ConfigurablePrinter full = PrinterFactory.create(device);
        assertEquals(4, full.getFirmwareVersion().getMajor());
        assertEquals(3, full.getFirmwareVersion().getMinor());
        assertEquals(PrinterLanguage.ZPL, PrinterFactory.create(link, (PrinterLanguage) null).getInfo());

        printer.settings.put("appl.name", "SH 2.1");
        assertTrue(PrinterFactory.create(link) instanceof CpclPrinter);
        printer.settings.put("appl.link_os_version", "");
        assertNull(PrinterFactory.createLegacy(link));
    }

    @Test
    public void statusReportsPausedHeadOpenAndPaperOut() throws Exception {
        ConfigurablePrinter full = full();
        assertTrue(full.getStatus().readyToPrint);
        printer.settings.put("head.latch", "open");
        printer.settings.put("media.status", "out");
        full.pause();
        PrinterStatus status = full.getStatus();
        assertTrue(status.pauseMode && status.headOpen && status.paperOut);
        assertFalse(status.readyToPrint);
        // in line-print mode on a plain link the reply comes through the host-status setting
        PrinterStatus line = new StatusQuery(link, PrinterLanguage.LINE_PRINT).execute();
        assertTrue(line.headOpen && line.pauseMode);
    }

    @Test
    public void imagesArePrintedInBothLanguagesAndStored() throws Exception {
        PrinterDevice zpl = PrinterFactory.create(PrinterLanguage.ZPL, link);
        zpl.drawGraphic(ImageEncodingTest.halfBlack(), 5, 6, 0, 0, false);
        new CpclPrinter(link, PrinterLanguage.CPCL).drawGraphic(ImageEncodingTest.halfBlack(), 5, 6, 0, 0, false);
        zpl.drawGraphic("E:LOGO.GRF", ImageEncodingTest.halfBlack(), 0, 0);
        new CpclPrinter(link, PrinterLanguage.CPCL).drawGraphic("LOGO.PCX", ImageEncodingTest.halfBlack(), 10, 2);
        full().drawGraphic("E:SHOP.PNG", ImageEncodingTest.halfBlack(), 10, 2);
        waitFor(() -> printed().contains("PRINT") && printer.storage.files.size() == 3);
        assertTrue(printed().startsWith("^XA^FO5,6^GFA,4,4,2,F8H0F8H0^XZ"
                + "! 0 200 200 2 1\r\nCG 2 2 5 6 \u00f8\u0000\u00f8\u0000\r\nFORM\r\nPRINT\r\n"));
        assertArrayEquals(new byte[] {(byte) 0xF8, 0, (byte) 0xF8, 0}, printer.storage.files.get("E:LOGO.GRF"));
        assertEquals(10, printer.storage.files.get("E:LOGO.PCX")[0]);
        assertEquals((byte) 0x89, printer.storage.files.get("E:SHOP.PNG")[4]); // header, then the PNG
    }

    @Test
    public void storedFormatIsFilled() throws Exception {
        link.write(FORMAT.getBytes());
        ConfigurablePrinter full = full();
        FieldDescriptor[] fields = full.getFieldDescriptors("E:FMT.ZPL");
        assertEquals(1, fields.length);
        assertEquals("name", fields[0].fieldName);
        Map<Integer, String> values = new HashMap<>(Collections.singletonMap(1, "Ann"));
        full.sendVariables("E:FMT.ZPL", values);
        values.put(1, "Bob");
        full.setVariables("E:FMT.ZPL", values);
        waitFor(() -> printed().contains("Bob"));
        assertTrue(printed().startsWith("^XA^XFE:FMT.ZPL^FS^FN1^FDAnn^FS^XZ"));
        assertTrue(printed().contains("^A0N,30,30^FDBob^FS"));
    }

    @Test
    public void storedFormatFillsFieldsWhoseNumbersShareTheirFirstDigits() throws Exception {
        link.write("^XA^DFE:TEN.ZPL^FS^FN10^FS^XG^FN1,1,1^FS^FN2^FS^FN20^FS^XZ".getBytes());
        waitFor(() -> printer.storage.files.containsKey("E:TEN.ZPL"));
        Map<Integer, String> values = new HashMap<>();
        values.put(2, "two");
        values.put(10, "ten");
        values.put(20, "twenty");
        full().setFormatFields("E:TEN.ZPL", Collections.<Integer, Picture>singletonMap(1, ImageEncodingTest.halfBlack()), values);
        waitFor(() -> printed().contains("twenty"));
        assertTrue(printed().contains("^FDten^FS^XGR:SDK01.GRF,1,1^FS^FDtwo^FS^FDtwenty^FS^XZ"));
    }

    @Test
    public void fontFromAStreamThatPausesIsStoredWhole() throws Exception {
        full().storeFromStream(new SequenceInputStream(new ByteArrayInputStream("FONT".getBytes()),
                new ByteArrayInputStream("DATA".getBytes())), "E:SHOP");
        waitFor(() -> printer.storage.files.containsKey("E:SHOP.TTF"));
        assertArrayEquals("FONTDATA".getBytes(), printer.storage.files.get("E:SHOP.TTF"));
    }

    @Test
    public void printerIsControlled() throws Exception {
        ConfigurablePrinter full = full();
        full.pause();
        full.resume();
        full.cancel();
        full.calibrate();
        full.printConfigLabel();
        full.resetNetwork();
        full.restoreDefaults();
        full.sendDefaultNetworkPrompt();
        full.applySettings(Collections.singletonMap("print.tone", "25"));
        assertEquals("25", printer.settings.get("print.tone"));
        full.reset();
        assertEquals("0", printer.settings.get("device.pause"));
        assertTrue(printed().startsWith("~PP~PS~JA"));
        assertEquals("", printer.settings.get("zpl.calibrate"));
        assertEquals("settings", printer.settings.get("device.print_out_report"));
        assertEquals("y", printer.settings.get("device.prompted_network_reset"));
        assertEquals("reload printer", printer.settings.get("ezpl.restore_defaults"));
        assertEquals("y", printer.settings.get("device.prompted_default_network"));
        waitFor(() -> printer.resets == 1);
    }

    @Test
    public void filesAreStoredListedReadAndDeleted() throws Exception {
        ConfigurablePrinter full = full();
        full.writeFile("hello".getBytes(), "E:NOTE.TXT");
        assertArrayEquals("hello".getBytes(), printer.storage.files.get("E:NOTE.TXT"));
        assertArrayEquals(new String[] {"E:NOTE.TXT"}, full.listFiles());
        List<FileEntry> entries = full.listFileEntries();
        assertEquals("E:NOTE.TXT", entries.get(0).getFullName());
        assertEquals(5, entries.get(0).getSize());
        StorageInfo drive = full.getStorageInfo().get(0);
        assertEquals('E', drive.driveLetter);
        assertEquals(MemoryType.FLASH, drive.type);
        assertEquals("hello", new String(full.downloadFileBytes("E:NOTE.TXT")));
        full.deleteFile("E:NOTE.TXT");
        assertTrue(printer.storage.files.isEmpty());
    }

    @Test
    public void profileIsExportedAndRestored() throws Exception {
        link.write(FORMAT.getBytes());
        waitFor(() -> printer.storage.files.containsKey("E:FMT.ZPL"));
        byte[] format = printer.storage.files.get("E:FMT.ZPL");
        ConfigurablePrinter full = full();
        File profile = File.createTempFile("printer", ".zprofile");
        try (FileOutputStream out = new FileOutputStream(profile)) {
            full.exportTo(out);
        }
        printer.storage.files.clear();
        printer.settings.put("print.tone", "5");
        full.sendFileWithOptions(profile.getPath(), CloneMode.ALL, false);
        waitFor(() -> printer.storage.files.containsKey("E:FMT.ZPL"));
        assertArrayEquals(format, printer.storage.files.get("E:FMT.ZPL"));
        assertEquals("15", printer.settings.get("print.tone"));
        profile.delete();
    }

    @Test
    public void firmwareIsDownloadedAndThePrinterFoundAgainAfterItsReboot() throws Exception {
        System.setProperty("printer.discovery.address", "127.0.0.1");
        File firmware = File.createTempFile("firmware", ".zpl");
        Files.write(firmware.toPath(), FIRMWARE.getBytes());
        final List<String> reported = new ArrayList<>();
        full().uploadFile(firmware.getPath(), new PrintJob() {
            public void setPosition(int sent, int total) {
            }

            public void reset() {
            }

            public void onStatus(ConfigurablePrinter back, String appName) {
                reported.add(appName);
            }
        });
        assertEquals(Collections.singletonList("V99.1.1Z"), reported);
        assertEquals(FIRMWARE.substring(0, 18), printer.storage.firmware);
        assertEquals(1, printer.resets);
        firmware.delete();
    }
}
