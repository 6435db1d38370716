/*
 * Runs the reader's file services against the reader object and checks what ends up in its files:
 * terminal config install, MAC verification, remote key injection, clock adjustment and MAC config
 * install. Each service reports through a listener that sets done on completion or adds to errors.
 * Some tests pair first; each starts its service, awaits done or an error, then reads the reader's
 * files, KSN or clock offset. tempFile writes content to a temporary file removed at JVM exit,
 * because the services take file paths.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvenia.mintegrate.chipandpin.driver.ReaderTestBase;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs 6 to 10: config files, MAC check, key injection, clock, MAC config. */
public class ReaderFileJobsTest extends ReaderTestBase {

    /**
     * Set by each listener's completion callback; JUnit makes a new test instance per test, so
     * each test starts with it false.
     */
    private final AtomicBoolean done = new AtomicBoolean();

    private File tempFile(byte[] content) throws Exception {
        File file = File.createTempFile("reader", ".cfg");
        file.deleteOnExit();
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void installsTerminalConfigFiles() throws Exception {
        // Byte i holds i cast to a byte, wrapping after 255 (256 becomes 0), so the 700-byte file
        // compared below isn't uniform.
        byte[] content = new byte[700];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        MIURAInstallConfigureFilesService.MIURAInstallConfigureFilesListener listener =
                new MIURAInstallConfigureFilesService.MIURAInstallConfigureFilesListener() {
                    public void onProgress(float progress) { }
                    public void onComplete() { done.set(true); }
                    public void onError(MIURAError error) { errors.add(error); }
                    public void onCardReaderConnected() { }
                };
        pair(listener);
        HashMap<String, String> files = new HashMap<>();
        // Keys are the names the files must get on the reader; values are paths to local temporary
        // files.
        files.put("emv.cfg", tempFile(content).getPath());
        files.put("ctls.cfg", tempFile("ctls".getBytes()).getPath());
        new MIURAInstallConfigureFilesService(listener).startFileInstall(files);
        await(done::get);
        assertArrayEquals(content, reader.file("emv.cfg"));
        assertArrayEquals("ctls".getBytes(), reader.file("ctls.cfg"));
        assertTrue(reader.commands().contains("D0000100"));
    }

    private void verifyMac(String mac, File file) throws Exception {
        MiuraVerifyMACService.MiuraVerifyMacServiceListener listener = new MiuraVerifyMACService.MiuraVerifyMacServiceListener() {
            public void onComplete() { done.set(true); }
            public void onError(MIURAError error) { errors.add(error); }
            public void onCardReaderConnected() { }
        };
        new MiuraVerifyMACService(listener).start(mac, file.getPath(), false);
        // Waits for either outcome, so the wrong-MAC test returns as soon as its error arrives.
        await(() -> done.get() || !errors.isEmpty());
    }

    @Test
    public void verifiesAFilesMac() throws Exception {
        File file = tempFile("terminal settings".getBytes());
        // The reader object MACs the file's SHA-256 digest, and MAC.data must then hold that
        // digest, so the service sends the digest rather than the file's bytes.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()));
        verifyMac(reader.mac(digest), file);
        assertTrue(errorCodes(), done.get());
        assertArrayEquals(digest, reader.file("MAC.data"));
    }

    @Test
    public void aWrongMacFails() throws Exception {
        // A fixed MAC that doesn't match the file must end in error 2011.
        verifyMac("0011223344556677", tempFile("terminal settings".getBytes()));
        assertEquals(2011, errors.get(0).getErrorCode());
    }

    @Test
    public void injectsKeysFromTheHost() throws Exception {
        AtomicReference<String> iksn = new AtomicReference<>();
        MIURARemoteKeyInjectionService service = new MIURARemoteKeyInjectionService();
        MIURARemoteKeyInjectionService.MIURARemoteKeyInjectionListener listener =
                new MIURARemoteKeyInjectionService.MIURARemoteKeyInjectionListener() {
                    public void onKeyInjectionStart() { }
                    // Answers the reader at once: the suggested IKSN is decoded from hex to ASCII
                    // for the assertion, each key field is the hex of "KEY", and the KSN is sent
                    // hex-encoded.
                    public void onDeviceResponse(StringBuffer prodSign, StringBuffer suggestedIksn,
                                                 StringBuffer keyload, StringBuffer terminal) {
                        iksn.set(HexUtils.hexToAscii(suggestedIksn.toString()));
                        String hex = HexUtils.asciiToHex("KEY");
                        service.onServerResponse(hex, hex, hex, hex, HexUtils.asciiToHex("FFFF0000000001E00000"), hex, hex, null);
                    }
                    public void onProgress(float progress) { }
                    public void onComplete() { done.set(true); }
                    public void onError(MIURAError error) { errors.add(error); }
                    public void onCardReaderConnected() { }
                };
        pair(listener);
        service.startWithOnTerminalResponse(listener);
        await(done::get);
        // The suggested IKSN comes from the reader object, while the KSN sent back in
        // onServerResponse must become the reader's ksn.
        assertEquals("FFFF9876543210E00001", iksn.get());
        assertTrue(reader.keysLoaded());
        assertEquals("FFFF0000000001E00000", reader.ksn);
        // HSM.crt must hold the text KEY, so a hex field from onServerResponse is stored decoded.
        assertEquals("KEY", new String(reader.file("HSM.crt"), StandardCharsets.US_ASCII));
    }

    @Test
    public void setsTheReadersClock() throws Exception {
        // Puts the reader's clock 3,600,000 ms, one hour, behind; after the service runs, the
        // offset must be under 5 s either way.
        reader.setClockOffsetMs(-3_600_000);
        MIURAAdjustSystemClockService.MIURAAdjustSystemClockServiceListener listener =
                new MIURAAdjustSystemClockService.MIURAAdjustSystemClockServiceListener() {
                    public void onSystemClockServiceCompletion() { done.set(true); }
                    public void onError(MIURAError error) { errors.add(error); }
                    public void onCardReaderConnected() { }
                };
        pair(listener);
        new MIURAAdjustSystemClockService(listener).adjustSystemClock(Calendar.getInstance());
        await(done::get);
        assertTrue(Math.abs(reader.clockOffsetMs()) < 5000);
    }

    @Test
    public void installsTheMacConfig() throws Exception {
        startMacInstall(true);
        await(done::get);
        // mac.cfg must hold the config file's content, "mac " plus the KSN given to onGetKSN; the
        // smac file is written hex-encoded and must be stored decoded as smac.
        assertEquals("mac " + reader.ksn, new String(reader.file("mac.cfg"), StandardCharsets.US_ASCII));
        assertEquals("smac", new String(reader.file("mac.cfg.smac"), StandardCharsets.US_ASCII));
    }

    @Test
    public void aMacConfigThatCannotBeReadIsReported() throws Exception {
        startMacInstall(false);
        await(() -> done.get() || !errors.isEmpty());
        // A config path that doesn't exist must end in error 10002.
        assertEquals(errorCodes(), 10002, errors.get(0).getErrorCode());
    }

    // Installs the MAC config for the reader's KSN, from a readable file or from a path that doesn't exist.
    private void startMacInstall(boolean readable) {
        // The listener is built before the service, so it reaches the service through this
        // reference, set just below.
        AtomicReference<MIURAInstallMACService> service = new AtomicReference<>();
        MIURAInstallMACService.onEventListener listener = new MIURAInstallMACService.onEventListener() {
            public void onGetKSN(String ksn) {
                try {
                    // The files are written only once the KSN arrives, so the config can contain
                    // it.
                    service.get().setMacConfig(readable ? tempFile(("mac " + ksn).getBytes()).getPath() : "/nonexistent/mac.cfg",
                            tempFile(HexUtils.asciiToHex("smac").getBytes()).getPath(), null);
                } catch (Exception e) {
                    // This override declares no checked exceptions, so the ones tempFile throws
                    // are wrapped unchecked.
                    throw new IllegalStateException(e);
                }
            }
            public void onCompleteMacService() { done.set(true); }
            public void onError(MIURAError error) { errors.add(error); }
            public void onCardReaderConnected() { }
        };
        service.set(new MIURAInstallMACService(listener));
        service.get().start();
    }
}
