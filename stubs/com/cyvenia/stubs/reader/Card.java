// Stand-in: a payment card that a test or the program's start presents to the reader stand-in
// (ReaderStandIn): chip, swipe or contactless, with or without a PIN. Not a real card.
package com.cyvenia.stubs.reader;

import java.util.LinkedHashMap;
import java.util.Map;

public class Card {

    public enum Entry { CHIP, SWIPE, CONTACTLESS }

    public final Entry entry;
    public String pan = "4761739001010010";
    /** YYMM */
    public String expiry = "2512";
    public String holder = "TEST CARD";
    /** null: no PIN (signature card); else the PIN the cardholder keys in */
    public final String pin;
    /** AID (hex) to application label; more than one makes the cardholder choose */
    public final Map<String, String> applications = new LinkedHashMap<>();
    /** keys pressed on the reader's account-selection prompts, one digit per prompt ('3' = credit) */
    public String accountKeys = "3";
    /** false: the chip cannot be read (the driver falls back) */
    public boolean chipWorks = true;

    public Card(Entry entry, String pin) {
        this.entry = entry;
        this.pin = pin;
        applications.put("A0000000031010", "VISA CREDIT");
    }

    /** Masked PAN: first 6 and last 4 digits, F for the rest. */
    String maskedPan() {
        StringBuilder sb = new StringBuilder(pan.substring(0, 6));
        for (int i = 10; i < pan.length(); i++) {
            sb.append('F');
        }
        return sb.append(pan.substring(pan.length() - 4)).toString();
    }

    /** Service code: 101 = no PIN (straight online), 120 = PIN required. */
    String serviceCode() {
        return pin == null ? "101" : "120";
    }
}
