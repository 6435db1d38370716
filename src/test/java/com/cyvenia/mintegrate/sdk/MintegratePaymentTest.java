package com.cyvenia.mintegrate.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.util.ConfigJson;
import com.cyvenia.mintegrate.chipandpin.driver.util.TimerManager;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.SessionManager;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.models.ApplicationSelectionItem;
import com.cyvenia.mintegrate.core.requests.CardDetectionModeController;
import com.cyvenia.mintegrate.core.requests.SubmitLoginRequest;
import com.cyvenia.mintegrate.core.requests.SubmitPaymentRequest;
import com.cyvenia.mintegrate.core.requests.SubmitRefundRequest;
import com.cyvenia.mintegrate.core.requests.SubmitVoidRequest;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.core.responses.LoginResponse;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.sdk.utils.AutoUpdateService;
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
        final List<String> events = new CopyOnWriteArrayList<>();
        final Map<String, Consumer<Session>> answers = new HashMap<>();
        SubmitPaymentResponse payment;
        BaseResponse response;
        MintegrateError.Error error;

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
        public void onCardApplicationSelection(Session s, ArrayList<ApplicationSelectionItem> items) {
            events.add("apps");
            s.nextWithParameter(items.get(items.size() - 1));
        }
        public void onPaymentProgress(Session s) { }
        public void onRefundProgress(Session s) { }
        public void onVoidProgress(Session s) { }
        public void onDuplicateTransactionFound(Session s) { on("duplicate", s); }
        public void onWaitForMerchantSignature(Session s, GetTransactionDetailsResponse d) { on("merchantSignature", s); }
        public void onCompletion(Session s, BaseResponse r) { response = r; events.add("done"); }
        public void onError(Session s, MintegrateError.Error e) { error = e; on("error " + e.getCode(), s); }

        /** Runs the app (main looper, started services, time) until the event comes, 20 s at most. */
        void await(String event) throws InterruptedException {
            for (int i = 0; i < 1000 && !events.contains(event); i++) {
                Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (service != null) {
                    Robolectric.buildIntentService(AutoUpdateService.class, service).create().startCommand(0, 1);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
    Card card = new Card(Card.Entry.CHIP, "1234");

    @Before
    public void start() throws Exception {
        backend = BackendStandIn.start("api-key", "client-secret");
        System.setProperty("mintegrate.sg_nets.baseUrl", backend.baseUrl());
        backend.accounts().addUser("pat", "135790", "pat@shop.test");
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
        screen.events.clear();
        screen.answers.put("card", s -> reader.present(card));
        screen.answers.put("remove", s -> reader.removeCard());
        screen.answers.put("signature", s -> s.nextWithParameter("signature-1.png"));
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
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    Session sale(String amount) {
        SubmitPaymentRequest request = new SubmitPaymentRequest();
        request.setAmount(amount);
        request.setAuthToken(authToken);
        Session session = Mintegrate.submitPayment(request, screen, activity);
        session.next();
        return session;
    }

    Transactions.Record last() {
        return backend.transactions().of("pat").get(0);
    }

    @Test
    public void chipAndPinSaleIsApprovedOnline() throws Exception {
        sale("12.34");
        screen.await("done");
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
}
