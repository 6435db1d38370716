/*
 * Robolectric tests that drive the app through the AppScreen harness using text commands such as
 * "tap", "type", "menu" and "card". They read the screen back as a printed view tree and check the
 * backend and printer stubs. Before each test, three approved sales are seeded, then the harness
 * logs in and opens Transaction History, so every test starts on that list. After each test,
 * shared timers and any Bluetooth connection are closed so that state does not carry into the next
 * test.
 */
package com.cyvenia.nets.activity;

import static com.cyvenia.nets.activity.AppScreen.PIN;
import static com.cyvenia.nets.activity.AppScreen.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.util.TimerManager;
import com.cyvenia.stubs.backend.History;
import com.cyvenia.stubs.backend.Transactions;
import com.cyvenia.stubs.backend.Transactions.Kind;
import com.cyvenia.stubs.backend.Transactions.Record;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The jobs of the Transaction History and detail screens, from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest {

    /**
     * A fresh harness per test, created in openHistory before anything else touches the backend.
     */
    private AppScreen app;
    /**
     * Seeded sales by index i, with amount 100+i and a PAN ending in 000i, so sales[1] is the row
     * "0001" showing $1.01.
     */
    private final Record[] sales = new Record[3];

    @Before
    public void openHistory() throws Exception {
        app = new AppScreen();
        // Added before launch(), so they are already in the backend when the history list first
        // loads.
        for (int i = 0; i < 3; i++) {
            sales[i] = sale(100 + i, "HOLDER " + i, "************000" + i);
        }
        app.launch();
        // The login button is tapped once before the two fields are typed and again after them.
        // USER goes into the company-id field and PIN into the user-id field.
        app.act("tap btn_login");
        app.act("type edit_login_company_id " + USER);
        app.act("type edit_login_user_id " + PIN);
        app.act("tap btn_login");
        app.act("tap Navigate up");
        app.act("tap Transaction History");
    }

    @After
    public void stop() {
        // Both cleanups go through static calls, so anything left running would outlive this
        // test's activity.
        TimerManager.cancelAll();
        // The handler is null when the test never reached the card reader.
        if (BluetoothHandler.getBluetoothHandler() != null) {
            BluetoothHandler.getBluetoothHandler().closeBluetoothConnection();
        }
        app.close();
    }

    /**
     * Amounts are in cents, so 101 shows as $1.01. The fields are set on the record that add
     * returned, after it was added. Rows and the detail show the PAN's last four digits, for
     * example "0001".
     */
    private Record sale(long amount, String name, String pan) {
        Record r = app.backend.transactions().add(USER, Kind.SALE, amount, null);
        r.status = Transactions.APPROVED;
        r.cardHolderName = name;
        r.maskedPan = pan;
        r.applicationLabel = "VISA";
        r.approvalCode = "3030";
        return r;
    }

    private int rows() {
        // Each row prints the last-four-digits view id once, so n rows split the text into n+1
        // pieces. Only rows present in the printed tree are counted.
        return app.print().split("#textViewCardNumberLast4Digits").length - 1;
    }

    /** The list's entries, headers included, shown or scrolled off. */
    private int entries() {
        return ((PullToRefreshBase<ListView>) app.find("pull_refresh_list")).getRefreshableView().getCount();
    }

    /** The pull-to-refresh view's own listener, as a pull down (true) or up (false) calls it. */
    @SuppressWarnings("unchecked")
    private void pull(boolean down) {
        PullToRefreshBase<ListView> list = (PullToRefreshBase<ListView>) app.find("pull_refresh_list");
        // The listener is read from the view's private field so it can be called directly instead
        // of simulating a drag gesture.
        PullToRefreshBase.OnRefreshListener2<ListView> listener = ReflectionHelpers.getField(list, "mListener");
        if (down) {
            listener.onPullDownToRefresh(list);
        } else {
            listener.onPullUpToRefresh(list);
        }
        // Lets the load started by the listener finish before the caller asserts.
        app.settle();
    }

    private SlidingPaneLayout pane() {
        return (SlidingPaneLayout) app.find("fragment_history_sliding_pane");
    }

    @Test
    public void listShowsDayHeadersAndNewestFirst() {
        // All seeded sales are dated now, so the day header shows today's date in this pattern.
        app.assertShows("#textViewTitle \"" + new SimpleDateFormat("EEE, dd/MM/yyyy").format(new Date()) + "\"");
        String screen = app.print();
        // Newest first: "0002" was added last and must come before "0001", which must come before
        // "0000".
        assertTrue(screen, screen.indexOf("\"0002\"") < screen.indexOf("\"0001\"")
                && screen.indexOf("\"0001\"") < screen.indexOf("\"0000\""));
        assertEquals(3, rows());
    }

    @Test
    public void pullDownRefreshesAndPullUpLoadsTheNextPage() {
        // Ten more sales bring the total to 13. They end in 1000 to 1009, and 1009 is the newest.
        for (int i = 0; i < 10; i++) {
            sale(200 + i, "MORE " + i, "************" + (1000 + i));
        }
        pull(true);
        // After the refresh the list holds 11 entries with the newest sale shown. The pull up then
        // grows it to 14, one more than the 13 sales.
        assertEquals(11, entries());
        app.assertShows("\"1009\"");
        pull(false);
        assertEquals(14, entries());
    }

    @Test
    public void simpleAndAdvancedSearchShowTheMatchesAndTheirTotal() {
        app.act("tap fragment_history_button_simple_search");
        ((SearchView) app.find("searchView")).setQuery(sales[1].invoiceNumber, true);
        app.settle();
        // The query is sales[1]'s invoice number, submitted at once, so only that one sale
        // matches.
        assertEquals(1, rows());
        app.assertShows("\"0001\"");
        app.assertShows("#txt_transaction_total \"Total $1.01\"");
        // Leaving the search brings back the unfiltered list of all three.
        app.act("tap Navigate up");
        assertEquals(3, rows());

        app.act("tap fragment_history_button_advanced_search");
        // The lowercase "holder 2" still finds "HOLDER 2".
        app.act("type edit_search_cardHolder_name holder 2");
        // Opens the from-date picker and confirms it through its two done buttons before
        // searching.
        app.act("tap txt_serach_date_from");
        app.act("tap done");
        app.act("tap done_button");
        app.act("tap btn_search");
        assertEquals(1, rows());
        app.assertShows("\"0002\"");
        app.assertShows("#txt_transaction_total \"Total $1.02\"");
        // a refresh repeats the advanced search, not the simple one before it
        pull(true);
        assertEquals(1, rows());
        app.assertShows("\"0002\"");
    }

    @Test
    public void rowOpensItsDetailInTheSlidingPaneAndBackClosesIt() {
        // An open pane means the list is showing. Tapping a row closes the pane to reveal the
        // detail.
        assertTrue(pane().isOpen());
        app.act("tap 0001");
        assertFalse(pane().isOpen());
        app.assertShows("#fragment_tool_bar_title \"Transaction Detail\"");
        app.assertShows("#textViewAmount \"$1.01\"");
        // The detail's STAN is the sale's invoice number.
        app.assertShows("#textViewSTAN \"STAN: " + sales[1].invoiceNumber + "\"");
        // The masked PAN is regrouped into blocks of four.
        app.assertShows("#textViewMaskedPAN \"**** **** **** 0001\"");
        app.act("back");
        assertTrue(pane().isOpen());
        app.assertShows("#fragment_tool_bar_title \"Transaction History\"");
        // Back closed only the detail; the activity stays alive.
        assertFalse(app.activity().isFinishing());
    }

    @Test
    public void detailReissuesTheReceiptByEmailAndSms() {
        app.act("tap 0001");
        app.act("tap button_reissueReceipt");
        app.act("tap receipt_email");
        app.act("type editTextEmail buyer@example.com");
        app.act("tap buttonSendEmail");
        app.act("tap buttonThankyouDone");
        app.act("tap button_reissueReceipt");
        app.act("tap receipt_sms");
        app.act("type editTextSms 91234567");
        app.act("tap buttonSendSms");
        app.act("tap buttonThankyouDone");
        History history = app.backend.history();
        // Receipts are recorded in send order: the email first, then the SMS.
        assertEquals(2, history.sentReceipts.size());
        assertEquals("buyer@example.com", history.sentReceipts.get(0).email);
        assertEquals("91234567", history.sentReceipts.get(1).phoneNumber);
    }

    /** A sale through New Sale on the reader, then its receipt printed from its detail on the printer paired beside it. */
    @Test
    public void saleThroughNewSalePrintsItsReceiptFromTheDetail() throws Exception {
        app.act("menu toolbar_menu_new_sale");
        // Keys the digits 1, 2, 5 and 0 on the amount keypad one tap at a time.
        for (char digit : "1250".toCharArray()) {
            app.act("tap buttonNumber" + digit);
        }
        app.act("menu toolbar_menu_pay");
        // Each waitFor holds until the reader flow shows that text, since card steps run
        // asynchronously.
        app.waitFor("Insert");
        app.act("card chip 1234");
        app.waitFor("Please remove card");
        app.act("card remove");
        app.waitFor("Transaction Approved");
        app.act("tap buttonDone");
        app.act("tap Yes");
        app.act("tap Navigate up");
        app.act("tap Transaction History");
        // The new sale's row is opened by its label "0010".
        app.act("tap 0010");
        app.act("tap button_reissueReceipt");
        app.act("tap receipt_print");
        app.act("tap WOOSIM"); // of the two paired printers
        app.assertShows("\"All done\"");
        assertEquals(576, app.printer.printed().get(0).length);
    }

    @Test
    public void refundFromTheDetailOpensThePaymentInRefundMode() {
        app.act("tap 0001");
        app.act("tap buttonRefund");
        app.assertShows("#fragment_tool_bar_title \"Refund\"");
        // Refund mode shows the sale's amount without the currency sign.
        app.assertShows("#textViewAmount \"1.01\"");
    }
}
