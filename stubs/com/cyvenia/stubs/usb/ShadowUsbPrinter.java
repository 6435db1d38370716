// Robolectric shadow of UsbDeviceConnection for the label-printer stand-in of stubs/ attached over USB (a
// device, so a plain stand-in). Robolectric's own shadow writes every bulk transfer to one outgoing pipe,
// whatever the endpoint's direction; this one hands an OUT transfer to the PrinterStandIn attached as the
// connection's device and returns its answers on IN transfers (0 bytes when none came within the timeout).
// attach() puts the printer on the app's UsbManager; while the stand-in is away at a reset, its device is
// off the bus. Registered in robolectric.properties.
package com.cyvenia.stubs.usb;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.cyvenia.stubs.labelprinter.PrinterStandIn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(UsbDeviceConnection.class)
public class ShadowUsbPrinter extends ShadowUsbDeviceConnection {

    private static final Map<String, PrinterStandIn> PRINTERS = new ConcurrentHashMap<>();

    @RealObject
    private UsbDeviceConnection connection;
    private final StringBuilder pending = new StringBuilder();
    private final ByteArrayOutputStream answers = new ByteArrayOutputStream();
    private volatile boolean closed;

    /**
     * Attaches the printer to the UsbManager, permission granted: a device with one printer-class interface
     * holding a bulk IN and a bulk OUT endpoint. While the printer is away at a reset the device is removed.
     */
    public static UsbDevice attach(UsbManager manager, PrinterStandIn printer) {
        UsbInterface printerInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printerInterface.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0) });
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 0);
        configuration.setInterfaces(new Parcelable[] { printerInterface });
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/" + (PRINTERS.size() + 2), 0, 0, 0, 0, 0,
                "stand-in", printer.settings.get("device.product_name"), "1.0",
                new UsbConfiguration[] { configuration }, printer.settings.get("device.unique_id"), false, false,
                false, false, false).build(new IUsbSerialReader.Default());
        PRINTERS.put(device.getDeviceName(), printer);
        ShadowUsbManager bus = shadowOf(manager);
        bus.addOrUpdateUsbDevice(device, true);
        printer.presence = back -> {
            if (back) {
                bus.addOrUpdateUsbDevice(device, true);
            } else {
                bus.removeUsbDevice(device);
            }
        };
        return device;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        synchronized (answers) {
            try {
                if (closed) {
                    return -1;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    UsbDevice device = ReflectionHelpers.getField(connection, "mDevice");
                    PRINTERS.get(device.getDeviceName()).receive(pending, buffer, offset, length, answers);
                    answers.notifyAll();
                    return length;
                }
                // A timeout of 0 returns at once here, while Android's bulkTransfer treats 0 as
                // waiting without limit.
                for (long end = System.currentTimeMillis() + timeout; answers.size() == 0 && !closed
                        && System.currentTimeMillis() < end;) {
                    answers.wait(Math.max(1, end - System.currentTimeMillis()));
                }
            } catch (IOException | InterruptedException e) {
                return -1;
            }
            if (closed) {
                return -1;
            }
            byte[] all = answers.toByteArray();
            int count = Math.min(length, all.length);
            System.arraycopy(all, 0, buffer, offset, count);
            answers.reset();
            answers.write(all, count, all.length - count);
            return count;
        }
    }

    /** Drops the link: its transfers fail from now on. */
    @Implementation
    protected void close() {
        synchronized (answers) {
            closed = true;
            answers.notifyAll();
        }
    }
}
