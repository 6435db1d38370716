/*
 * Drives BluetoothHandler against the reader object: it finds the paired device, checks its name,
 * connects, and collects the ConnectionEvents posted on the default EventBus. The first event must
 * report a connection. After the reader drops the link, a second event must arrive carrying code
 * 1007.
 */
package com.cyvenia.mintegrate.chipandpin.driver.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvenia.mintegrate.chipandpin.driver.ReaderTestBase;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.event.ConnectionEvent;
import com.cyvenia.mintegrate.chipandpin.driver.services.BaseDriverListener;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothHandlerTest extends ReaderTestBase {

    /**
     * EventBus calls onEvent for each posted ConnectionEvent; the copy-on-write list lets await
     * poll its size while events are added.
     */
    public static class Events {
        final List<ConnectionEvent> seen = new CopyOnWriteArrayList<>();

        public void onEvent(ConnectionEvent event) {
            seen.add(event);
        }
    }

    @Test
    public void connectsToThePairedReaderAndReportsALostLink() throws Exception {
        Events events = new Events();
        EventBus.getDefault().register(events);
        BluetoothHandler handler = BluetoothHandler.getBluetoothHandler(RuntimeEnvironment.getApplication(),
                new BaseDriverListener() {
                    public void onError(MIURAError error) { errors.add(error); }
                    public void onCardReaderConnected() { }
                });

        assertTrue(handler.iteratePairedDevice());
        assertEquals(reader.name, handler.getDeviceName());
        assertTrue(handler.connectToDevice());
        // The connected event is awaited rather than read at once, since connectToDevice returns
        // before it is posted.
        await(() -> !events.seen.isEmpty());
        assertTrue(events.seen.get(0).isConnected());

        reader.dropLink(RuntimeEnvironment.getApplication());
        // Exactly two events must be seen: the connection, then the lost link.
        await(() -> events.seen.size() == 2);
        assertEquals(1007, events.seen.get(1).getCode());
    }
}
