/*
 * Runs the SDK's sign-in, configure, forgot-PIN, logout and reader-update sessions under
 * Robolectric against a BackendStandIn whose accounts the tests set up and inspect. Each call
 * returns a Session that starts on next(). Its callbacks reach one Recorder, and waiting for them
 * means running the main looper. Only one session may be open at a time, so helpers and teardown
 * reset SessionManager between sessions. The backend is started with the same key and secret the
 * SDK is given.
 */
package com.cyvenia.mintegrate.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.SessionManager;
import com.cyvenia.mintegrate.core.ReaderUpdateCallback;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.models.UserSetting;
import com.cyvenia.mintegrate.core.requests.ConfigureRequest;
import com.cyvenia.mintegrate.core.requests.ForgotPINRequest;
import com.cyvenia.mintegrate.core.requests.ReaderDetailRequest;
import com.cyvenia.mintegrate.core.requests.SubmitLoginRequest;
import com.cyvenia.mintegrate.core.requests.SubmitLogoutRequest;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.core.responses.LoginResponse;
import com.cyvenia.mintegrate.sdk.utils.CipherProvider;
import com.cyvenia.mintegrate.sdk.utils.SharedPreferencesUtil;
import com.cyvenia.stubs.backend.Accounts;
import com.cyvenia.stubs.backend.BackendStandIn;
import com.cyvenia.stubs.keystore.AndroidKeyStoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MintegrateSignInTest {

    /** Writes down every callback, in order: "terms", "activation", "changePin", "done", "error 25000". */
    static class Recorder implements SubmitLoginRequest.LoginCallback, ReaderUpdateCallback {
        /**
         * Grows across a whole test, so later waits pass counts above one.
         */
        final List<String> events = new ArrayList<>();
        Session session;
        BaseResponse response;
        /**
         * The last error, kept so a test can read its debug details.
         */
        MintegrateError.Error error;

        public void onWaitForTerms(Session s) { events.add("terms"); }
        public void onWaitForUserActivation(Session s) { events.add("activation"); }
        public void onWaitForChangePIN(Session s) { events.add("changePin"); }
        public void onCompletion(Session s, BaseResponse r) { session = s; response = r; events.add("done"); }
        public void onError(Session s, MintegrateError.Error e) { session = s; error = e; events.add("error " + e.getCode()); }
        public void onUpdatingReader(String message, int progress) { }
        public void onWaitForReaderConnection(Session s) { }
        public void onReaderUpdateRequired(Session s) { }
        public void onReaderConnected(Session s) { }

        /** Runs the main looper until the n-th event, or fails after 30 s. */
        String await(int n) throws InterruptedException {
            // 3000 turns of 10 ms give the 30 s limit. Each turn runs the tasks queued on the main
            // looper, which is where the callbacks arrive.
            for (int i = 0; i < 3000 && events.size() < n; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Also passes when more than n events came, and returns the n-th one (counting from
            // 1), not the last.
            assertTrue("no callback after " + events, events.size() >= n);
            return events.get(n - 1);
        }
    }

    BackendStandIn backend;
    Accounts accounts;
    Activity activity;
    Recorder recorder = new Recorder();

    @Before
    public void start() throws Exception {
        // The key and secret must match those set on the SDK below; signInErrors swaps the secret
        // to get a rejection.
        backend = BackendStandIn.start("api-key", "client-secret");
        accounts = backend.accounts();
        // Points the sg_nets region's base URL at the running backend, before the SDK is set up.
        System.setProperty("mintegrate.sg_nets.baseUrl", backend.baseUrl());
        AndroidKeyStoreStandIn.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Mintegrate.initialise(activity.getApplicationContext());
        Mintegrate.setApiKeyClientSecretKey("api-key", "client-secret", "sg_nets");
    }

    @After
    public void stop() {
        // Clears any session a test left open, since a second session is refused while one is
        // active (see sessionRules).
        SessionManager.reset();
        backend.stop();
    }

    static SubmitLoginRequest login(String user, String pin) {
        SubmitLoginRequest request = new SubmitLoginRequest();
        request.setUserID(user);
        request.setUserPin(pin);
        return request;
    }

    String signIn(String user, String pin) throws Exception {
        Session session = Mintegrate.submitLogin(login(user, pin), recorder, activity);
        session.next();
        // Waits for one event more than the recorder already holds, so each call in a test reads
        // its own outcome; the third call in a row waits for event 3.
        String outcome = recorder.await(recorder.events.size() + 1);
        // Frees the session so the next call can open a new one.
        SessionManager.reset();
        return outcome;
    }

    @Test
    public void keysNeedAKnownRegionAndBothKeys() {
        // Each row breaks one rule: no region, an unknown region, an empty key, or a missing
        // secret.
        for (String[] bad : new String[][]{{"k", "s", null}, {"k", "s", "au_x"}, {"", "s", "sg_nets"}, {"k", null, "sg_nets"}}) {
            try {
                Mintegrate.setApiKeyClientSecretKey(bad[0], bad[1], bad[2]);
                fail("accepted " + bad[2]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void configureKeepsTheSignaturePinEncrypted() throws Exception {
        ConfigureRequest request = new ConfigureRequest();
        request.setEnableSignatureVerification(false);
        request.setSignatureVerificationPIN("4321");
        Mintegrate.configureRequest(request, recorder, activity).next();
        assertEquals("done", recorder.await(1));
        String stored = SharedPreferencesUtil.getPin(activity);
        // The stored value must not contain the PIN as plain text, yet it must decrypt back to it.
        assertFalse(stored.contains("4321"));
        assertEquals("4321", CipherProvider.getInstance().decrypt(stored));
        assertFalse(SharedPreferencesUtil.getSignatureStatus(activity));
    }

    @Test
    public void aKnownUserSignsInWithTokenAndSettings() throws Exception {
        accounts.addUser("alice", "135790", "alice@shop.test");
        assertEquals("done", signIn("alice", "135790"));
        LoginResponse response = (LoginResponse) recorder.response;
        assertEquals("alice", accounts.tokenUser(response.getAuthToken()).id);
        boolean printers = false;
        for (UserSetting setting : response.getUserSettings()) {
            // Passes if any of the settings has this property.
            printers |= setting.getProperty().equals("authorizedPrinterModels");
        }
        assertTrue(printers);
    }

    @Test
    public void aNewUserAcceptsTermsActivatesAndSetsAPin() throws Exception {
        // The fourth argument is the activation code that is sent later with nextWithParameter.
        Accounts.User bob = accounts.addNewUser("bob", "000111", "bob@shop.test", "777123");
        Session session = Mintegrate.submitLogin(login("bob", "000111"), recorder, activity);
        session.next();
        assertEquals("terms", recorder.await(1));
        session.next();
        assertEquals("activation", recorder.await(2));
        // The test moves each step on itself; the parameter is first the activation code, then the
        // new PIN.
        session.nextWithParameter("777123");
        assertEquals("changePin", recorder.await(3));
        session.nextWithParameter("111111");
        // The first new PIN is refused with 25002, yet the session stays on this step and accepts
        // a second PIN.
        assertEquals("error 25002", recorder.await(4));
        session.nextWithParameter("246813");
        assertEquals("done", recorder.await(5));
        assertEquals(Accounts.State.ACTIVE, bob.state);
        assertEquals("246813", bob.pin);
        // The token in the final response belongs to bob, and his state and PIN were updated.
        assertEquals(bob, accounts.tokenUser(((LoginResponse) recorder.response).getAuthToken()));
    }

    @Test
    public void signInErrors() throws Exception {
        accounts.addUser("carol", "135790", "carol@shop.test");
        // An unknown user gets the same code as a wrong PIN.
        assertEquals("error 25000", signIn("nobody", "135790"));
        for (int i = 0; i < Accounts.MAX_WRONG_PINS; i++) {
            assertEquals("error 25000", signIn("carol", "999999"));
        }
        // After MAX_WRONG_PINS wrong tries, even the right PIN is refused, with a different code.
        assertEquals("error 25003", signIn("carol", "135790"));
        Mintegrate.setApiKeyClientSecretKey("api-key", "wrong-secret", "sg_nets");
        assertEquals("error 70002", signIn("carol", "135790"));
        Mintegrate.setApiKeyClientSecretKey("api-key", "client-secret", "sg_nets");
        // A fresh user is added because carol can no longer sign in.
        accounts.addUser("dave", "135790", "dave@shop.test");
        // With a token lifetime of 0 the sign-in ends in 70004, and its debug details carry 603.
        accounts.setTokenLifetime(0);
        assertEquals("error 70004", signIn("dave", "135790"));
        assertEquals(603, recorder.error.getDebugDetails().getCode());
    }

    @Test
    public void forgotPinMailsTheUser() throws Exception {
        Accounts.User erin = accounts.addUser("erin", "135790", "erin@shop.test");
        ForgotPINRequest request = new ForgotPINRequest();
        request.setMuid("erin");
        Mintegrate.forgotPin(request, recorder, activity).next();
        assertEquals("done", recorder.await(1));
        assertEquals("erin@shop.test", erin.resetMails.get(0));
        // The reset mail goes to the stored address and puts the user back in the NEW state.
        assertEquals(Accounts.State.NEW, erin.state);
    }

    @Test
    public void forgotPinTakesAnEmailWithAPlusSign() throws Exception {
        Accounts.User hal = accounts.addUser("hal", "135790", "hal+pos@shop.test");
        ForgotPINRequest request = new ForgotPINRequest();
        // The muid is the email address itself, plus sign included, and it still finds hal.
        request.setMuid("hal+pos@shop.test");
        Mintegrate.forgotPin(request, recorder, activity).next();
        assertEquals("done", recorder.await(1));
        assertEquals("hal+pos@shop.test", hal.resetMails.get(0));
    }

    @Test
    public void logoutRevokesTheToken() throws Exception {
        accounts.addUser("fay", "135790", "fay@shop.test");
        assertEquals("done", signIn("fay", "135790"));
        String token = ((LoginResponse) recorder.response).getAuthToken();
        SubmitLogoutRequest request = new SubmitLogoutRequest();
        request.setAuthToken(token);
        // Takes no callback, so the loop below polls the backend instead, with the same 30 s limit
        // as Recorder.await.
        Mintegrate.submitLogout(request, activity);
        for (int i = 0; i < 3000 && accounts.tokenUser(token) != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(accounts.tokenUser(token));
    }

    @Test
    public void sessionRules() throws Exception {
        accounts.addUser("gus", "135790", "gus@shop.test");
        Session first = Mintegrate.submitLogin(login("gus", "135790"), recorder, activity);
        // first is open though not yet started, so this second session is refused: null comes
        // back, and error 70001 still reaches the callback.
        assertNull(Mintegrate.forgotPin(new ForgotPINRequest(), recorder, activity));
        assertEquals("error 70001", recorder.await(1));
        first.close();
        try {
            // A null callback is rejected with an exception and leaves no session active.
            Mintegrate.submitLogin(login("gus", "135790"), null, activity);
            fail("a null callback was taken");
        } catch (MintegrateException expected) {
        }
        assertFalse(SessionManager.isActive());
        Session update = Mintegrate.checkForReaderUpdate(new ReaderDetailRequest(), recorder, activity);
        // Coming to the foreground adds no event, while going to the background ends the update
        // session with 45003.
        Mintegrate.handleGoingToForeground();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.events.size());
        Mintegrate.handleGoingToBackground();
        assertEquals("error 45003", recorder.await(2));
        update.close();
        // Once every session is closed, a new one is granted again.
        assertNotNull(Mintegrate.configureRequest(new ConfigureRequest(), recorder, activity));
    }
}
