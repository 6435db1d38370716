/*
 * Runs LabelPrinter's static calls and the CSV and XML merges against a PrinterStandIn and a
 * PrinterFtp that share the printer's file storage. Setup points ConnectionFactory's static data
 * and status ports, and TcpFileSender's static port, at these servers, so every call that takes
 * only HOST reaches them. In the first test, files stored early are listed, read, fetched and
 * removed later, so the order of its steps matters.
 */
package com.draterel.printer.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.b.b.image.encoder.ImageEncodingTest;
import com.cyvenia.stubs.labelprinter.PrinterFtp;
import com.cyvenia.stubs.labelprinter.PrinterStandIn;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.impl.ConnectionFactory;
import com.draterel.printer.link.impl.TcpFileSender;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LabelPrinter's static jobs and the CSV and XML merges, from their public calls, against the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LabelPrinterTest {
    private static final String HOST = "127.0.0.1";
    /**
     * ^DF stores this format as E:FMT.ZPL, and ^FN1 and ^FN2 are the fields named name and price
     * that the merges fill.
     */
    private static final String FORMAT = "^XA^DFE:FMT.ZPL^FS^FO10,10^FN1\"name\"^FS^FO10,50^FN2\"price\"^FS^XZ";
    private PrinterStandIn printer;
    private PrinterFtp ftp;

    @Before
    public void start() throws Exception {
        printer = new PrinterStandIn().start();
        ConnectionFactory.DATA_PORT = printer.dataPort();
        ConnectionFactory.STATUS_PORT = printer.statusPort();
        ftp = new PrinterFtp(printer.storage);
        TcpFileSender.port = ftp.port();
    }

    @After
    public void stop() throws Exception {
        ftp.close();
        printer.close();
    }

    @Test
    public void staticJobsReachThePrinter() throws Exception {
        assertEquals("Ready To Print", LabelPrinter.getStatusLine(HOST));
        // Opening the head latch and then pausing make the status list start with Head Open and
        // Paused. The status line above was read before either change.
        printer.settings.put("head.latch", "open");
        LabelPrinter.pausePrinter(HOST);
        assertEquals(Arrays.asList("Head Open", "Paused", "Partial format is in progress: false",
                "Labels remaining in queue: 0", "Printing 0 labels remaining in current batch"),
                LabelPrinter.getStatusMessages(HOST));

        // sendData and uploadStreamRaw pass their text through unchanged, so it appears in what
        // the printer records as printed.
        LabelPrinter.sendData(HOST, "^XA^FDraw^FS^XZ");
        assertTrue(printer.printedText("^XA^FDraw^FS^XZ").contains("^XA^FDraw^FS^XZ"));
        LabelPrinter.uploadStreamRaw(HOST, new ByteArrayInputStream("^XA^FDmore^FS^XZ".getBytes()), "UTF-8");
        assertTrue(printer.printedText("^XA^FDmore^FS^XZ").contains("^XA^FDmore^FS^XZ"));

        // The GRF made by convertGraphicDefault goes into a temp file, because setFileAttribute
        // uploads from a local path under the printer name E:LOGO.GRF. Sending FORMAT then stores
        // E:FMT.ZPL, so two files exist for the listing.
        File logo = File.createTempFile("logo", ".grf");
        ByteArrayOutputStream grf = new ByteArrayOutputStream();
        LabelPrinter.convertGraphicDefault("LOGO.GRF", ImageEncodingTest.halfBlack(), grf);
        Files.write(logo.toPath(), grf.toByteArray());
        LabelPrinter.setFileAttribute(HOST, logo.getPath(), "E:LOGO.GRF");
        LabelPrinter.sendData(HOST, FORMAT);
        assertEquals(new HashSet<>(Arrays.asList("E:FMT.ZPL", "E:LOGO.GRF")),
                new HashSet<>(Arrays.asList(LabelPrinter.filterFiles(HOST, "*"))));
        assertTrue(new String(LabelPrinter.readFile(HOST, "E:FMT.ZPL", "UTF-8")).startsWith("~DZE:FMT.ZPL,80,:B64:"));
        ByteArrayOutputStream fetched = new ByteArrayOutputStream();
        // exportSettingsWithKey fetches the stored file over FTP with the given password, and the
        // bytes match storage. Any other key makes the FTP login fail, which surfaces as a
        // ConnectionException.
        LabelPrinter.exportSettingsWithKey(fetched, HOST, "E:LOGO.GRF", ftp.password);
        assertArrayEquals(printer.storage.files.get("E:LOGO.GRF"), fetched.toByteArray());
        try {
            LabelPrinter.exportSettingsWithKey(fetched, HOST, "E:LOGO.GRF", "wrong key");
            fail();
        } catch (ConnectionException refused) {
            // the printer's FTP server refuses another key
        }
        // downloadFile returns the same bytes. Of the two stored files, listFilesExcluding with
        // E:*.GRF returns only E:LOGO.GRF.
        assertArrayEquals(printer.storage.files.get("E:LOGO.GRF"), LabelPrinter.downloadFile(HOST, "E:LOGO.GRF"));
        assertArrayEquals(new String[] {"E:LOGO.GRF"}, LabelPrinter.listFilesExcluding(HOST, "E:*.GRF"));
        LabelPrinter.removeFile(HOST, "E:FMT.ZPL");
        assertEquals(0, LabelPrinter.filterFiles(HOST, "*").length);

        // getFileInfoMap maps each setting name to an entry whose value is the printer's setting
        // text, 15 for print.tone here. calibrateMedia empties zpl.calibrate, and one of the three
        // calls sends ~PH.
        assertEquals("Total Print Length: 1234 INCHES", LabelPrinter.getOdometerReport(HOST).get(0));
        assertEquals("15", LabelPrinter.getFileInfoMap(HOST).get("print.tone").getValue());
        LabelPrinter.calibrateMedia(HOST);
        LabelPrinter.feedMedia(HOST);
        LabelPrinter.cancelJob(HOST);
        assertTrue(printer.printedText("~PH").contains("~PH"));
        assertEquals("", printer.settings.get("zpl.calibrate"));
        int resets = printer.resets;
        // The reset is counted apart from the call, so await polls until the count rises. The
        // count must then have risen by exactly one.
        LabelPrinter.restartPrinter(HOST);
        PrinterStandIn.await("reset", () -> printer.resets > resets);
        assertEquals(resets + 1, printer.resets);
    }

    @Test
    public void csvAndXmlDataAreMergedIntoAStoredLabel() throws Exception {
        File template = File.createTempFile("fmt", ".zpl");
        Files.write(template.toPath(), FORMAT.getBytes());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The CSV headings run price,name, unlike the fields, but values are matched by name.
        // Label count 2 adds ^PQ2 to each row's label, and each label recalls the format with ^XF.
        // The output goes to out and is also sent to the printer, which stores the template.
        CsvPrinter.printCsv(HOST, new ByteArrayInputStream("price,name\n1.20,Apple\n0.90,Pear\n".getBytes()),
                template.getPath(), "2", out);
        String pear = "^XA^XFE:FMT.ZPL^FS^FN1^FDPear^FS^FN2^FD0.90^FS^PQ2^XZ";
        assertTrue(out.toString().endsWith("^FN1^FDApple^FS^FN2^FD1.20^FS^PQ2^XZ" + pear));
        assertTrue(printer.printedText(pear).endsWith(pear));
        assertTrue(printer.storage.files.containsKey("E:FMT.ZPL"));

        // no local template: it is read from the printer
        out.reset();
        // Only the printer name E:FMT.ZPL is given as template, so convert reads the format from
        // the printer; this relies on the CSV merge above having stored it. The _QUANTITY of 3
        // gives ^PQ3 despite the "1" passed, and the comma in 1,10 stays in the value.
        String xml = "<file _QUANTITY=\"3\"><label><variable name=\"name\">Fig</variable>"
                + "<variable name=\"price\">1,10</variable></label></file>";
        XmlToCsvConverter.convert(HOST, new ByteArrayInputStream(xml.getBytes()), "E:FMT.ZPL", "1", out);
        assertEquals("^XA^XFE:FMT.ZPL^FS^FN1^FDFig^FS^FN2^FD1,10^FS^PQ3^XZ", out.toString());
    }
}
