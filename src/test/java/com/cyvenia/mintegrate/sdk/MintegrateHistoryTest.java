package com.cyvenia.mintegrate.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyvenia.mintegrate.android.printer.PrinterInfo;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.SessionManager;
import com.cyvenia.mintegrate.core.requests.GetTransactionDetailsRequest;
import com.cyvenia.mintegrate.core.requests.GetTransactionsRequest;
import com.cyvenia.mintegrate.core.requests.PrintReceiptRequest;
import com.cyvenia.mintegrate.core.requests.SendReceiptRequest;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse.TransactionSummary;
import com.cyvenia.mintegrate.core.responses.LoginResponse;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;
import com.cyvenia.stubs.backend.BackendStandIn;
import com.cyvenia.stubs.backend.Transactions;
import com.cyvenia.stubs.backend.Transactions.Kind;
import com.cyvenia.stubs.backend.Transactions.Record;
import com.cyvenia.stubs.keystore.AndroidKeyStoreStandIn;
import com.cyvenia.stubs.printer.ReceiptPrinterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MintegrateHistoryTest {

    /**
     * Adds the print callbacks to the sign-in recorder: a printer choice stores the offered list
     * and logs "choose", and the start of printing logs "printing".
     */
    static class Recorder extends MintegrateSignInTest.Recorder implements PrintReceiptRequest.PrintReceiptCallback {
        ArrayList<PrinterInfo> printers;

        public void onWaitForPrinterSelection(Session s, ArrayList<PrinterInfo> list) { printers = list; events.add("choose"); }
        public void onStartPrinting() { events.add("printing"); }
    }

    BackendStandIn backend;
    Transactions store;
    Activity activity;
    Recorder recorder = new Recorder();
    /**
     * Auth token from the login in start; every request in these tests carries it.
     */
    String token;

    @Before
    public void start() throws Exception {
        backend = BackendStandIn.start("api-key", "client-secret");
        store = backend.transactions();
        System.setProperty("mintegrate.sg_nets.baseUrl", backend.baseUrl());
        AndroidKeyStoreStandIn.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Mintegrate.initialise(activity.getApplicationContext());
        Mintegrate.setApiKeyClientSecretKey("api-key", "client-secret", "sg_nets");
        backend.accounts().addUser("alice", "135790", "alice@shop.test");
        // The login is the first session, so its end is the first recorder event, and await(1)
        // waits for it.
        Mintegrate.submitLogin(MintegrateSignInTest.login("alice", "135790"), recorder, activity).next();
        assertEquals("done", recorder.await(1));
        token = ((LoginResponse) recorder.response).getAuthToken();
        // Reset after login so each test starts from the same state run leaves after a finished
        // call.
        SessionManager.reset();
    }

    @After
    public void stop() {
        SessionManager.reset();
        backend.stop();
    }

    /**
     * Creates a record for the user through store.add and then marks it approved and fills in the
     * card fields. The application label and approval code are the same on every record. source
     * links a refund to its sale, and amount is in minor units (1250 is 12.50).
     */
    Record sale(String user, Kind kind, long amount, Record source, String name, String pan, String notes) {
        Record r = store.add(user, kind, amount, source);
        r.status = Transactions.APPROVED;
        r.cardHolderName = name;
        r.maskedPan = pan;
        r.applicationLabel = "VISA";
        r.approvalCode = "3030";
        r.notes = notes;
        return r;
    }

    /** Runs one getTransactions call to its end: "done" or "error <code>". */
    String history(int limit, boolean latest, String after, GetTransactionsRequest request) throws Exception {
        // All four paging fields are overwritten on each call, so a request object can be reused
        // with a new limit or cursor.
        request.setAuthToken(token);
        request.setNumberofRecords(limit);
        request.setLatest(latest);
        request.setTransactionsRequestId(after);
        return run(Mintegrate.getTransactions(request, recorder, activity), null);
    }

    /**
     * Runs one step of a session and returns the next event name. It counts events first, so
     * await(n + 1) skips everything already logged. It also clears the response, so a failed call
     * can't leave a stale one for references.
     */
    String run(Session session, Object parameter) throws Exception {
        int n = recorder.events.size();
        recorder.response = null;
        if (parameter == null) {
            session.next();
        } else {
            session.nextWithParameter(parameter);
        }
        String outcome = recorder.await(n + 1);
        // Choosing a printer and printing are middle steps: the session stays alive for
        // nextWithParameter or for the later "done".
        if (outcome.equals("choose") || outcome.equals("printing")) {
            return outcome;
        }
        SessionManager.reset();
        return outcome;
    }

    /**
     * Reads the request ids in response order. The cast assumes the last finished call was
     * getTransactions.
     */
    List<String> references() {
        List<String> references = new ArrayList<>();
        for (TransactionSummary s : ((GetTransactionsResponse) recorder.response).getTransactionSummaries()) {
            references.add(s.getTransactionRequestId());
        }
        return references;
    }

    @Test
    public void historyListsTheUsersTransactionsNewestFirst() throws Exception {
        Record first = sale("alice", Kind.SALE, 1250, null, "A SMITH", "************0010", "coffee");
        Record second = sale("alice", Kind.SALE, 500, null, "B JONES", "************4242", "cake");
        Record refund = sale("alice", Kind.REFUND, 200, first, "A SMITH", "************0010", null);
        sale("bob", Kind.SALE, 999, null, "C BROWN", "************1111", null);
        assertEquals("done", history(10, true, "", new GetTransactionsRequest()));
        assertEquals(List.of(refund.reference, second.reference, first.reference), references());
        assertEquals("1550", ((GetTransactionsResponse) recorder.response).getTotal());
        assertTrue(((GetTransactionsResponse) recorder.response).getTransactionSummaries().get(0).getIsRefund());
    }

    @Test
    public void historyPagesAndFilters() throws Exception {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Inserting at index 0 keeps the list newest first: all holds the amounts 104, 103,
            // 102, 101, 100.
            all.add(0, sale("alice", Kind.SALE, 100 + i, null, "HOLDER " + i, "************000" + i, "note " + i).reference);
        }
        assertEquals("done", history(2, true, "", new GetTransactionsRequest()));
        assertEquals(all.subList(0, 2), references());
        // With latest false, the reference in "after" acts as a cursor: the page starts just past
        // all[1], giving all[2] and all[3].
        assertEquals("done", history(2, false, all.get(1), new GetTransactionsRequest()));
        assertEquals(all.subList(2, 4), references());
        // The total covers only the page: 102 + 101 = 203.
        assertEquals("203", ((GetTransactionsResponse) recorder.response).getTotal());
        assertEquals("done", history(2, false, all.get(3), new GetTransactionsRequest()));
        assertEquals(all.subList(4, 5), references());
        // Paging past the oldest record returns nothing, which the SDK reports as error 40001.
        assertEquals("error 40001", history(2, false, all.get(4), new GetTransactionsRequest()));

        GetTransactionsRequest search = new GetTransactionsRequest();
        search.setSearchString(store.byReference(all.get(2)).invoiceNumber);
        assertEquals("done", history(10, true, "", search));
        assertEquals(all.subList(2, 3), references());
        GetTransactionsRequest advanced = new GetTransactionsRequest();
        // The advanced filters match loosely on case and part of a field: "holder", "0003" and
        // "NOTE 3" all fit the record made with i = 3, which sits at all[1].
        advanced.setCardHolderName("holder");
        advanced.setCardNumber("0003");
        advanced.setSalesNotes("NOTE 3");
        advanced.setStartDate(new java.text.SimpleDateFormat("ddMMyyyyHHmmZZ").format(new java.util.Date(System.currentTimeMillis() - 3600000)));
        assertEquals("done", history(10, true, "", advanced));
        assertEquals(all.subList(1, 2), references());
        // A start date one hour in the future leaves no matches, which again ends in error 40001.
        advanced.setStartDate(new java.text.SimpleDateFormat("ddMMyyyyHHmmZZ").format(new java.util.Date(System.currentTimeMillis() + 3600000)));
        assertEquals("error 40001", history(10, true, "", advanced));
    }

    @Test
    public void detailsByReferenceOrInvoiceWithRefunds() throws Exception {
        Record sale = sale("alice", Kind.SALE, 1250, null, "A SMITH", "************0010", "coffee");
        sale("alice", Kind.REFUND, 200, sale, "A SMITH", "************0010", null);
        GetTransactionDetailsRequest request = new GetTransactionDetailsRequest();
        request.setAuthToken(token);
        TransactionSummary summary = new TransactionSummary();
        summary.setTransactionRequestId(sale.reference);
        request.setTransactionSummary(summary);
        assertEquals("done", run(Mintegrate.getTransactionDetails(request, recorder, activity), null));
        GetTransactionDetailsResponse details = (GetTransactionDetailsResponse) recorder.response;
        assertEquals(sale.invoiceNumber, details.getInvoiceNumber());
        assertEquals("200", details.getRefundedAmount());
        // The summary is cleared so the second lookup can only go by invoice number.
        request.setTransactionSummary(null);
        request.setInvoiceNumber(sale.invoiceNumber);
        assertEquals("done", run(Mintegrate.getTransactionDetails(request, recorder, activity), null));
        assertEquals(sale.reference, ((GetTransactionDetailsResponse) recorder.response).getTransactionRequestId());
    }

    @Test
    public void answersCutShortAreAskedThreeTimesThenReported() throws Exception {
        Record sale = sale("alice", Kind.SALE, 1250, null, "A SMITH", "************0010", null);
        int[] asked = new int[2];
        // Both routes answer with a lone "{" as their body. The counters show that each endpoint
        // is called three times before the error reaches the callback.
        backend.route("GET", "/transactions/getTransactionHistory/v3", r -> { asked[0]++; return Map.of(BackendStandIn.RAW, "{".getBytes()); });
        backend.route("GET", "/transactions/getTransactionDetail/v3", r -> { asked[1]++; return Map.of(BackendStandIn.RAW, "{".getBytes()); });
        assertTrue(history(10, true, "", new GetTransactionsRequest()).startsWith("error"));
        GetTransactionDetailsRequest request = new GetTransactionDetailsRequest();
        request.setAuthToken(token);
        request.setInvoiceNumber(sale.invoiceNumber);
        assertTrue(run(Mintegrate.getTransactionDetails(request, recorder, activity), null).startsWith("error"));
        assertEquals(3, asked[0]);
        assertEquals(3, asked[1]);
    }

    @Test
    public void receiptsGoByMailOrSmsToKnownSales() throws Exception {
        Record sale = sale("alice", Kind.SALE, 1250, null, "A SMITH", "************0010", null);
        SendReceiptRequest request = new SendReceiptRequest();
        request.setAuthToken(token);
        request.setTransactionRequestId(sale.reference);
        request.setEmail("buyer@mail.test");
        assertEquals("done", run(Mintegrate.sendReceipt(request, recorder, activity), null));
        // Email is cleared so the second send carries only the SMS number.
        request.setEmail(null);
        request.setSMS("6591234567");
        assertEquals("done", run(Mintegrate.sendReceipt(request, recorder, activity), null));
        assertEquals("buyer@mail.test", backend.history().sentReceipts.get(0).email);
        assertEquals("6591234567", backend.history().sentReceipts.get(1).phoneNumber);
        request.setSMS("no phone");
        assertEquals("error 50001", run(Mintegrate.sendReceipt(request, recorder, activity), null));
        request.setTransactionRequestId("404");
        request.setEmail("buyer@mail.test");
        assertEquals("error 50001", run(Mintegrate.sendReceipt(request, recorder, activity), null));
        assertEquals(2, backend.history().sentReceipts.size());
    }

    PrintReceiptRequest print(Record sale) {
        PrintReceiptRequest request = new PrintReceiptRequest();
        request.setAuthToken(token);
        request.setTransactionRequestId(sale.reference);
        return request;
    }

    /** Whether the printer printed the receipt image the backend drew, dot for dot. */
    void assertPrintedReceipt(ReceiptPrinterStandIn printer) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(backend.history().lastReceipt));
        List<boolean[]> rows = printer.printed();
        assertTrue(rows.size() >= image.getHeight());
        int dark = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                assertEquals((image.getRGB(x, y) & 0xFF) < 128, rows.get(y)[x]);
                dark += rows.get(y)[x] ? 1 : 0;
            }
        }
        assertTrue(dark > 100);
    }

    @Test
    public void printReceiptPrintsOnTheOnlyAuthorisedPrinter() throws Exception {
        ReceiptPrinterStandIn printer = new ReceiptPrinterStandIn("WOOSIM", "00:11:22:33:44:66");
        printer.install("HEADSET");
        Session session = Mintegrate.printReceipt(print(sale("alice", Kind.SALE, 1250, null, "A SMITH", "************0010", null)), recorder, activity);
        assertEquals("printing", run(session, null));
        assertEquals("done", recorder.await(recorder.events.size() + 1));
        assertEquals(1, printer.statusRequests);
        assertEquals(576, printer.printed().get(0).length);
        assertPrintedReceipt(printer);
    }

    @Test
    public void onlyAuthorisedModelsAreOfferedAndTheChosenOnePrints() throws Exception {
        ReceiptPrinterStandIn printer = new ReceiptPrinterStandIn("MPT-II", "00:11:22:33:44:77");
        printer.install("Woosim", "WOOSIM-2", "HEADSET");
        Record sale = sale("alice", Kind.SALE, 1250, null, "A SMITH", "************0010", "coffee");
        Session session = Mintegrate.printReceipt(print(sale), recorder, activity);
        assertEquals("choose", run(session, null));
        List<String> models = new ArrayList<>();
        PrinterInfo chosen = null;
        for (PrinterInfo info : recorder.printers) {
            models.add(info.getPrinterModel());
            chosen = info.getPrinterModel().equals("MPT-II") ? info : chosen;
        }
        models.sort(null);
        assertEquals(List.of("MPT-II", "WOOSIM"), models);
        assertEquals("printing", run(session, chosen));
        assertEquals("done", recorder.await(recorder.events.size() + 1));
        assertEquals(0, printer.statusRequests);
        assertEquals(384, printer.printed().get(0).length);
        assertPrintedReceipt(printer);
        SessionManager.reset();
        // After the user settings are emptied, the same print call ends in error 50002.
        SdkConfig.setUserSettings(new ArrayList<>());
        assertEquals("error 50002", run(Mintegrate.printReceipt(print(sale), recorder, activity), null));
    }

    @Test
    public void printerErrorsEndThePrint() throws Exception {
        Record sale = sale("alice", Kind.SALE, 1250, null, "A SMITH", "************0010", null);
        ReceiptPrinterStandIn printer = new ReceiptPrinterStandIn("WOOSIM", "00:11:22:33:44:66");
        String[][] cases = {{"NOT_READY", "error 50002"}, {"OUT_OF_PAPER", "error 50004"}};
        for (String[] c : cases) {
            printer.install();
            printer.state = ReceiptPrinterStandIn.State.valueOf(c[0]);
            int n = recorder.events.size();
            assertEquals(c[1], run(Mintegrate.printReceipt(print(sale), recorder, activity), null));
            assertEquals("done", recorder.await(n + 2));
        }
        printer.install();
        printer.switchOff();
        assertEquals("error 50002", run(Mintegrate.printReceipt(print(sale), recorder, activity), null));
        assertEquals(2, printer.statusRequests);
        assertTrue(printer.printed().isEmpty());
    }
}
