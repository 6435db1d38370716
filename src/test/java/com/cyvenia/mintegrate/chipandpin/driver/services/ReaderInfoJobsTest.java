/*
 * Drives the MIURA device-info and display-message services against the simulated reader from
 * ReaderTestBase, and checks what comes back. readDetails connects and fetches the info once. Both
 * tests call it first, so the display test also runs on a connected reader.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvenia.mintegrate.chipandpin.driver.ReaderTestBase;
import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.dto.ContextHolder;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/** Jobs 2 and 3: the reader's details, text on its display. */
public class ReaderInfoJobsTest extends ReaderTestBase {

    /**
     * Filled by the listener's completion callback and null until the reply arrives, which is the
     * condition readDetails waits on.
     */
    private final AtomicReference<MIURAGetDeviceInfoResponse> info = new AtomicReference<>();

    private void readDetails() throws InterruptedException {
        MIURAGetDeviceInfoService.MIURADeviceInfoServiceListener listener =
                new MIURAGetDeviceInfoService.MIURADeviceInfoServiceListener() {
                    public void onDeviceInfoCompletion(MIURAGetDeviceInfoResponse response) { info.set(response); }
                    public void onError(MIURAError error) { errors.add(error); }
                    public void onCardReaderConnected() { }
                };
        // The handler gets the same listener and walks the paired devices before the info request
        // goes out, so errors from either path end up in the shared errors list.
        BluetoothHandler.getBluetoothHandler(ContextHolder.getContext(), listener).iteratePairedDevice();
        new MIURAGetDeviceInfoService(listener, true).getDeviceInfo();
        await(() -> info.get() != null);
    }

    @Test
    public void readsTheReadersDetails() throws Exception {
        // Set on the simulated reader before the read, so the reply can be checked against a known
        // value.
        reader.battery = 57;
        readDetails();
        MIURAGetDeviceInfoResponse response = info.get();
        assertEquals(reader.serial, response.getDeviceSerialNumber());
        assertEquals(57, response.getBatteryLevel());
        assertEquals(reader.ksn, response.getDeviceKSN());
        assertEquals("yes", response.getDeviceInfo().get("contactless"));
        assertEquals("emv.cfg", response.getConfigFileArray().get(2).getValue());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void showsTextOnTheReader() throws Exception {
        readDetails();
        new MIURADisplayMessageService().showMessage("Hello-World");
        // The hyphen in the message reaches the reader's display as a line break.
        await(() -> reader.displays().contains("Hello\nWorld"));
    }
}
