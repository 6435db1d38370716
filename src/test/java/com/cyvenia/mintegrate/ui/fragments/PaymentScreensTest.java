/*
 * Runs MainActivity's sale, receipt, refund and void flows through AppScreen, whose simulated
 * reader and backend record each command and transaction for the assertions. Each test starts
 * signed in. It then drives the screens with act lines (tap, type, menu, card, draw) and waitFor
 * checks, mostly through small helpers that chain pay, card insertion and menu navigation. Some
 * tests change process-wide singletons, the rollback type and the region's printer support, so
 * teardown restores them and also shuts down sessions, timers, Bluetooth and the auto-logout
 * service.
 */
package com.cyvenia.mintegrate.ui.fragments;

import static com.cyvenia.nets.activity.AppScreen.PIN;
import static com.cyvenia.nets.activity.AppScreen.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.util.TimerManager;
import com.cyvenia.mintegrate.core.SessionManager;
import com.cyvenia.mintegrate.sdk.dto.EnvironmentRegistry;
import com.cyvenia.mintegrate.ui.MintegrateUI;
import com.cyvenia.mintegrate.ui.customization.UICustomization;
import com.cyvenia.mintegrate.ui.utils.AutoLogoutService;
import com.cyvenia.mintegrate.ui.utils.LoginStatusUtil;
import com.cyvenia.nets.activity.AppScreen;
import com.cyvenia.stubs.backend.Transactions;

import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The New Sale and Refund/Void jobs, run from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {

    private AppScreen app;

    @Before
    public void start() throws Exception {
        app = AppScreen.start();
        signIn();
    }

    /**
     * Types USER into edit_login_company_id and PIN into edit_login_user_id, with btn_login tapped
     * before and after the fields are filled.
     */
    private void signIn() {
        app.act("tap btn_login");
        app.act("type edit_login_company_id " + USER);
        app.act("type edit_login_user_id " + PIN);
        app.act("tap btn_login");
    }

    @After
    public void stop() {
        // Undoes what voidByInvoiceNumber and refundWithMerchantSignature change, so later tests
        // see REFUND and no printer.
        MintegrateUI.getInstance().getUICustomization().setRollbackType(UICustomization.RollbackType.REFUND);
        EnvironmentRegistry.getInstance().getEnvironment("sg_nets").setSupportsPrinter(false);
        LoginStatusUtil.notifyLogout(app.activity());
        SessionManager.reset();
        TimerManager.cancelAll();
        // The handler may never have been created during this test, hence the null check.
        if (BluetoothHandler.getBluetoothHandler() != null) {
            BluetoothHandler.getBluetoothHandler().closeBluetoothConnection();
        }
        app.stop();
        AutoLogoutService.getService().stop();
        // Cleared after stop so the stopped service is not carried into the next test.
        AutoLogoutService.mInstance = null;
    }

    private void pay(String digits) {
        for (char digit : digits.toCharArray()) {
            // Each digit goes in through the on-screen keypad, so pay("1250") leads to the amount
            // 1250 that saleByChipIsApproved finds on the backend.
            app.act("tap buttonNumber" + digit);
        }
        app.act("menu toolbar_menu_pay");
    }

    /** A sale by chip with this PIN (null: a signature card), up to its result. */
    private void sale(String digits, String pin) {
        pay(digits);
        // A null PIN gives the plain line card chip, the signature-card case; otherwise the PIN is
        // appended, as in card chip 1234.
        insert("card chip" + (pin == null ? "" : " " + pin));
    }

    /** Inserts the card once asked, and takes it out once asked. */
    private void insert(String card) {
        app.waitFor("Insert");
        app.act(card);
        app.waitFor("Please remove card");
        app.act("card remove");
    }

    /** Leaves the approved sale without a receipt and opens that side-menu item. */
    private void openFromMenu(String item) {
        app.act("tap buttonDone");
        app.act("tap Yes");
        // Navigate up opens the side menu, and the item is tapped from there.
        app.act("tap Navigate up");
        app.act("tap " + item);
    }

    /** Looks the sale up on the Refund/Void screen by its invoice number and opens its detail. */
    private void lookUp(Transactions.Record sale) {
        app.act("type ed_refund_invoice_number " + sale.invoiceNumber);
        app.act("menu toolbar_menu_refund");
        app.waitFor("#buttonRefund");
    }

    @Test
    public void saleByChipIsApproved() {
        sale("1250", "1234");
        app.waitFor("Transaction Approved");
        // The first recorded transaction for USER carries the typed amount.
        assertEquals(1250, app.backend.transactions().of(USER).get(0).amount);
    }

    @Test
    public void saleWithSignature() {
        sale("2000", null);
        app.waitFor("#drawView");
        app.act("draw drawView");
        app.act("tap toolbar_button_verify");
        app.waitFor("Transaction Approved");
        // The drawn signature is stored with the transaction.
        assertTrue(app.backend.transactions().of(USER).get(0).signature != null);
    }

    @Test
    public void receiptByEmailThenAllDone() {
        sale("500", "1234");
        app.waitFor("Transaction Approved");
        app.act("tap buttonIssueReceipt");
        app.act("tap receipt_email");
        app.act("type editTextEmail not-a-mail");
        app.act("tap buttonSendEmail");
        // The bad address is refused on the phone; button1, the dialog's positive button, closes
        // the message.
        app.waitFor("Please enter a valid email address.");
        app.act("tap button1");
        app.act("type editTextEmail buyer@example.com");
        app.act("tap buttonSendEmail");
        app.waitFor("All done");
        assertEquals("buyer@example.com", app.backend.history().sentReceipts.get(0).email);
        app.act("tap buttonThankyouDone");
        // Done returns to the amount screen, cleared to 0.00.
        app.waitFor("#textViewAmount \"0.00\"");
    }

    @Test
    public void amountOverTheUsersLimitIsRefusedBeforeTheCard() {
        // The limit is added after start has signed in, so the test logs out and back in to
        // receive it.
        app.backend.accounts().user(USER).setting("transactionLimit", true, "numeric", "amount", "1000");
        app.act("tap Navigate up");
        app.act("tap Log Out");
        signIn(); // the settings come with the sign-in
        pay("5000");
        app.waitFor("The amount exceeds the maximum transaction limit.");
        app.act("tap button1");
        // No transaction reaches the backend, so the refusal comes before any card is asked for.
        assertTrue(app.backend.transactions().of(USER).isEmpty());
    }

    @Test
    public void readerNotConnectedThenPairedGoesOnToTheCard() throws Exception {
        // An empty bonded set leaves no paired reader, so pay stops at the pairing message.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
        pay("700");
        app.waitFor("Make sure the card reader is switched on and paired.");
        app.reader.install(); // paired again: the app connects and asks for the card
        insert("card chip 1234");
        app.waitFor("Transaction Approved");
    }

    @Test
    public void declinedSaleShowsTheErrorAndGoesOn() {
        // Any amount above 1000 is declined, so 5000 is.
        app.backend.payments().declineAbove = 1000;
        sale("5000", "1234");
        app.waitFor("Transaction Declined");
        assertEquals(Transactions.DECLINED, app.backend.transactions().of(USER).get(0).status);
        app.act("tap buttonDone");
        app.act("tap Yes");
        // After a declined sale the amount screen comes back for the next one.
        app.waitFor("#textViewAmount");
    }

    @Test
    public void refundByInvoiceNumber() {
        sale("800", "1234");
        app.waitFor("Transaction Approved");
        Transactions.Record sale = app.backend.transactions().of(USER).get(0);
        openFromMenu("Refund");
        // Twelve zeros match no sale, so the not-found message comes first.
        app.act("type ed_refund_invoice_number 000000000000");
        app.act("menu toolbar_menu_refund");
        app.waitFor("Transaction not found");
        app.act("tap button1");
        lookUp(sale);
        app.act("tap buttonRefund");
        app.act("menu toolbar_menu_pay");
        // button1 accepts the dialog that follows, after which the card is asked for.
        app.act("tap button1");
        insert("card chip 1234");
        app.waitFor("Transaction Approved");
        // The refunded total equals the whole sale of 800.
        assertEquals(800, sale.refunded());
    }

    @Test
    public void voidByInvoiceNumber() {
        // an integrator's choice (the side menu's label is fixed when its class loads)
        MintegrateUI.getInstance().getUICustomization().setRollbackType(UICustomization.RollbackType.VOID);
        sale("700", "1234");
        app.waitFor("Transaction Approved");
        Transactions.Record sale = app.backend.transactions().of(USER).get(0);
        openFromMenu("Refund");
        lookUp(sale);
        // In VOID mode the test taps Void straight from the detail, with no amount or pay step.
        app.act("tap Void");
        insert("card chip 1234");
        app.waitFor("Transaction Approved");
        assertEquals(Transactions.Kind.VOID, sale.refunds.get(0).kind);
        assertEquals(700, sale.refunded());
    }

    @Test
    public void swipeThenContactlessSale() {
        pay("300");
        app.waitFor("Insert or swipe");
        // The swipe leads to a signature rather than a PIN.
        app.act("card swipe");
        app.waitFor("#drawView");
        app.act("draw drawView");
        app.act("tap toolbar_button_verify");
        app.waitFor("Transaction Approved");
        app.act("tap buttonDone");
        app.act("tap Yes");
        sale("500", "1234"); // the swiped card is gone: this sale waits for a card
        app.waitFor("Transaction Approved");
        openFromMenu("App Settings");
        // Setting the default pay mode to tap makes the next sales prompt Tap card.
        app.act("tap textViewDefaultPayMode");
        app.act("tap payment_mode_tap");
        app.act("tap Navigate up");
        app.act("tap New Sale");
        pay("400");
        app.waitFor("Tap card");
        app.act("card contactless");
        app.waitFor("Transaction Approved");
        app.act("tap buttonDone");
        app.act("tap Yes");
        pay("600"); // so is the tapped card
        app.waitFor("Tap card");
        app.act("card contactless");
        app.waitFor("Transaction Approved");
        assertEquals(Transactions.APPROVED, app.backend.transactions().of(USER).get(1).status);
        assertTrue(app.reader.commands().stream().anyMatch(c -> c.startsWith("DED8")));
    }

    @Test
    public void cardApplicationIsChosenOnScreen() {
        pay("900");
        app.waitFor("Insert");
        // With choose, the inserted card leads to an on-screen list of applications, from which
        // VISA ELECTRON is tapped.
        app.act("card chip 1234 choose");
        app.waitFor("VISA ELECTRON");
        app.act("tap VISA ELECTRON");
        app.waitFor("Please remove card");
        app.act("card remove");
        app.waitFor("Transaction Approved");
        // The choice reaches the reader in a command containing A0000000032010.
        assertTrue(app.reader.commands().stream().anyMatch(c -> c.contains("A0000000032010")));
    }

    @Test
    public void signaturePinPadGivesThreeTries() {
        app.act("tap Navigate up");
        app.act("tap App Settings");
        // The switch and buttonPin set the signature PIN to 1357 in App Settings.
        app.act("tap settings_switch_signature");
        app.act("tap buttonPin");
        for (char digit : "1357".toCharArray()) {
            app.act("tap buttonNumber" + digit);
        }
        app.act("tap Navigate up");
        app.act("tap New Sale");
        sale("2000", null);
        app.waitFor("#drawView");
        app.act("draw drawView");
        app.act("tap toolbar_button_verify");
        // Two wrong PINs, then the right one on the third try; each try waits for the PIN pad to
        // come back.
        for (String pin : new String[]{"1111", "2222", "1357"}) {
            app.waitFor("#buttonNumber0");
            for (char digit : pin.toCharArray()) {
                app.act("tap buttonNumber" + digit);
            }
        }
        app.waitFor("Transaction Approved");
        assertEquals(Transactions.APPROVED, app.backend.transactions().of(USER).get(0).status);
    }

    @Test
    public void refundWithMerchantSignature() {
        // a region whose refunds need the merchant's signature
        EnvironmentRegistry.getInstance().getEnvironment("sg_nets").setSupportsPrinter(true);
        sale("600", "1234");
        app.waitFor("Transaction Approved");
        Transactions.Record sale = app.backend.transactions().of(USER).get(0);
        openFromMenu("Refund");
        lookUp(sale);
        app.act("tap buttonRefund");
        app.act("menu toolbar_menu_pay");
        app.act("tap button1");
        app.waitFor("#drawView");
        app.act("draw drawView");
        // With printer support on, the merchant signs on drawView and taps next before the card is
        // asked for.
        app.act("tap toolbar_button_next");
        insert("card chip 1234");
        app.waitFor("Transaction Approved");
        // The signature is kept on the refund record.
        assertTrue(sale.refunds.get(0).signature != null);
    }

    @Test
    public void receiptBySms() {
        sale("550", "1234");
        app.waitFor("Transaction Approved");
        app.act("tap buttonIssueReceipt");
        app.act("tap receipt_sms");
        // 12345 is refused, and 91234567 is then accepted and recorded as the receipt's number.
        app.act("type editTextSms 12345");
        app.act("tap buttonSendSms");
        app.waitFor("Please enter a valid mobile number.");
        app.act("tap button1");
        app.act("type editTextSms 91234567");
        app.act("tap buttonSendSms");
        app.waitFor("All done");
        assertEquals("91234567", app.backend.history().sentReceipts.get(0).phoneNumber);
    }
}
