// Part of the backend stand-in (see BackendStandIn): the payment service. It issues transaction
// tokens, takes sales, refunds and voids into Transactions against the signed-in user, decides
// approval by its settings (amount limit, declined cards) and answers the issuer data the reader
// needs (tag 8A), confirms signatures, reverses cancelled payments and records the reader's final
// status. It also answers the transaction detail that refunds and voids are checked against.
package com.cyvenia.stubs.backend;

import com.cyvenia.stubs.backend.Accounts.User;
import com.cyvenia.stubs.backend.BackendStandIn.Request;
import com.cyvenia.stubs.backend.Transactions.Kind;
import com.cyvenia.stubs.backend.Transactions.Record;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Payments {

    /** Sales above this amount (cents) are declined; -1: no limit. */
    public volatile long declineAbove = -1;
    /** Cards (last four digits) the issuer declines. */
    public final Set<String> declinedCards = ConcurrentHashMap.newKeySet();
    /** A sale of the same user, card and amount within this time is a duplicate (answer 409). */
    public volatile long duplicateWindowMillis = 10 * 60 * 1000;
    public volatile String merchantTradingName = "Stand-in Store";

    private final BackendStandIn backend;
    private final Map<String, String> transactionTokens = new ConcurrentHashMap<>();

    Payments(BackendStandIn backend) {
        this.backend = backend;
        backend.route("POST", "/authService/getTransactionToken", this::token);
        for (String path : new String[]{"submitPurchase/v2", "submitPurchase/v3", "submitRefund/v2", "submitRefund/v3", "submitVoid"}) {
            backend.route("POST", "/payments/" + path, this::submit);
        }
        backend.route("POST", "/payments/signatureConfirmation", this::signature);
        backend.route("POST", "/payments/submitCancel", this::cancel);
        backend.route("POST", "/payments/updateTransactionStatus", this::status);
        backend.route("GET", "/transactions/getTransactionDetail/v3", this::detail);
    }

    private User user(String authToken) {
        return backend.accounts().tokenUser(authToken);
    }

    private Map<String, Object> token(Request request) {
        User user = user(request.field("authToken"));
        if (user == null) {
            return BackendStandIn.answer("603", "Session expired");
        }
        String token = String.valueOf(System.nanoTime());
        transactionTokens.put(token, user.id);
        Map<String, Object> body = BackendStandIn.answer("200", null);
        body.put("transactionToken", token);
        return body;
    }

    /** A transaction token is good once, for the user it was issued to. */
    private boolean spend(String token, User user) {
        return token != null && user.id.equals(transactionTokens.remove(token));
    }

    private Map<String, Object> submit(Request request) {
        User user = user(request.field("authToken"));
        if (user == null) {
            return BackendStandIn.answer("603", "Session expired");
        }
        if (!spend(request.field("transactionToken"), user)) {
            return BackendStandIn.answer("1007", "Invalid transaction token");
        }
        Kind kind = request.path.contains("Refund") ? Kind.REFUND : request.path.contains("Void") ? Kind.VOID : Kind.SALE;
        long amount = Long.parseLong(request.field("transactionAmount"));
        Map<String, String> emv = tlv(request.field("emvData"));
        String pan = pan(emv);
        Transactions transactions = backend.transactions();
        Record source = transactions.byReference(request.field("transactionReference"));
        if (kind != Kind.SALE) {
            boolean mayRefund = source != null && (source.userId.equals(user.id)
                    || Boolean.TRUE.equals(setting(user, "canRefundAllTransactions")));
            if (!mayRefund || source.kind != Kind.SALE
                    || (source.status != Transactions.APPROVED && source.status != Transactions.PENDING_SIGNATURE)) {
                return BackendStandIn.answer("1009", "The transaction cannot be refunded");
            }
            long left = source.amount - source.refunded();
            if (amount > left || (kind == Kind.VOID && amount != source.amount)) {
                return BackendStandIn.answer("1008", "The amount is more than can be refunded");
            }
        } else if ("YES".equals(request.field("checkDuplicate")) && duplicate(user, amount, pan)) {
            return BackendStandIn.answer("409", "Duplicate transaction");
        }
        Record record = transactions.add(user.id, kind, amount, source);
        record.maskedPan = pan;
        record.entryMode = request.field("posEntryType");
        record.cardHolderName = emv.containsKey("5F20") ? ascii(emv.get("5F20")).trim() : "";
        record.applicationLabel = pan.startsWith("4") ? "VISA" : pan.startsWith("5") ? "MASTERCARD" : "EFTPOS";
        record.cardType = "0";
        record.notes = request.field("notes");
        record.signature = request.field("merchantSignatureImage");
        record.surcharge = request.field("surcharge") == null ? 0 : Long.parseLong(request.field("surcharge"));
        boolean declined = kind == Kind.SALE && ((declineAbove >= 0 && amount > declineAbove)
                || declinedCards.contains(pan.substring(Math.max(0, pan.length() - 4))));
        String responseCode = declined ? "05" : "00";
        record.approvalCode = declined ? null : String.format("%06d", Long.parseLong(record.reference) % 1000000);
        // CVM result 01, 02 or 04 (PIN, none): no signature; any other CVM asks for one, except a
        // contactless tap (005), which ends without one
        String cvm = String.valueOf(emv.get("DF28"));
        boolean signature = !cvm.equals("01") && !cvm.equals("02") && !cvm.equals("04") && !"005".equals(record.entryMode);
        record.status = declined ? Transactions.DECLINED : signature && kind == Kind.SALE ? Transactions.PENDING_SIGNATURE : Transactions.APPROVED;
        if (kind == Kind.VOID && !declined) {
            source.status = Transactions.CANCELLED;
        }
        Map<String, Object> body = BackendStandIn.answer("200", declined ? "Do not honour" : null);
        body.put("transactionId", record.reference);
        body.put("data", "8A02" + hex(responseCode.getBytes(StandardCharsets.US_ASCII)));
        body.put("cardHolderName", record.cardHolderName);
        body.put("applicationLabel", record.applicationLabel);
        body.put("merchantTradingName", merchantTradingName);
        return body;
    }

    private boolean duplicate(User user, long amount, String pan) {
        long since = System.currentTimeMillis() - duplicateWindowMillis;
        for (Record r : backend.transactions().of(user.id)) {
            if (r.kind == Kind.SALE && r.time >= since && r.amount == amount && pan.equals(r.maskedPan)
                    && r.status != Transactions.DECLINED && r.status != Transactions.CANCELLED) {
                return true;
            }
        }
        return false;
    }

    /** The user's own record of the reference, or null. */
    private Record record(User user, String reference) {
        Record record = backend.transactions().byReference(reference);
        return record != null && record.userId.equals(user.id) ? record : null;
    }

    private Map<String, Object> signature(Request request) {
        User user = user(request.field("authToken"));
        if (user == null) {
            return BackendStandIn.answer("603", "Session expired");
        }
        Record record = record(user, request.field("transactionReference"));
        if (record == null || record.status != Transactions.PENDING_SIGNATURE) {
            return BackendStandIn.answer("1009", "No transaction waits for a signature");
        }
        record.signature = request.field("signatureImage");
        record.status = Transactions.APPROVED;
        Map<String, Object> body = BackendStandIn.answer("200", null);
        body.put("transactionId", record.reference);
        return body;
    }

    // A cancel before the host answered has no reference: nothing is to be reversed.
    private Map<String, Object> cancel(Request request) {
        User user = user(request.field("authToken"));
        if (user == null) {
            return BackendStandIn.answer("603", "Session expired");
        }
        if (!spend(request.field("transactionToken"), user)) {
            return BackendStandIn.answer("1007", "Invalid transaction token");
        }
        Record record = record(user, request.field("transactionReference"));
        if (record != null) {
            record.status = Transactions.CANCELLED;
            record.reversalReason = request.field("reversalReasonCode");
            if (record.kind == Kind.VOID && record.source != null) {
                record.source.status = Transactions.APPROVED;
            }
        }
        Map<String, Object> body = BackendStandIn.answer("200", null);
        body.put("transactionId", record == null ? null : record.reference);
        return body;
    }

    // The card's final cryptogram: E3 approved, E5 declined by the card after the host approved;
    // none for a swipe or a void.
    private Map<String, Object> status(Request request) {
        User user = user(request.field("authToken"));
        if (user == null) {
            return BackendStandIn.answer("603", "Session expired");
        }
        Record record = record(user, request.field("transactionReference"));
        String emv = request.field("emvData");
        if (record == null) {
            return BackendStandIn.answer("1009", "Unknown transaction");
        }
        record.cardResult = emv;
        if (emv != null && emv.startsWith("E5")) {
            record.status = Transactions.DECLINED;
        }
        return BackendStandIn.answer("200", null);
    }

    private Map<String, Object> detail(Request request) {
        User user = user(request.header("X-AuthToken"));
        Map<String, Object> body = BackendStandIn.answer(user == null ? "603" : "200", user == null ? "Session expired" : null);
        List<Object> list = new ArrayList<>();
        body.put("transactionDetailList", list);
        if (user == null) {
            return body;
        }
        String reference = request.query.get("transactionRequestId");
        Transactions transactions = backend.transactions();
        Record record = reference != null ? transactions.byReference(reference) : transactions.byInvoice(request.query.get("invoiceNo"));
        boolean own = record != null && record.userId.equals(user.id);
        if (record == null || !(own || Boolean.TRUE.equals(setting(user, "viewAllTransactions")))) {
            Map<String, Object> notFound = BackendStandIn.answer("503", "Transaction not found");
            notFound.put("transactionDetailList", list);
            return notFound;
        }
        list.add(detail(record, Boolean.TRUE.equals(setting(user, own ? "canRefundSelf" : "canRefundAllTransactions"))));
        return body;
    }

    /** A record as the transaction detail lists it. */
    public Map<String, Object> detail(Record record, boolean userCanRefund) {
        Map<String, Object> d = new LinkedHashMap<>();
        Date time = new Date(record.time);
        d.put("transactionRequestId", record.reference);
        d.put("transactionDate", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(time));
        d.put("transactionTime", new SimpleDateFormat("hh:mm:ss a").format(time));
        d.put("transactionLocalDate", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(time));
        d.put("transactionTimezoneDSTString", new SimpleDateFormat("zzz").format(time));
        d.put("cardType", record.cardType);
        d.put("maskedPAN", record.maskedPan);
        d.put("invoiceNumber", record.invoiceNumber);
        d.put("itemDescription", record.notes);
        d.put("amountAuthorized", String.valueOf(record.amount));
        d.put("transactionStatus", record.status);
        d.put("transactionService", 1);
        d.put("transactionChannel", 1);
        d.put("isRefund", record.kind != Kind.SALE);
        d.put("userCanRefund", userCanRefund);
        d.put("accountType", record.accountType);
        d.put("applicationLabel", record.applicationLabel);
        d.put("cardHolderName", record.cardHolderName);
        d.put("merchantTradingName", merchantTradingName);
        d.put("surcharge", String.valueOf(record.surcharge));
        List<Object> refunds = new ArrayList<>();
        synchronized (record.refunds) {
            for (Record r : record.refunds) {
                Map<String, Object> refund = new LinkedHashMap<>();
                refund.put("transactionStatus", r.status);
                refund.put("amountAuthorized", String.valueOf(r.amount));
                refunds.add(refund);
            }
        }
        d.put("refundTransactionList", refunds);
        return d;
    }

    static Object setting(User user, String property) {
        for (Map<String, Object> s : user.settings) {
            if (property.equals(s.get("property"))) {
                return s.get("value");
            }
        }
        return null;
    }

    /** Masked PAN from the reader's data: chip and contactless DFAE5A, swipe track 2 in DFAE22. */
    private static String pan(Map<String, String> emv) {
        if (emv.containsKey("DFAE5A")) {
            return emv.get("DFAE5A").replace('F', '*');
        }
        String track = emv.containsKey("DFAE22") ? ascii(emv.get("DFAE22")) : "";
        String pan = track.replaceAll("^[^0-9]*([0-9]+)=.*$", "$1");
        if (pan.length() < 10) {
            return "";
        }
        return pan.substring(0, 6) + String.join("", Collections.nCopies(pan.length() - 10, "*")) + pan.substring(pan.length() - 4);
    }

    /** BER-TLV (hex) to tag and value, constructed tags descended into. */
    static Map<String, String> tlv(String hex) {
        Map<String, String> map = new LinkedHashMap<>();
        int i = 0;
        try {
            while (hex != null && i + 4 <= hex.length()) {
                int first = Integer.parseInt(hex.substring(i, i + 2), 16);
                int start = i;
                i += 2;
                if ((first & 0x1F) == 0x1F) {
                    while ((Integer.parseInt(hex.substring(i, i + 2), 16) & 0x80) != 0) {
                        i += 2;
                    }
                    i += 2;
                }
                String tag = hex.substring(start, i).toUpperCase();
                int len = Integer.parseInt(hex.substring(i, i + 2), 16);
                i += 2;
                if (len > 0x80) {
                    int count = (len & 0x7F) * 2;
                    len = Integer.parseInt(hex.substring(i, i + count), 16);
                    i += count;
                }
                String value = hex.substring(i, i + len * 2).toUpperCase();
                i += len * 2;
                map.putIfAbsent(tag, value);
                if ((first & 0x20) != 0) {
                    tlv(value).forEach(map::putIfAbsent);
                }
            }
        } catch (RuntimeException e) {
            // malformed rest: keep what was read
        }
        return map;
    }

    static String ascii(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(out, StandardCharsets.US_ASCII);
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
