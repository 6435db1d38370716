/*
 * Base class for driver tests run under Robolectric. Before each test it sets the application
 * context and installs the reader object. After each test it cancels timers, closes any Bluetooth
 * link, stops the reader and clears EventBus's default instance by reflection, so the next test
 * starts with a new bus. Subclasses collect listener errors in errors, find the paired reader with
 * pair, and block with await, which idles the main looper between checks so work posted to it
 * runs.
 */
package com.cyvenia.mintegrate.chipandpin.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.dto.ContextHolder;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.util.TimerManager;
import com.cyvenia.stubs.reader.ReaderStandIn;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Runs the driver against the reader stand-in on a Robolectric bonded device. */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderTestBase {

    protected final ReaderStandIn reader = new ReaderStandIn();
    /**
     * A copy-on-write list lets errorCodes and await iterate while listener callbacks append to
     * it.
     */
    protected final List<MIURAError> errors = new CopyOnWriteArrayList<>();

    @Before
    public void installReader() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        reader.install();
    }

    @After
    public void closeLink() throws Exception {
        TimerManager.cancelAll();
        if (BluetoothHandler.getBluetoothHandler() != null) {
            BluetoothHandler.getBluetoothHandler().closeBluetoothConnection();
        }
        reader.stop();
        // EventBus keeps its default bus in a private static field; nulling it makes the next
        // getDefault build a new bus, so subscribers registered in this test don't receive events
        // from the next one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Joins each error as "code message; " so a failing assertion shows everything the driver
     * reported.
     */
    protected String errorCodes() {
        StringBuilder sb = new StringBuilder();
        for (MIURAError error : errors) {
            sb.append(error.getErrorCode()).append(' ').append(error.getErrorMessage()).append("; ");
        }
        return sb.toString();
    }

    /** Finds the paired reader, as the SDK does before it starts a service. */
    protected void pair(com.cyvenia.mintegrate.chipandpin.driver.services.BaseDriverListener listener) {
        assertTrue(BluetoothHandler.getBluetoothHandler(ContextHolder.getContext(), listener).iteratePairedDevice());
    }

    /** Lets the main looper run until the condition holds (30 s at most). */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        // 3000 rounds of about 10 ms give the 30 s limit; each round first idles the main looper
        // and stops early once the condition holds.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, and the failure message carries the
        // collected error codes.
        assertTrue("condition not reached; errors: " + errorCodes(), condition.getAsBoolean());
    }
}
