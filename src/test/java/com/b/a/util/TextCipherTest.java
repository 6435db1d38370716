package com.b.a.util;

import static org.junit.Assert.assertEquals;

import com.cyvenia.stubs.labelprinter.PrinterStandIn;
import com.draterel.api.common.CipherKey;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.impl.ConnectionFactory;
import org.junit.Test;

/** TextCipher's setting wrappers read, set and run named settings over the key's connection. */
public class TextCipherTest {
    @Test
    public void settingsAreReadSetAndRun() throws Exception {
        PrinterStandIn printer = new PrinterStandIn().start();
        final Connection link = ConnectionFactory.create("TCP:127.0.0.1:" + printer.dataPort());
        link.open();
        try {
            // The key only supplies the open link; every call below goes over it.
            CipherKey key = new CipherKey() {
                public Connection getValue() {
                    return link;
                }
            };
            assertEquals("15", TextCipher.process("print.tone", key));
            TextCipher.applyPair("print.tone", "20", key);
            TextCipher.applyIndexed("media.speed", 6, key);
            // Reads back the value set two lines above.
            assertEquals("20", TextCipher.processRange("print.tone", key, 2000, 300));
            // The int passed to applyIndexed is stored as its text.
            assertEquals("6", printer.settings.get("media.speed"));
            TextCipher.convert("device.location", "shop", key);
            assertEquals("shop", printer.settings.get("device.location"));
        } finally {
            link.disconnect();
            printer.close();
        }
    }
}
