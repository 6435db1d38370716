package com.draterel.printer.example;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.b.a.c.adapter.ConnectionAdapter;
import com.b.a.c.adapter.PrinterAdapter;
import com.cyvenia.stubs.labelprinter.PrinterStandIn;
import com.draterel.api.connection.ConnectionManager;
import com.draterel.api.connection.ConnectionTarget;
import com.draterel.api.connection.NetworkTarget;
import com.draterel.api.printer.PrinterPort;
import com.draterel.printer.core.LabelPrinter;
import com.draterel.printer.core.PrinterFactory;
import com.draterel.printer.core.discovery.NetworkDiscoverer;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.impl.ConnectionFactory;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The label-printer library used as a caller would: find a printer, read its status, print a label
 * with an image, list its files. The printer is the stand-in, on 127.0.0.1 (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class LabelPrinterExample {
    @Test
    public void run() throws Exception {
        System.setProperty("printer.discovery.address", "127.0.0.1");
        PrinterStandIn standIn = new PrinterStandIn().start();
        try {
            // find a printer
            final BlockingQueue<ConnectionTarget> found = new ArrayBlockingQueue<ConnectionTarget>(8);
            // Discovery reports each printer through connect on the adapted ConnectionManager. The
            // queue hands the first one to this thread, which waits up to 20 seconds.
            NetworkDiscoverer.discoverAll(new ConnectionAdapter(new ConnectionManager() {
                public void connect(ConnectionTarget target) {
                    found.add(target);
                }

                public void finishDiscovery() {
                }

                public void reportError(String message) {
                    System.out.println("discovery failed: " + message);
                }
            }));
            NetworkTarget printer = (NetworkTarget) found.poll(20, TimeUnit.SECONDS);
            // TCP:host:port names a single data link, the form that ConnectionFactory.create and
            // LabelPrinter accept.
            String address = "TCP:" + printer.address + ":" + printer.port;
            System.out.println("found a printer at " + address);

            // read its status
            System.out.println("status: " + LabelPrinter.getStatusLine(address));

            // print a label with an image: store the image, then a label that shows it
            Bitmap logo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            logo.eraseColor(Color.WHITE);
            // Black pixels at (i, i) and (15 - i, i) draw both diagonals, making an X on the white
            // 16 by 16 image.
            for (int i = 0; i < 16; i++) {
                logo.setPixel(i, i, Color.BLACK);
                logo.setPixel(15 - i, i, Color.BLACK);
            }
            Connection connection = ConnectionFactory.create(address);
            connection.open();
            try {
                // The graphics port stores the bitmap on the printer as E:LOGO.GRF over this open
                // connection. The label's ^XG recalls it by that name, so drawing must come first.
                PrinterPort port = new PrinterAdapter(PrinterFactory.create(connection));
                port.getGraphicsPort().drawGraphic("E:LOGO.GRF", logo, 0, 0);
                LabelPrinter.sendData(address, "^XA^FO20,20^XGE:LOGO.GRF,1,1^FS^FO60,20^A0N,30,30^FDHello^FS^XZ");

                // list its files
                System.out.println("files: " + Arrays.toString(port.getFileListPort().listFiles()));
            } finally {
                // Disconnecting in finally releases the link even if drawing or listing throws.
                connection.disconnect();
            }
            Thread.sleep(300);
            System.out.println("the printer printed: " + standIn.printed.toString("ISO-8859-1"));
        } finally {
            standIn.close();
        }
    }
}
