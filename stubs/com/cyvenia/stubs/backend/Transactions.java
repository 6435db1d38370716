// Part of the backend stand-in (see BackendStandIn): the store of transactions. Every sale,
// refund and void that the payment endpoints take is kept here against the signed-in user, with
// its reference, invoice number, amount, card, entry mode, state and time; refunds and voids are
// also listed on the sale they apply to. The history, detail and receipt endpoints read it.
package com.cyvenia.stubs.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class Transactions {

    /** transactionStatus values as the SDK reads them; any other value is a decline. */
    public static final int APPROVED = 100, CANCELLED = 101, PENDING_SIGNATURE = 103, DECLINED = 230;

    public enum Kind { SALE, REFUND, VOID }

    public static class Record {
        /** transactionRequestId: what submitPurchase answers as transactionId and refunds name. */
        public final String reference;
        /** The long transactionId of history lines. */
        public final String transactionId;
        public final String invoiceNumber;
        public final String userId;
        public final Kind kind;
        public final long time = System.currentTimeMillis();
        public volatile long amount;  // cents
        public volatile long surcharge;
        public volatile String maskedPan, cardType, applicationLabel, cardHolderName, accountType = "CR";
        /** posEntryType of the request: 003 swipe, 004 chip, 005 contactless, 006 fallback. */
        public volatile String entryMode;
        /** signature: the cardholder's (sale) or merchant's (refund, void) signature file */
        public volatile String approvalCode, notes, signature, reversalReason;
        /** The card's final EMV data, as the reader's status update gave it. */
        public volatile String cardResult;
        public volatile int status;
        /** For a refund or void: the sale it applies to. */
        public volatile Record source;
        /** For a sale: its refunds and voids, in order. */
        public final List<Record> refunds = new ArrayList<>();

        Record(String reference, String transactionId, String invoiceNumber, String userId, Kind kind) {
            this.reference = reference;
            this.transactionId = transactionId;
            this.invoiceNumber = invoiceNumber;
            this.userId = userId;
            this.kind = kind;
        }

        /** The approved or pending-signature refunds and voids of this sale, in cents. */
        public long refunded() {
            synchronized (refunds) {
                return refunds.stream().filter(r -> r.status == APPROVED || r.status == PENDING_SIGNATURE)
                        .mapToLong(r -> r.amount).sum();
            }
        }
    }

    private final Map<String, Record> byReference = new ConcurrentHashMap<>();
    private final List<Record> all = new ArrayList<>();
    private final AtomicLong counter = new AtomicLong(1000);

    /** A new record of the user, with a fresh reference, transaction id and invoice number. */
    public Record add(String userId, Kind kind, long amount, Record source) {
        long n = counter.incrementAndGet();
        Record record = new Record(String.valueOf(n), String.format("1385200040%014d", n),
                String.format("%012d", n), userId, kind);
        record.amount = amount;
        record.source = source;
        if (source != null) {
            synchronized (source.refunds) {
                source.refunds.add(record);
            }
        }
        byReference.put(record.reference, record);
        synchronized (all) {
            all.add(record);
        }
        return record;
    }

    public Record byReference(String reference) {
        return reference == null ? null : byReference.get(reference);
    }

    public Record byInvoice(String invoiceNumber) {
        synchronized (all) {
            return all.stream().filter(r -> r.invoiceNumber.equals(invoiceNumber)).findFirst().orElse(null);
        }
    }

    /** The user's records, newest first. */
    public List<Record> of(String userId) {
        synchronized (all) {
            List<Record> list = all.stream().filter(r -> r.userId.equals(userId)).collect(Collectors.toList());
            Collections.reverse(list);
            return list;
        }
    }
}
