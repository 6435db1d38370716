package com.b.a.c.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.cyvenia.stubs.labelprinter.PrinterStandIn;
import com.draterel.api.connection.ConnectionManager;
import com.draterel.api.connection.ConnectionTarget;
import com.draterel.api.connection.NetworkTarget;
import com.draterel.api.printer.PrinterMode;
import com.draterel.api.printer.PrinterPort;
import com.draterel.printer.core.PrinterDevice;
import com.draterel.printer.core.PrinterFactory;
import com.draterel.printer.core.discovery.NetworkDiscoverer;
import com.draterel.printer.error.ContentFactory;
import com.draterel.printer.error.NameQueryFactory;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.impl.ConnectionFactory;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The port API over a printer device, and discovery handed on to a connection manager, against the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrinterAdapterTest {
    /**
     * A stored format named E:FMT.ZPL with one field, number 1, named "name". Later asserts
     * compare the field name and the read-back file bytes with this exact string.
     */
    private static final String FORMAT = "^XA^DFE:FMT.ZPL^FS^FO10,10^FN1\"name\"^FS^XZ";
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

    @Test
    public void portsOfAZplAndACpclPrinter() throws Exception {
        link.write(FORMAT.getBytes());
        PrinterPort zpl = new PrinterAdapter(PrinterFactory.create(link));
        assertEquals(PrinterMode.ZPL, zpl.getPrinterMode());
        // In ZPL mode the adapter has no status port. The CPCL adapter further down does have one.
        assertNull(zpl.getStatusPort());
        assertNotNull(zpl.getProtocol());
        assertEquals("name", zpl.getVariablePort().getFieldDescriptors("E:FMT.ZPL")[0].fieldName);
        zpl.getVariablePort().sendVariables("E:FMT.ZPL", Collections.singletonMap(1, "Apple"));
        // An 8 by 1 bitmap is exactly one byte wide. Only pixel 0 is black, so the row byte is
        // 0x80, which shows up as the "80" after the counts 1,1,1 in the expected output.
        Bitmap logo = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.WHITE);
        logo.setPixel(0, 0, Color.BLACK);
        zpl.getGraphicsPort().drawGraphic(logo, 5, 6, 0, 0, false);
        zpl.getControlPort().pause();
        // The expected tail follows call order: the filled variable, then the graphic at 5,6, then
        // the pause command.
        assertTrue(printer.printedText("~PP").endsWith("^FN1^FDApple^FS^XZ^XA^FO5,6^GFA,1,1,1,80^XZ~PP"));
        assertEquals("1", printer.settings.get("device.pause"));
        assertArrayEquals(new String[] {"E:FMT.ZPL"}, zpl.getFileListPort().listFilesByExtension(new String[] {"ZPL"}));

        assertNull(ContentFactory.create(PrinterFactory.create(link)));
        printer.settings.put("appl.name", "SH 2.1");
        PrinterDevice device = PrinterFactory.create(link);
        assertEquals(FORMAT, new String(ContentFactory.create(device).readFile("E:FMT.ZPL")));
        // One name is listed at index 0, the stored format.
        assertEquals(1, NameQueryFactory.create(device).listNames(0).length);
        PrinterPort cpcl = new PrinterAdapter(device);
        assertEquals(PrinterMode.CPCL, cpcl.getPrinterMode());
        assertArrayEquals(new String[] {"E:FMT.ZPL"}, cpcl.getStatusPort().listNames(1));
        assertEquals(FORMAT, new String(cpcl.getCpclPort().readFile("E:FMT.ZPL")));
    }

    @Test
    public void discoveredPrinterIsHandedOnAsATarget() throws Exception {
        // A one-element array lets the anonymous manager hand the target back to the test thread.
        final ConnectionTarget[] found = new ConnectionTarget[1];
        final CountDownLatch done = new CountDownLatch(1);
        NetworkDiscoverer.discoverHost(new ConnectionAdapter(new ConnectionManager() {
            public void connect(ConnectionTarget target) {
                found[0] = target;
            }

            public void finishDiscovery() {
                done.countDown();
            }

            public void reportError(String message) {
            }
        }), "127.0.0.1");
        // await returns true only if finishDiscovery ran within 20 seconds. found[0] is read only
        // after that.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals("127.0.0.1", found[0].address);
        assertEquals(printer.dataPort(), ((NetworkTarget) found[0]).port);
    }
}
