// Part of the backend stand-in (see BackendStandIn): transaction history and receipts. It answers
// transactions/getTransactionHistory/v3 from the store of transactions (the signed-in user's own, newest
// first, filtered and paged), receipt/getuserreceipt with a PNG of the stored sale drawn at the printer's
// width, and notifications/v1/receipts by recording the e-mail or SMS receipt instead of sending it.
package com.cyvenia.stubs.backend;

import com.cyvenia.stubs.backend.Accounts.User;
import com.cyvenia.stubs.backend.BackendStandIn.Request;
import com.cyvenia.stubs.backend.Transactions.Kind;
import com.cyvenia.stubs.backend.Transactions.Record;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class History {

    /** An e-mail or SMS receipt that would have been sent. */
    public static class SentReceipt {
        public final String reference, email, phoneNumber;

        SentReceipt(String reference, String email, String phoneNumber) {
            this.reference = reference;
            this.email = email;
            this.phoneNumber = phoneNumber;
        }
    }

    public final List<SentReceipt> sentReceipts = new CopyOnWriteArrayList<>();
    /** The last receipt image handed out, as PNG bytes. */
    public volatile byte[] lastReceipt;

    private final BackendStandIn backend;

    History(BackendStandIn backend) {
        this.backend = backend;
        backend.route("GET", "/transactions/getTransactionHistory/v3", this::history);
        backend.route("GET", "/receipt/getuserreceipt", this::receipt);
        backend.route("GET", "/notifications/v1/receipts", this::notify);
    }

    /** Dots across the paper: the three-inch Woosim prints 576, two-inch printers 384. */
    private static int printerWidth(String printerModel) {
        return String.valueOf(printerModel).toUpperCase(Locale.ROOT).contains("WOOSIM") ? 576 : 384;
    }

    // A page of at most "limit" records: the newest ones, or with isLatest false the ones older
    // than transactionRequestId. "total" is the page's approved sales less its approved refunds, in
    // cents; a page with no record is answered 500.
    private Map<String, Object> history(Request request) {
        User user = backend.accounts().tokenUser(request.header("X-AuthToken"));
        if (user == null) {
            return BackendStandIn.answer("603", "Session expired");
        }
        Map<String, String> q = request.query;
        long from = time(q.get("startDate"), Long.MIN_VALUE);
        long to = time(q.get("endDate"), Long.MAX_VALUE);
        String stan = q.get("stanSearchKey") == null ? null : URLDecoder.decode(q.get("stanSearchKey"), StandardCharsets.UTF_8);
        String after = Boolean.parseBoolean(q.get("isLatest")) ? null : q.get("transactionRequestId");
        int limit = q.get("limit") == null ? 0 : Integer.parseInt(q.get("limit"));
        boolean skipping = after != null && !after.isEmpty();
        List<Object> page = new ArrayList<>();
        long total = 0;
        for (Record r : backend.transactions().of(user.id)) {
            if (skipping) {
                skipping = !r.reference.equals(after);
                continue;
            }
            if (r.time < from || r.time > to || !matches(r.reference + " " + r.invoiceNumber, stan)
                    || !matches(r.cardHolderName, q.get("cardHolderName")) || !matches(r.notes, q.get("salesNote"))
                    || q.get("cardNumber") != null && (r.maskedPan == null || !r.maskedPan.endsWith(q.get("cardNumber")))) {
                continue;
            }
            if (limit > 0 && page.size() == limit) {
                break;
            }
            page.add(summary(r));
            if (r.status == Transactions.APPROVED && r.kind != Kind.VOID) {
                total += r.kind == Kind.SALE ? r.amount : -r.amount;
            }
        }
        if (page.isEmpty()) {
            return BackendStandIn.answer("500", "No transactions found");
        }
        Map<String, Object> body = BackendStandIn.answer("200", null);
        body.put("transactionList", page);
        body.put("total", String.valueOf(total));
        return body;
    }

    // Dates come as the advanced search writes them: ddMMyyyyHHmm and the zone offset.
    private static long time(String value, long none) {
        try {
            return value == null || value.isEmpty() ? none : new SimpleDateFormat("ddMMyyyyHHmmZZ").parse(value).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean matches(String value, String wanted) {
        return wanted == null || wanted.isEmpty()
                || value != null && value.toLowerCase(Locale.ROOT).contains(wanted.toLowerCase(Locale.ROOT));
    }

    private static Map<String, Object> summary(Record r) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("transactionStatus", r.status);
        s.put("transactionChannel", 1);
        s.put("transactionService", 1);
        s.put("transactionDate", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(r.time)));
        s.put("transactionId", r.transactionId);
        s.put("transactionRequestId", r.reference);
        s.put("amountAuthorized", String.valueOf(r.amount));
        s.put("applicationLabel", r.applicationLabel);
        s.put("maskedPAN", r.maskedPan);
        s.put("cardType", r.cardType);
        s.put("approvalCode", r.approvalCode);
        s.put("invoiceNumber", r.invoiceNumber);
        s.put("accountType", r.accountType);
        s.put("refund", r.kind != Kind.SALE);
        return s;
    }

    /** The user's own record of the reference, or null. */
    private Record own(Request request, String reference) {
        User user = backend.accounts().tokenUser(request.header("X-AuthToken"));
        Record record = backend.transactions().byReference(reference);
        return user == null || record == null || !record.userId.equals(user.id) ? null : record;
    }

    private Map<String, Object> receipt(Request request) {
        if (backend.accounts().tokenUser(request.header("X-AuthToken")) == null) {
            return BackendStandIn.answer("603", "Session expired");
        }
        Record record = own(request, request.query.get("transactionId"));
        if (record == null) {
            return BackendStandIn.answer("404", "Transaction not found");
        }
        lastReceipt = draw(record, backend.payments().merchantTradingName, printerWidth(request.query.get("printerModel")));
        Map<String, Object> body = BackendStandIn.answer("200", null);
        body.put("receipt", Base64.getEncoder().encodeToString(lastReceipt));
        return body;
    }

    // Black text on white, one line each for what the sale holds, as wide as the paper.
    static byte[] draw(Record r, String merchant, int width) {
        List<String> lines = new ArrayList<>();
        lines.add(merchant);
        lines.add(r.kind.name());
        lines.add(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(r.time)));
        lines.add("Ref " + r.reference + "  Inv " + r.invoiceNumber);
        lines.add(r.applicationLabel + " " + r.maskedPan);
        lines.add("Auth " + r.approvalCode);
        if (r.notes != null && !r.notes.isEmpty()) {
            lines.add(r.notes);
        }
        lines.add(String.format("TOTAL $%d.%02d", r.amount / 100, r.amount % 100));
        lines.add(r.status == Transactions.APPROVED ? "APPROVED" : r.status == Transactions.PENDING_SIGNATURE
                ? "SIGNATURE PENDING" : r.status == Transactions.CANCELLED ? "CANCELLED" : "DECLINED");
        BufferedImage image = new BufferedImage(width, 24 * lines.size() + 8, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(lines.get(i), 4, 24 * i + 22);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    // The receipt of one of the user's records goes to the e-mail address, the phone or both.
    private Map<String, Object> notify(Request request) {
        if (backend.accounts().tokenUser(request.header("X-AuthToken")) == null) {
            return BackendStandIn.answer("603", "Session expired");
        }
        Record record = own(request, request.query.get("transactionRequestId"));
        String email = request.query.get("email");
        String phone = request.query.get("phoneNumber");
        boolean mail = email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        boolean sms = phone != null && phone.matches("\\+?[0-9 ]{6,}");
        if (record == null || !mail && !sms) {
            return BackendStandIn.answer("500", record == null ? "Transaction not found" : "No valid e-mail address or phone number");
        }
        sentReceipts.add(new SentReceipt(record.reference, mail ? email : null, sms ? phone : null));
        return BackendStandIn.answer("200", null);
    }
}
