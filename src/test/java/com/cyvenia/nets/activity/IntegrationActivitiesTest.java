package com.cyvenia.nets.activity;

import static com.cyvenia.nets.activity.AppScreen.PIN;
import static com.cyvenia.nets.activity.AppScreen.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyvenia.mintegrate.core.requests.GetTransactionDetailsRequest;
import com.cyvenia.mintegrate.core.requests.GetTransactionsRequest;
import com.cyvenia.mintegrate.core.requests.SubmitPaymentRequest;
import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.ui.activities.PaymentActivity;
import com.cyvenia.mintegrate.ui.activities.TransactionDetailActivity;
import com.cyvenia.mintegrate.ui.activities.TransactionHistoryActivity;
import com.cyvenia.mintegrate.ui.utils.UIConstants;
import com.cyvenia.stubs.backend.Transactions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The activities another app starts by intent, signed in without the splash, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class IntegrationActivitiesTest {

    private AppScreen app;

    @Before
    public void startStandIns() throws Exception {
        app = new AppScreen();
    }

    @After
    public void stop() {
        // Signs out and clears the static session and auto-logout state so that none of it carries
        // into the next test.
        app.close();
    }

    private Intent intent(Class<?> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity)
                .putExtra(UIConstants.ARG_API_KEY, "YOUR_API_KEY")
                .putExtra(UIConstants.ARG_CLIENT_SECRET_KEY, "YOUR_SECRET_KEY")
                .putExtra(UIConstants.ARG_COUNTRY_CODE, "sg_nets");
    }

    private void signIn() {
        // The PIN goes into the user id field; each act settles afterwards, so the screen is
        // steady once login has been tapped.
        app.act("type edit_login_company_id " + USER);
        app.act("type edit_login_user_id " + PIN);
        app.act("tap btn_login");
    }

    @Test
    public void historySignsInWithoutSplashAndShowsTheList() {
        GetTransactionsRequest request = new GetTransactionsRequest();
        request.setNumberofRecords(5);
        app.launch(intent(TransactionHistoryActivity.class)
                .putExtra("com.cyvenia.mintegrate.android.request_transactions", request));
        String screen = app.print();
        // The login form is up while the splash image is not, which shows that the intent path
        // skips the splash.
        assertTrue(screen, screen.contains("#edit_login_company_id") && !screen.contains("#imageSplash"));
        signIn();
        screen = app.print();
        assertTrue(screen, screen.contains("Transaction History"));
    }

    @Test
    public void historyWithoutARequestShowsAnEmptyListAsEmpty() {
        // No request extra is given here, yet the list still opens after sign-in and prints its
        // empty text.
        app.launch(intent(TransactionHistoryActivity.class));
        signIn();
        app.waitFor("Transaction History");
        app.assertShows("\"No transactions\"");
    }

    @Test
    public void paymentSignsInSellsAndReturnsTheResponse() {
        SubmitPaymentRequest request = new SubmitPaymentRequest();
        request.setAmount("1250");
        app.launch(intent(PaymentActivity.class).putExtra("com.cyvenia.mintegrate.payment", request));
        assertTrue(app.print(), !app.print().contains("#imageSplash"));
        signIn();
        // Waiting for the insert prompt first means the reader is already asking when the chip
        // card with PIN 1234 arrives.
        app.waitFor("Insert");
        app.act("card chip 1234");
        app.waitFor("Please remove card");
        app.act("card remove");
        app.waitFor("Transaction Approved");
        app.act("tap buttonDone");
        app.act("tap Yes");
        // Confirming with Yes finishes the activity, which print reports as "the app has closed".
        app.waitFor("the app has closed");
        assertEquals(Activity.RESULT_OK, shadowOf(app.shown()).getResultCode());
        SubmitPaymentResponse response = shadowOf(app.shown()).getResultIntent()
                .getParcelableExtra("com.cyvenia.mintegrate.payment_response");
        // The returned request id must match the reference of the user's first transaction in the
        // backend.
        assertEquals(app.backend.transactions().of(USER).get(0).reference, response.getTransactionRequestID());
    }

    @Test
    public void detailSignsInAndShowsTheTransaction() {
        // Only the reference travels in the request; the amount 4321 is expected on screen as
        // "$43.21", and the masked number is expected grouped in fours.
        Transactions.Record sale = app.backend.transactions().add(USER, Transactions.Kind.SALE, 4321, null);
        sale.status = Transactions.APPROVED;
        sale.maskedPan = "************4321";
        GetTransactionsResponse.TransactionSummary summary = new GetTransactionsResponse.TransactionSummary();
        summary.setTransactionRequestId(sale.reference);
        GetTransactionDetailsRequest request = new GetTransactionDetailsRequest();
        request.setTransactionSummary(summary);
        app.launch(intent(TransactionDetailActivity.class)
                .putExtra("com.cyvenia.mintegrate.android.request_transaction_detail", request));
        signIn();
        app.waitFor("#textViewAmount \"$43.21\"");
        app.waitFor("#textViewMaskedPAN \"**** **** **** 4321\"");
    }
}
