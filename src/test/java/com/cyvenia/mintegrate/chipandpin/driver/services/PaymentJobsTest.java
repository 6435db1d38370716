/*
 * Runs whole payments through MIURATransactionService against the reader object, with the listener
 * host standing for the app and the payment host. start first fetches device info after finding
 * the paired reader, then loads the account selection config and starts a transaction with a fixed
 * amount and country. pay presents a card and waits for the finished response or an error. The
 * host listener picks the second offered application, answers online authorisation with a response
 * code taken from hostCode, adding a MAC when eftpos is set, removes the card when asked and
 * confirms status updates. Tests set hostCode, eftpos and forcePin before start reads them.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvenia.mintegrate.chipandpin.driver.ReaderTestBase;
import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig;
import com.cyvenia.mintegrate.chipandpin.driver.dto.ContextHolder;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.request.MIURAPaymentRequest;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAApplicationSummary;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURATransactionResponse;
import com.cyvenia.mintegrate.chipandpin.driver.response.MiuraServerResponse;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;
import com.cyvenia.mintegrate.chipandpin.driver.util.JsonConfigLoader;
import com.cyvenia.stubs.reader.Card;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Job 4: payments by chip, swipe and contactless, answered by the host as the SDK does. */
public class PaymentJobsTest extends ReaderTestBase {

    /**
     * Set by onTransactionFinished; pay and the tests poll it to know the transaction ended.
     */
    private final AtomicReference<MIURATransactionResponse> finished = new AtomicReference<>();
    /**
     * Every authorisation data string passed to onOnlineAuthorisationRequired, in order, so a test
     * can check what was sent online on each payment.
     */
    private final List<String> onlineData = new CopyOnWriteArrayList<>();
    /**
     * Response code the host answers with; hostDeclineIsReported sets it to 3035 and expects
     * DECLINED.
     */
    private String hostCode = "3030";
    /**
     * Read by start into the request, and by the host to decide whether its answer carries a MAC.
     */
    private boolean eftpos;
    /**
     * Copied by start into the request's force-online-PIN-for-credit option.
     */
    private boolean forcePin;
    /**
     * Made anew by each start; the host listener calls back into it, so it must be set before any
     * callback arrives.
     */
    private MIURATransactionService service;
    /**
     * Kept so a test can start a second payment with the same request on the same service.
     */
    private MIURAPaymentRequest request;

    private final MIURATransactionService.MIURATransactionServiceListener host =
            new MIURATransactionService.MIURATransactionServiceListener() {
                // Picks apps.get(1), so at least two applications must be offered; when
                // removeInsteadOfChoosing is set, it removes the card and leaves the selection
                // unanswered.
                public void onApplicationSelection(ArrayList<MIURAApplicationSummary> apps) {
                    if (removeInsteadOfChoosing != null) {
                        reader.removeCard();
                        return;
                    }
                    service.onFinishApplicationSelection(apps.get(1));
                }
                public void onCardDetected() { }
                public void onPrepareWaitForCard() { }
                public void onOnlineAuthorisationRequired(String data, String details, MIURATransactionResponse r) {
                    onlineData.add(data);
                    MiuraServerResponse answer = new MiuraServerResponse();
                    // The answer data is the fixed prefix 8A02 followed by hostCode, so by default
                    // it is 8A023030.
                    String hostData = "8A02" + hostCode;
                    // an EFTPOS host signs its answer; the reader checks the MAC
                    answer.setAuthorisationDataString(eftpos
                            ? hostData + "DFAE0608" + reader.mac(HexUtils.hexToBytes(hostData)) : hostData);
                    answer.setTransactionId("T1");
                    service.onFinishOnlineAuthorisation(answer);
                }
                public void onTerminalStatusChanged(int type, String details) { }
                public void onTransactionFinished(MIURATransactionResponse r) { finished.set(r); }
                public void onWaitForRemoveCard(MIURATransactionResponse r) { reader.removeCard(); }
                public void onWaitForUpdateTransactionStatus(MIURATransactionResponse r) {
                    // Always confirms the transaction status with true.
                    service.updateTransactionStatus(true);
                }
                public void onError(MIURAError error) { errors.add(error); }
                public void onCardReaderConnected() { }
            };

    /**
     * When non-null, application selection removes the card instead of choosing; only
     * cardPulledDuringApplicationSelectionCancels sets it.
     */
    private Card removeInsteadOfChoosing;

    private void start(MIURAPaymentRequest.PaymentMode mode) throws Exception {
        AtomicReference<MIURAGetDeviceInfoResponse> info = new AtomicReference<>();
        MIURAGetDeviceInfoService.MIURADeviceInfoServiceListener setup =
                new MIURAGetDeviceInfoService.MIURADeviceInfoServiceListener() {
                    public void onDeviceInfoCompletion(MIURAGetDeviceInfoResponse response) { info.set(response); }
                    public void onError(MIURAError error) { errors.add(error); }
                    public void onCardReaderConnected() { }
                };
        // The handler is created with the setup listener and finds the paired reader before the
        // device info service talks to it.
        BluetoothHandler.getBluetoothHandler(ContextHolder.getContext(), setup).iteratePairedDevice();
        new MIURAGetDeviceInfoService(setup, false).getDeviceInfo();
        // The transaction starts only after the device info exchange with the reader has
        // completed.
        await(() -> info.get() != null);

        AtomicReference<AccountSelectionConfig> config = new AtomicReference<>();
        new JsonConfigLoader(new JsonConfigLoader.ConfigCallback() {
            public void onError(MIURAError error) { errors.add(error); }
            public void onConfigLoaded(AccountSelectionConfig c) { config.set(c); }
        }).loadConfig(ContextHolder.getContext(), null, true);

        request = new MIURAPaymentRequest();
        request.setAmount("1234");
        request.setCountryCode("0036");
        request.setIsContactlessSupported(true);
        request.setShouldDeviceHandleApplicationSelection(true);
        request.setAccountSelectionConfig(config.get());
        request.setPaymentMode(mode);
        request.setIsEFTPOSSupported(eftpos);
        request.setForceOnlinePinForCredit(forcePin);
        service = new MIURATransactionService(host);
        // Only starts the transaction; pay presents the card afterwards, and the waiting-for-card
        // tests present none.
        service.startTranscationWithAmount(request);
    }

    private MIURATransactionResponse pay(Card card, MIURAPaymentRequest.PaymentMode mode) throws Exception {
        start(mode);
        reader.present(card);
        // Stops on either outcome, then fails with the error list if any error arrived, so a test
        // never goes on with a null response after an error.
        await(() -> finished.get() != null || !errors.isEmpty());
        assertTrue(errorCodes(), errors.isEmpty());
        return finished.get();
    }

    @Test
    public void chipCardWithPinIsApproved() throws Exception {
        MIURATransactionResponse response = pay(new Card(Card.Entry.CHIP, "1234"), MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CHIP);
        assertEquals(MIURATransactionResponse.MIURATransactionStatus.APPROVED, response.getTransactionStatus());
        assertFalse(response.isSignatureRequired());
        assertTrue(onlineData.get(0).contains("9F0206000000001234"));
        // Polled rather than asserted at once, so the reader's approval message may show after the
        // finished callback.
        await(() -> reader.displays().contains("Transaction\nApproved"));
    }

    @Test
    public void chipCardWithoutPinNeedsASignature() throws Exception {
        MIURATransactionResponse response = pay(new Card(Card.Entry.CHIP, null), MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CHIP);
        assertEquals(MIURATransactionResponse.MIURATransactionStatus.APPROVED, response.getTransactionStatus());
        // The same chip payment with a card that has a null PIN must still be approved but needs a
        // signature.
        assertTrue(response.isSignatureRequired());
    }

    @Test
    public void cardholderChoosesTheApplication() throws Exception {
        Card card = new Card(Card.Entry.CHIP, "1234");
        // The assertion below requires this identifier to reach the reader in a command starting
        // DED2, so apps.get(1) in the host must be this application.
        card.applications.put("A0000000041010", "MASTERCARD");
        MIURATransactionResponse response = pay(card, MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CHIP);
        assertEquals(MIURATransactionResponse.MIURATransactionStatus.APPROVED, response.getTransactionStatus());
        assertTrue(reader.commands().stream().anyMatch(c -> c.startsWith("DED2") && c.contains("9F0607A0000000041010")));
    }

    @Test
    public void hostDeclineIsReported() throws Exception {
        hostCode = "3035";
        MIURATransactionResponse response = pay(new Card(Card.Entry.CHIP, "1234"), MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CHIP);
        assertEquals(MIURATransactionResponse.MIURATransactionStatus.DECLINED, response.getTransactionStatus());
    }

    @Test
    public void swipedCardIsApprovedOnline() throws Exception {
        MIURATransactionResponse response = pay(new Card(Card.Entry.SWIPE, null), MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CHIP);
        assertEquals(MIURATransactionResponse.MIURATransactionStatus.APPROVED, response.getTransactionStatus());
        // A swiped card goes through the same chip-mode request and must be marked as a magnetic
        // stripe payment.
        assertTrue(response.isMagStripe());
    }

    @Test
    public void swipedCardWithForcedPinSendsThePinBlockOnline() throws Exception {
        forcePin = true;
        MIURATransactionResponse response = pay(new Card(Card.Entry.SWIPE, "1234"), MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CHIP);
        assertEquals(MIURATransactionResponse.MIURATransactionStatus.APPROVED, response.getTransactionStatus());
        // With forcePin set, the online data must contain a fixed run starting DFAE05; the message
        // shows the data if it doesn't.
        assertTrue(onlineData.get(0), onlineData.get(0).contains("DFAE0508041223C6FFEFEFFE"));
    }

    @Test
    public void aSecondPaymentOnTheSameServiceStartsAfreshWithoutTheFirstCardsData() throws Exception {
        // The first payment forces online PIN with a PIN card; the second turns it off and swipes
        // a card without a PIN, so its online data must not carry the DFAE05 run.
        forcePin = true;
        pay(new Card(Card.Entry.SWIPE, "1234"), MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CHIP);
        // Cleared so the await below waits for the second payment, not the first.
        finished.set(null);
        request.setForceOnlinePinForCredit(false);
        // Reuses the service and request without start, so there is no new device info fetch or
        // config load.
        service.startTranscationWithAmount(request);
        reader.present(new Card(Card.Entry.SWIPE, null));
        await(() -> finished.get() != null || !errors.isEmpty());
        assertTrue(errorCodes(), errors.isEmpty());
        assertEquals(2, onlineData.size());
        assertFalse(onlineData.get(1), onlineData.get(1).contains("DFAE05"));
    }

    @Test
    public void eftposChipCardGetsOnlinePinAndAMacCheckedAnswer() throws Exception {
        eftpos = true;
        Card card = new Card(Card.Entry.CHIP, "1234");
        card.accountKeys = "1";
        MIURATransactionResponse response = pay(card, MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CHIP);
        assertEquals(MIURATransactionResponse.MIURATransactionStatus.APPROVED, response.getTransactionStatus());
        assertTrue(onlineData.get(0), onlineData.get(0).contains("DFAE0508041223C6FFEFEFFE"));
        // MAC.data on the reader must hold exactly the answer data the host MAC'd, 8A02 plus
        // hostCode 3030.
        assertEquals("8A023030", HexUtils.toHex(reader.file("MAC.data")));
    }

    @Test
    public void contactlessTapIsApproved() throws Exception {
        MIURATransactionResponse response = pay(new Card(Card.Entry.CONTACTLESS, null), MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CONTACTLESS);
        assertEquals(MIURATransactionResponse.MIURATransactionStatus.APPROVED, response.getTransactionStatus());
        // The tap must be reported as contactless.
        assertTrue(response.isContactlessTransaction());
    }

    @Test
    public void chipInsertedWhileContactlessIsOfferedGoesContact() throws Exception {
        MIURATransactionResponse response = pay(new Card(Card.Entry.CHIP, "1234"), MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_ALL);
        assertEquals(MIURATransactionResponse.MIURATransactionStatus.APPROVED, response.getTransactionStatus());
        assertFalse(response.isContactlessTransaction());
        // In MIURA_PAYMENT_MODE_ALL an inserted chip card must end as a contact payment, and a
        // command starting DED8 must have been sent.
        assertTrue(reader.commands().stream().anyMatch(c -> c.startsWith("DED8")));
    }

    @Test
    public void cardPulledDuringApplicationSelectionCancels() throws Exception {
        Card card = new Card(Card.Entry.CHIP, "1234");
        card.applications.put("A0000000041010", "MASTERCARD");
        // Set before start, because the host reads it when selection is requested.
        removeInsteadOfChoosing = card;
        start(MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CHIP);
        reader.present(card);
        await(() -> !errors.isEmpty());
        // Pulling the card instead of choosing must end in error 1004, with no finished response
        // awaited.
        assertEquals(1004, errors.get(0).getErrorCode());
    }

    @Test
    public void waitingForACardTimesOutAndAborts() throws Exception {
        start(MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CHIP);
        // Waits until D0630100 has been sent, then moves the main looper's clock on by 61 s so
        // timers scheduled on it can fire.
        await(() -> reader.commands().contains("D0630100"));
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        await(() -> !errors.isEmpty());
        assertEquals(2002, errors.get(0).getErrorCode());
        // After error 2002 the driver must also send D00F0000, which is inside the AbortRequest
        // frame that RequestPacketTest expects.
        await(() -> reader.commands().contains("D00F0000"));
    }

    @Test
    public void closingWhileWaitingForACardAborts() throws Exception {
        start(MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CHIP);
        await(() -> reader.commands().contains("D0630100"));
        service.closeTransaction(false);
        // Closing the transaction while it waits for a card must send the same abort command, with
        // no timeout needed.
        await(() -> reader.commands().contains("D00F0000"));
    }
}
