/*
 * Feeds hex strings to ResponseParser in chunks and collects the TransactionResult objects it
 * posts on the default EventBus. The tests check that frames come out the same however the input
 * is split across reads. feed registers the collector, passes each read in order, then polls for
 * up to 30 s until the expected count is seen. stop shuts the parser down and unregisters the
 * collector after each test.
 */
package com.cyvenia.mintegrate.chipandpin.driver.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvenia.mintegrate.chipandpin.driver.response.TransactionResult;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Framing of replies: reads are split into frames whatever their boundaries. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    public static class Replies {
        final List<TransactionResult> seen = new CopyOnWriteArrayList<>();

        public void onEvent(TransactionResult result) {
            seen.add(result);
        }
    }

    private final Replies replies = new Replies();
    private final ResponseParser parser = new ResponseParser();

    /**
     * Registers before feeding so no reply posted during the reads is missed; it returns the live
     * list, which can still grow after it returns.
     */
    private List<TransactionResult> feed(int expected, String... reads) throws InterruptedException {
        EventBus.getDefault().register(replies);
        for (String read : reads) {
            parser.feed(read, false);
        }
        // Polls in 10 ms steps until the expected number of replies arrives or 3000 rounds pass,
        // leaving the count for the caller to assert.
        for (int i = 0; i < 3000 && replies.seen.size() < expected; i++) {
            Thread.sleep(10);
        }
        return replies.seen;
    }

    @After
    public void stop() {
        // Stopping the parser and unregistering keeps one test's replies out of the next test's
        // list.
        parser.stop();
        EventBus.getDefault().unregister(replies);
    }

    @Test
    public void severalFramesInOneRead() throws Exception {
        List<TransactionResult> seen = feed(2, "010002900093" + "014008E10448020300900075");
        assertEquals(2, seen.size());
        assertTrue(seen.get(1).getDataBuffer().toString().startsWith("E104480203"));
    }

    @Test
    public void framesSplitAcrossReadsKeepWhatFollows() throws Exception {
        // The first frame spans the first two reads, and the second frame spans the second and
        // third reads, whose tail is a whole third frame; all three must be delivered.
        List<TransactionResult> seen = feed(3, "01", "0002900093010002", "9F2380" + "010002900093");
        assertEquals(3, seen.size());
        assertEquals("9F23", seen.get(1).getStatusWord1() + seen.get(1).getStatusWord2());
    }

    @Test
    public void aFrameWhoseCheckByteComesInTheNextReadIsQueuedOnce() throws Exception {
        // The first frame's last byte arrives only at the start of the second read; that frame
        // must be posted once, followed by the whole frame after it.
        List<TransactionResult> seen = feed(2, "0100029000", "93" + "014008E10448020300900075");
        assertTrue(seen.get(1).getDataBuffer().toString().startsWith("E104480203"));
    }

    @Test
    public void chainedFramesMakeOneReply() throws Exception {
        List<TransactionResult> seen = feed(1, "010104E1044802" + "00", "010004" + "0300900000");
        // Waits a little after the expected reply so a wrong extra reply, if one were posted,
        // would be counted.
        Thread.sleep(100);
        assertEquals(1, seen.size());
        // The data parts of the two chained frames are joined into one buffer.
        assertEquals("E10448020300", seen.get(0).getDataBuffer().toString());
    }
}
