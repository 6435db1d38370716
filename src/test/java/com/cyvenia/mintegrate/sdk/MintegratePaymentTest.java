package com.cyvenia.mintegrate.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.util.ConfigJson;
import com.cyvenia.mintegrate.chipandpin.driver.util.TimerManager;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.SessionManager;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.models.ApplicationSelectionItem;
import com.cyvenia.mintegrate.core.requests.CardDetectionModeController;
import com.cyvenia.mintegrate.core.requests.ConfigureRequest;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.requests.SubmitLoginRequest;
import com.cyvenia.mintegrate.core.requests.SubmitPaymentRequest;
import com.cyvenia.mintegrate.core.requests.SubmitRefundRequest;
import com.cyvenia.mintegrate.core.requests.SubmitVoidRequest;
import com.cyvenia.mintegrate.core.requests.VerifySignatureRequest;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.core.responses.LoginResponse;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.sdk.dto.EnvironmentRegistry;
import com.cyvenia.mintegrate.sdk.utils.AutoUpdateService;
import com.cyvenia.mintegrate.sdk.utils.SharedPreferencesUtil;
import com.cyvenia.stubs.backend.BackendStandIn;
import com.cyvenia.stubs.backend.Transactions;
import com.cyvenia.stubs.keystore.AndroidKeyStoreStandIn;
import com.cyvenia.stubs.reader.Card;
import com.cyvenia.stubs.reader.ReaderStandIn;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Payment, refund and void through Mintegrate, the reader stand-in and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MintegratePaymentTest {

    /** Writes down each callback by a short name and plays the screen's answer to it. */
    class Screen implements SubmitPaymentRequest.PaymentCallback, SubmitRefundRequest.RefundWithMerchantSignatureCallback,
            SubmitVoidRequest.VoidCallback, SubmitLoginRequest.LoginCallback {
        /**
         * Callback names in arrival order; several tests compare its toString with the full
         * expected sequence.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Answers keyed by event name. For errors the key is "error " plus the code, so a test can
         * retry after a given error code.
         */
        final Map<String, Consumer<Session>> answers = new HashMap<>();
        SubmitPaymentResponse payment;
        BaseResponse response;
        MintegrateError.Error error;

        /**
         * The event is logged before the answer runs, so any event that the answer triggers comes
         * after it in the list.
         */
        void on(String event, Session session) {
            events.add(event);
            Consumer<Session> answer = answers.get(event);
            if (answer != null) {
                answer.accept(session);
            }
        }

        public void onWaitForTerms(Session s) { }
        public void onWaitForUserActivation(Session s) { }
        public void onWaitForChangePIN(Session s) { }
        public void onWaitForReaderConnection(Session s) { }
        public void onReaderConnected(Session s) { }
        public void onUpdatingReader(String message, float percent) { }
        public void onReaderStatusMessageReceived(String message) { }
        public void onWaitForSignature(Session s, SubmitPaymentResponse r) { payment = r; on("signature", s); }
        public void onWaitForSignatureVerification(Session s) { on("verify", s); }
        public void onWaitForRemoveCard(Session s, SubmitPaymentResponse r) { on("remove", s); }
        public void onPrepareToWaitForCard(Session s, CardDetectionModeController c) { on("card", s); }
        public void onWaitForSendReceipt(Session s, SubmitPaymentResponse r) { payment = r; on("receipt", s); }
        /**
         * Application selection bypasses answers and always picks the last offered item, logging
         * "apps".
         */
        public void onCardApplicationSelection(Session s, ArrayList<ApplicationSelectionItem> items) {
            events.add("apps");
            s.nextWithParameter(items.get(items.size() - 1));
        }
        public void onPaymentProgress(Session s) { }
        public void onRefundProgress(Session s) { }
        public void onVoidProgress(Session s) { }
        public void onDuplicateTransactionFound(Session s) { on("duplicate", s); }
        public void onWaitForMerchantSignature(Session s, GetTransactionDetailsResponse d) { on("merchantSignature", s); }
        /**
         * Completion stores the response and never runs an answer; "done" ends every flow the
         * tests wait on.
         */
        public void onCompletion(Session s, BaseResponse r) { response = r; events.add("done"); }
        /**
         * The error is kept and logged with its code, and an answer stored for that code can move
         * the session on.
         */
        public void onError(Session s, MintegrateError.Error e) { error = e; on("error " + e.getCode(), s); }

        /** Runs the app (main looper, started services, time) until the event comes, or fails after 30 s. */
        void await(String event) throws InterruptedException {
            // At most 3000 turns, each sleeping 10 ms, gives about 30 s of real time. Each turn
            // also moves the app clock on by step, which is 150 s of app time at the default 50
            // ms.
            for (int i = 0; i < 3000 && !events.contains(event); i++) {
                // Robolectric only records started services, so the next queued intent is run here
                // as an AutoUpdateService command.
                Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (service != null) {
                    Robolectric.buildIntentService(AutoUpdateService.class, service).create().startCommand(0, 1);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                Thread.sleep(10);
            }
            assertTrue("no " + event + " in " + events, events.contains(event));
        }
    }

    BackendStandIn backend;
    ReaderStandIn reader = new ReaderStandIn();
    Activity activity;
    Screen screen = new Screen();
    String authToken;
    /** Time the app's clock moves on each turn of the wait (ms). */
    long step = 50;
    /** The card entry the merchant chose on the screen; null: any. */
    RequestBase.CARD_DETECTION_MODE mode;
    /**
     * Chip card used by default. Tests that rebuild it with null as the second argument get the
     * signature path instead of PIN entry.
     */
    Card card = new Card(Card.Entry.CHIP, "1234");

    @Before
    public void start() throws Exception {
        backend = BackendStandIn.start("api-key", "client-secret");
        System.setProperty("mintegrate.sg_nets.baseUrl", backend.baseUrl());
        backend.accounts().addUser("pat", "135790", "pat@shop.test");
        // Publishes terminal settings as version "3"; readerUpdateInstallsNewFilesAndKeys later
        // expects the SDK to have stored that name and version.
        backend.updates().publish("Customization", "terminal-settings.json", "3",
                ConfigJson.getConfigJson().getBytes(StandardCharsets.UTF_8));
        AndroidKeyStoreStandIn.install();
        reader.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Mintegrate.initialise(activity.getApplicationContext());
        Mintegrate.setApiKeyClientSecretKey("api-key", "client-secret", "sg_nets");
        SubmitLoginRequest login = new SubmitLoginRequest();
        login.setUserID("pat");
        login.setUserPin("135790");
        Mintegrate.submitLogin(login, screen, activity).next();
        screen.await("done");
        authToken = ((LoginResponse) screen.response).getAuthToken();
        SessionManager.reset();
        // The login's events are dropped so each test sees only its own flow.
        screen.events.clear();
        screen.answers.put("card", s -> reader.present(card));
        screen.answers.put("remove", s -> reader.removeCard());
        screen.answers.put("signature", s -> s.nextWithParameter("signature-1.png"));
        screen.answers.put("verify", s -> s.nextWithParameter(verify("0000")));
        // The receipt step just moves on.
        screen.answers.put("receipt", Session::next);
    }

    @After
    public void stop() throws Exception {
        SessionManager.reset();
        TimerManager.cancelAll();
        if (BluetoothHandler.getBluetoothHandler() != null) {
            BluetoothHandler.getBluetoothHandler().closeBluetoothConnection();
        }
        reader.stop();
        backend.stop();
        // EventBus keeps its default instance in a static field. Setting it to null through
        // reflection makes the next test build a fresh bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Builds a payment with the current mode (null allows any entry) and starts it with next().
     * The amount is a decimal string, so "12.34" is stored as 1234.
     */
    Session sale(String amount) {
        SubmitPaymentRequest request = new SubmitPaymentRequest();
        request.setAmount(amount);
        request.setCardDetectionMode(mode);
        request.setAuthToken(authToken);
        Session session = Mintegrate.submitPayment(request, screen, activity);
        session.next();
        return session;
    }

    Session refund(String reference, String amount) {
        SubmitRefundRequest request = new SubmitRefundRequest();
        request.setRefundSourceTransactionRequestId(reference);
        request.setRefundableAmount(amount);
        request.setAuthToken(authToken);
        Session session = Mintegrate.submitRefund(request, screen, activity);
        session.next();
        return session;
    }

    Session voidSale(String reference, String amount) {
        SubmitVoidRequest request = new SubmitVoidRequest();
        request.setVoidSourceTransactionRequestId(reference);
        request.setAmount(amount);
        request.setAuthToken(authToken);
        Session session = Mintegrate.submitVoid(request, screen, activity);
        session.next();
        return session;
    }

    /** Runs a sale to its end and starts over with a clean screen. */
    Transactions.Record approvedSale(String amount) throws Exception {
        SessionManager.reset();
        screen.events.clear();
        sale(amount);
        screen.await("done");
        SessionManager.reset();
        return last();
    }

    Transactions.Record last() {
        // Index 0 is taken as pat's most recent record.
        return backend.transactions().of("pat").get(0);
    }

    @Test
    public void chipAndPinSaleIsApprovedOnline() throws Exception {
        card.applications.put("A0000000032010", "VISA DEBIT");
        sale("12.34");
        screen.await("done");
        assertEquals("[card, apps, remove, receipt, done]", screen.events.toString());
        assertEquals(SubmitPaymentResponse.Status.APPROVED, screen.payment.getTransactionStatus());
        assertEquals("476173XXXXXX0010", screen.payment.getMaskedPAN());
        Transactions.Record sale = last();
        assertEquals(sale.reference, screen.payment.getTransactionRequestID());
        assertEquals(1234, sale.amount);
        assertEquals(Transactions.APPROVED, sale.status);
        assertEquals("004", sale.entryMode);
        assertEquals("476173******0010", sale.maskedPan);
        assertEquals("[pat]", backend.updates().registeredReaders.values().toString());
        assertTrue(reader.keysLoaded());
    }

    @Test
    public void signatureSaleChecksTheSignaturePin() throws Exception {
        ConfigureRequest configure = new ConfigureRequest();
        configure.setEnableSignatureVerification(true);
        configure.setSignatureVerificationPIN("4321");
        Mintegrate.configureRequest(configure, screen, activity).next();
        screen.await("done");
        SessionManager.reset();
        screen.events.clear();
        card = new Card(Card.Entry.CHIP, null);
        java.util.Iterator<String> tries = java.util.Arrays.asList("1111", "2222", "4321").iterator();
        screen.answers.put("verify", s -> s.nextWithParameter(verify(tries.next())));
        // Every 10003 error is answered with the next PIN from the same iterator that the first
        // verify used.
        screen.answers.put("error 10003", s -> s.nextWithParameter(verify(tries.next())));
        sale("25.00");
        screen.await("done");
        assertEquals("[card, remove, signature, verify, error 10003, error 10003, receipt, done]", screen.events.toString());
        Transactions.Record sale = last();
        assertEquals(Transactions.APPROVED, sale.status);
        assertEquals("signature-1.png", sale.signature);
    }

    @Test
    public void anEmptySignatureIsAskedForAgain() throws Exception {
        card = new Card(Card.Entry.CHIP, null);
        screen.answers.put("signature", s -> s.nextWithParameter(""));
        screen.answers.put("error 10002", s -> s.nextWithParameter("signature-1.png"));
        sale("25.00");
        screen.await("done");
        assertEquals("[card, remove, signature, error 10002, verify, receipt, done]", screen.events.toString());
        assertEquals("signature-1.png", last().signature);
    }

    static VerifySignatureRequest verify(String pin) {
        VerifySignatureRequest request = new VerifySignatureRequest();
        request.setPin(pin);
        return request;
    }

    @Test
    public void swipeAndContactlessSales() throws Exception {
        mode = RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_CHIP;
        card = new Card(Card.Entry.SWIPE, null);
        assertEquals("003", approvedSale("5.00").entryMode);
        mode = RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_CONTACTLESS;
        card = new Card(Card.Entry.CONTACTLESS, null);
        Transactions.Record tap = approvedSale("6.00");
        assertEquals("005", tap.entryMode);
        assertEquals(Transactions.APPROVED, tap.status);
        assertEquals("476173******0010", tap.maskedPan);
    }

    @Test
    public void declinedSaleReportsTheCardResult() throws Exception {
        backend.payments().declineAbove = 5000;
        sale("80.00");
        screen.await("done");
        assertEquals(SubmitPaymentResponse.Status.DECLINED, screen.payment.getTransactionStatus());
        Transactions.Record sale = last();
        assertEquals(Transactions.DECLINED, sale.status);
        assertTrue(sale.cardResult.startsWith("E5"));
    }

    @Test
    public void saleWithAnEmptyAuthorisationAnswerEndsInAnError() throws Exception {
        for (String path : new String[]{"/payments/submitPurchase/v2", "/payments/submitPurchase/v3"}) {
            backend.route("POST", path, request -> Map.of(BackendStandIn.RAW, new byte[0]));
        }
        sale("12.34");
        screen.await("error 10001");
    }

    @Test
    public void duplicateSaleGoesOnWhenTheMerchantSaysSo() throws Exception {
        Transactions.Record first = approvedSale("9.99");
        screen.answers.put("duplicate", Session::next);
        Transactions.Record second = approvedSale("9.99");
        assertTrue(screen.events.contains("duplicate"));
        assertTrue(!first.reference.equals(second.reference) && second.status == Transactions.APPROVED);
    }

    @Test
    public void refundOfASaleWithTheMerchantSignature() throws Exception {
        Transactions.Record sale = approvedSale("30.00");
        // The printer flag is switched on only for this refund, and finally switches it off again
        // even if the wait fails.
        EnvironmentRegistry.getInstance().getEnvironment("sg_nets").setSupportsPrinter(true);
        try {
            screen.answers.put("merchantSignature", s -> s.nextWithParameter("merchant-1.png"));
            screen.events.clear();
            refund(sale.reference, "12.00");
            screen.await("done");
        } finally {
            EnvironmentRegistry.getInstance().getEnvironment("sg_nets").setSupportsPrinter(false);
        }
        Transactions.Record refund = last();
        assertEquals(Transactions.Kind.REFUND, refund.kind);
        assertEquals(sale, refund.source);
        assertEquals("merchant-1.png", refund.signature);
        // 12.00 of the 30.00 sale is refunded, so the sale shows 1200 refunded.
        assertEquals(1200, sale.refunded());
        assertTrue(screen.payment.isRefund());
    }

    @Test
    public void voidOfASale() throws Exception {
        Transactions.Record sale = approvedSale("14.00");
        screen.events.clear();
        voidSale(sale.reference, "14.00");
        screen.await("done");
        assertEquals(Transactions.Kind.VOID, last().kind);
        assertEquals(Transactions.APPROVED, last().status);
        assertEquals(Transactions.CANCELLED, sale.status);
    }

    @Test
    public void voidResponseStaysAVoidWhenParcelled() throws Exception {
        Transactions.Record sale = approvedSale("15.00");
        screen.events.clear();
        screen.payment = null;
        voidSale(sale.reference, "15.00");
        screen.await("done");
        screen.payment.setInternalErrorCode(10001);
        Parcel parcel = Parcel.obtain();
        screen.payment.writeToParcel(parcel, 0);
        // Reading must start from position 0, where the write began.
        parcel.setDataPosition(0);
        SubmitPaymentResponse copy = SubmitPaymentResponse.CREATOR.createFromParcel(parcel);
        assertTrue(copy.isVoidTransaction());
        assertEquals(10001, copy.getInternalErrorCode());
    }

    @Test
    public void readerUpdateInstallsNewFilesAndKeys() throws Exception {
        byte[] emv = "emv settings 1.1".getBytes(StandardCharsets.US_ASCII);
        backend.updates().publish("Configuration", "emv.cfg", "1.1", emv);
        approvedSale("1.00");
        assertEquals(new String(emv, StandardCharsets.US_ASCII), new String(reader.file("emv.cfg"), StandardCharsets.US_ASCII));
        assertEquals("terminal-settings.json", SharedPreferencesUtil.getTerminalSettingsFileName(activity));
        assertEquals("3", SharedPreferencesUtil.getTerminalSettingsFileVersion(activity));
        assertTrue(reader.keysLoaded());
        assertEquals("FFFF9876543210E00001", backend.updates().injectedKeys.values().iterator().next());
        int downloads = backend.updates().downloads.values().iterator().next().size();
        approvedSale("2.00");
        assertEquals(downloads, backend.updates().downloads.values().iterator().next().size());
    }

    @Test
    public void merchantCancelReversesTheSale() throws Exception {
        card = new Card(Card.Entry.CHIP, null);
        screen.answers.put("signature", Session::cancel);
        sale("20.00");
        screen.await("done");
        assertEquals(SubmitPaymentResponse.Status.CANCELLED, screen.payment.getTransactionStatus());
        assertEquals(Transactions.CANCELLED, last().status);
        assertEquals("28", last().reversalReason);
    }

    @Test
    public void cancelAndReversalBranches() throws Exception {
        screen.answers.put("card", Session::cancel);
        sale("3.00");
        screen.await("done");
        assertEquals(SubmitPaymentResponse.Status.CANCELLED, screen.payment.getTransactionStatus());
        assertTrue(backend.transactions().of("pat").isEmpty());

        screen.answers.put("card", s -> reader.present(card));
        screen.answers.put("duplicate", Session::cancel);
        Transactions.Record first = approvedSale("4.00");
        approvedSale("4.00");
        assertEquals(SubmitPaymentResponse.Status.CANCELLED, screen.payment.getTransactionStatus());
        assertEquals(first, last());

        card.declinesAfterApproval = true;
        approvedSale("4.50");
        assertEquals(Transactions.CANCELLED, last().status);
        assertEquals("24", last().reversalReason);

        card = new Card(Card.Entry.CHIP, null);
        // This answer never moves the session on but sets step to 1000 ms, so each wait turn jumps
        // the clock a full second. The signature wait then runs out, giving reversal reason "33".
        // step stays at 1000 for the rest of the test.
        screen.answers.put("signature", s -> step = 1000);
        approvedSale("5.00");
        assertEquals(Transactions.CANCELLED, last().status);
        assertEquals("33", last().reversalReason);

        // With no card answer, nothing is presented, and the sale ends in error 10015; the newest
        // record is still expected to be cancelled.
        screen.answers.remove("card");
        SessionManager.reset();
        screen.events.clear();
        sale("6.00");
        screen.await("error 10015");
        assertEquals(Transactions.CANCELLED, last().status);
    }

    @Test
    public void refundRules() throws Exception {
        Transactions transactions = backend.transactions();
        Transactions.Record sale = transactions.add("pat", Transactions.Kind.SALE, 1000, null);
        sale.status = Transactions.APPROVED;
        Transactions.Record declined = transactions.add("pat", Transactions.Kind.SALE, 1000, null);
        declined.status = Transactions.DECLINED;
        Transactions.Record refunded = transactions.add("pat", Transactions.Kind.SALE, 1000, null);
        refunded.status = Transactions.APPROVED;
        transactions.add("pat", Transactions.Kind.REFUND, 1000, refunded).status = Transactions.APPROVED;
        Transactions.Record others = transactions.add("sam", Transactions.Kind.SALE, 1000, null);
        others.status = Transactions.APPROVED;
        String[][] cases = {{"refund", sale.reference, "12.00", "10020"}, {"void", sale.reference, "5.00", "10033"},
            {"refund", declined.reference, "1.00", "10019"}, {"refund", refunded.reference, "1.00", "10022"},
            {"refund", others.reference, "1.00", "10029"}};
        for (String[] c : cases) {
            SessionManager.reset();
            screen.events.clear();
            if (c[0].equals("refund")) {
                refund(c[1], c[2]);
            } else {
                voidSale(c[1], c[2]);
            }
            screen.await("error " + c[3]);
        }
        // Pat still has only the four seeded records, so none of the rejected requests stored
        // anything.
        assertEquals(4, transactions.of("pat").size());
    }
}
