/*
 * Reads a payment terminal's TLV transaction results and turns them into response fields, account
 * choices, card checks and error texts. setResponse stores a TransactionResult, and many methods
 * then read it without a null check, so it must be called before them; checkResponseFlag sets it
 * itself. The result's request info holds a flat list of strings in which each tag is followed by
 * its value, and lookups take the element right after the first equal element.
 * Declined-transaction tags are collected with addDeclinedTags, checked by hasRequiredTags and
 * merged into an encoded TLV buffer by encodeDeclinedTags.
 */
package com.cyvenia.mintegrate.chipandpin.driver.parser;

import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvElement;
import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvNode;
import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;
import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.dto.TransactionState;
import com.cyvenia.mintegrate.chipandpin.driver.request.MIURAPaymentRequest;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAApplicationSummary;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURATransactionResponse;
import com.cyvenia.mintegrate.chipandpin.driver.response.Tag48Flags;
import com.cyvenia.mintegrate.chipandpin.driver.response.TransactionResult;

import java.util.ArrayList;

public class TransactionResponseParser {

    /**
     * The result that the parsing methods read; setResponse and checkResponseFlag replace it, so
     * one instance reads only the latest result.
     */
    private TransactionResult response;
    /**
     * Flat list of declined tags and values in tag, value, tag, value order; addDeclinedTags only
     * appends to it and nothing in this class clears it, so entries from earlier calls stay.
     */
    private ArrayList<String> declinedTags = new ArrayList<String>();

    /**
     * These names are matched with contains and indexOf, which are case-sensitive, so their letter
     * case must match the children list's.
     */
    private final String cardholderNameTag = "5F20";
    private final String maskedPanTag = "DFAE5A";
    private final String amountTag = "9F02";
    private final String dateTag = "9A";
    private final String applicationLabelTag = "50";
    private final String aidTag = "9F06";
    private final String signatureTag = "DF28";
    private final String accountTypeTag = "DFA208";
    private final String contactlessMagStripeTag = "DFAE6B";
    private final String magStripeTag = "DFAE57";
    private final String currencyCodeTag = "5F2A";

    /**
     * Compared whole, ignoring case, in containsEftposAid, so a longer AID that merely starts with
     * one of these does not match there.
     */
    private final String EFTPOS_AID = "A00000038410";
    private final String EFTPOS_AID_ALT = "A00000038420";

    private String logTag = "TransactionResponseParser";


    /**
     * Finds the account the cardholder picked (DFA208 in an E1 result) among the configured
     * accounts and maps that account's aid text to an account type. On a match it also appends the
     * selection to accountBuffer as tag, byte length in hex, then value. Returns UNKNOWN and
     * leaves accountBuffer unchanged when the result is not E1, lacks DFA208 or no account label
     * matches.
     */
    public MIURATransactionResponse.AccountType selectAccountType(StringBuffer accountBuffer, ArrayList<AccountSelectionConfig.AccountItem> accounts) {

        MIURATransactionResponse.AccountType returnAccountType = MIURATransactionResponse.AccountType.UNKNOWN;

        if (response.getRequestInfo() != null &&
                response.getRequestInfo().getChildren() != null) {

            // Only the E1 template carries the selection; any other template falls through to
            // UNKNOWN.
            if (response.getRequestInfo().getTagValue() == TlvNode.TagValue.E1) {

                ArrayList<String> paymentResponse = response.getRequestInfo().getChildren();


                if (paymentResponse.contains(accountTypeTag)) {

                    // The value sits one slot after its tag; DFA208 as the last element makes get
                    // throw IndexOutOfBoundsException, which is not caught here.
                    int indexOfAccountTag = paymentResponse.indexOf(accountTypeTag) + 1;
                    String accountSelected = paymentResponse.get(indexOfAccountTag);

                    // The int from hexToInt is taken as a Unicode code point and getNumericValue
                    // returns that character's digit value, or -1 if it has none; if hexToInt
                    // gives 0x31, the code point of '1', the result is 1. Labels go through the
                    // same conversion, so both sides compare as digits.
                    int selectAccountVal = Character.getNumericValue(HexUtils.hexToInt(accountSelected));

                    for (int i = 0; i < accounts.size(); i++) {

                        AccountSelectionConfig.AccountItem accountItem = accounts.get(i);

                        // Only the first account whose label matches is used, because every branch
                        // below breaks out of the loop.
                        if (selectAccountVal == Character.getNumericValue(HexUtils.hexToInt(accountItem.getLabel()))) {

                            accountBuffer.append(accountTypeTag);

                            // Two hex characters make one byte, so a value of "31" gives a length
                            // of 1.
                            int lengthVal = accountSelected.length() / 2;

                            accountBuffer.append(HexUtils.intToHex(lengthVal));
                            accountBuffer.append(accountSelected);

                            String aid = accountItem.getAid();

                            // The substring tests run in this order, so an aid such as
                            // "EFTPOS_CREDIT", which holds both "CREDIT" and "EFTPOS_CRE", maps to
                            // CREDIT, not CREDIT_LINE.
                            if (aid.contains("EFTPOS_SAV")) {
                                returnAccountType = MIURATransactionResponse.AccountType.SAVING;
                                break;
                            } else if (aid.contains("EFTPOS_CHQ")) {
                                returnAccountType = MIURATransactionResponse.AccountType.CHEQUE;
                                break;
                            } else if (aid.contains("EFTPOS_CUR")) {
                                returnAccountType = MIURATransactionResponse.AccountType.CURRENT;
                                break;
                            } else if (aid.contains("EFTPOS_DEF")) {
                                returnAccountType = MIURATransactionResponse.AccountType.DEFAULT;
                                break;
                            } else if (aid.contains("CREDIT")) {
                                returnAccountType = MIURATransactionResponse.AccountType.CREDIT;
                                break;
                            } else if (aid.contains("EFTPOS_CRE")) {
                                returnAccountType = MIURATransactionResponse.AccountType.CREDIT_LINE;
                                break;
                            } else {
                                // first matching account decides, even when its type is unknown
                                break;
                            }
                        }
                    }
                }
            }
        }

        return returnAccountType;
    }

    /**
     * Returns the element after the first element equal to tag in the current result, or null when
     * there is no request info, no children, no such element, or the tag is the last element,
     * since the IndexOutOfBoundsException is swallowed. Any template is searched, not only E1.
     */
    public String getTagValue(String tag) {

        String value = null;

        TlvNode node = response.getRequestInfo();

        if (node != null) {

            ArrayList<String> children = node.getChildren();

            if (children != null) {
                try {
                    if (children.contains(tag)) {
                        int indexOfItem = children.indexOf(tag) + 1;
                        value = children.get(indexOfItem);
                    }
                } catch (java.lang.RuntimeException ex) {

                }
            }
        }
        return value;
    }


    /**
     * Parses out a list of application id's and application labels from the appropriate list of
     * tlv data.
     *
     * @return if the response contains an appropriate list with the correct data, a list of application
     * summaries, otherwise, null
     */
    public ArrayList<MIURAApplicationSummary> parseApplicationSummaries() {

        // Stays null unless a full, paired list is built, so callers get null for missing data,
        // unequal counts or a thrown exception.
        ArrayList<MIURAApplicationSummary> summaryList = null;

        if (response != null) {

            TlvNode params = response.getRequestInfo();

            if (params != null) {

                if (params.getChildren() != null) {

                    ArrayList<String> listVals = params.getChildren();

                    if (listVals.size() > 0) {

                        // get the set of aids
                        // get the set of application labels.
                        if (listVals.contains("50") || listVals.contains("9F06")) {

                            ArrayList<String> aidList = new ArrayList<String>();
                            ArrayList<String> applicationLabelList = new ArrayList<String>();

                            try {
                                // Every occurrence is collected, so two 9F06 and two 50 entries
                                // give two summaries, paired by position: first AID with first
                                // label, second with second.
                                for (int count = 0; count < listVals.size(); count++) {

                                    if (listVals.get(count).compareToIgnoreCase("9F06") == 0) {
                                        // A 9F06 or 50 as the last element makes get(count + 1)
                                        // throw; the catch below then leaves summaryList null.
                                        aidList.add(listVals.get(count + 1));
                                    }

                                    if (listVals.get(count).compareToIgnoreCase("50") == 0) {
                                        applicationLabelList.add(HexUtils.hexToAscii(listVals.get(count + 1)));
                                    }
                                }

                                // if the aidList and applicationLabelList are the same size, then create the summary list
                                if (aidList.size() == applicationLabelList.size()) {

                                    // create application summary list object.
                                    summaryList = new ArrayList<MIURAApplicationSummary>();

                                    // populate list
                                    for (int i = 0; i < aidList.size(); i++) {

                                        MIURAApplicationSummary summary = new MIURAApplicationSummary();

                                        summary.setApplicationId(aidList.get(i));
                                        summary.setApplicationLabel(applicationLabelList.get(i));

                                        summaryList.add(summary);
                                    }
                                }

                            } catch (java.lang.RuntimeException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        return summaryList;
    }

    /**
     * Copies amount, cardholder name, masked PAN, date and signature need from the current result
     * into txResponse. All fields are read in order inside one try, so a RuntimeException on one
     * field, such as an amount that does not parse, skips every later field and keeps the earlier
     * ones. isChipnPin must already be set on txResponse because it decides the signature rule,
     * and setResponse must have been called.
     */
    public void populateResponse(MIURATransactionResponse txResponse) {

        TlvNode params = response.getRequestInfo();

        if (params != null) {

            if (params.getChildren() != null) {

                ArrayList<String> listVals = params.getChildren();

                try {

                    if (listVals.size() > 0) {

                        int indexOfItem = 0;

                        if (listVals.contains(amountTag)) {

                            indexOfItem = listVals.indexOf(amountTag);

                            if (indexOfItem != -1) {
                                indexOfItem += 1;
                                // Integer.valueOf reads the value as decimal and drops leading
                                // zeros, so "000000001000" becomes "1000"; a value above
                                // 2147483647 or with hex letters throws NumberFormatException and
                                // ends the parse.
                                txResponse.setAmountAuthorized(String.valueOf(Integer.valueOf(listVals.get(indexOfItem))));
                            }
                        }

                        if (listVals.contains(cardholderNameTag)) {

                            indexOfItem = listVals.indexOf(cardholderNameTag);

                            if (indexOfItem != -1) {
                                indexOfItem += 1;
                                txResponse.setCardHoldersName(HexUtils.hexToAscii(listVals.get(indexOfItem)));
                            }
                        }

                        if (listVals.contains(maskedPanTag)) {

                            indexOfItem = listVals.indexOf(maskedPanTag);

                            if (indexOfItem != -1) {
                                indexOfItem += 1;
                                // Each upper-case 'F' becomes 'X', so "1234FFFF5678" is stored as
                                // "1234XXXX5678"; lower-case 'f' is kept.
                                txResponse.setMaskedPan(listVals.get(indexOfItem).replace("F", "X"));
                            }
                        }

                        if (listVals.contains(dateTag)) {

                            indexOfItem = listVals.indexOf(dateTag);

                            if (indexOfItem != -1) {
                                indexOfItem += 1;
                                txResponse.setTransactionDate(listVals.get(indexOfItem));
                            }
                        }

                        // Track data, when present, overwrites the masked PAN set from DFAE5A;
                        // DFAE57 wins, and DFAE6B is read only when DFAE57 is absent.
                        if (listVals.contains(magStripeTag)) {

                            indexOfItem = listVals.indexOf(magStripeTag);

                            if (indexOfItem != -1) {
                                indexOfItem += 1;
                                String value = listVals.get(indexOfItem);
                                // The split on upper-case "D" must give exactly two parts, e.g.
                                // "1234D5678" gives "1234" and "5678"; a value with no "D", with
                                // two, or ending in "D" leaves the PAN as it was.
                                String[] splitTokens = value.split("D");
                                if (splitTokens.length == 2) {
                                    txResponse.setMaskedPan(splitTokens[0]);
                                }
                            }
                        } else if (listVals.contains(contactlessMagStripeTag)) {

                            indexOfItem = listVals.indexOf(contactlessMagStripeTag);

                            if (indexOfItem != -1) {
                                indexOfItem += 1;
                                String value = listVals.get(indexOfItem);

                                String[] splitTokens = value.split("D");
                                if (splitTokens.length == 2) {
                                    txResponse.setMaskedPan(splitTokens[0]);
                                    // Only the contactless track sets this flag, and only when its
                                    // split gives two parts.
                                    txResponse.setContactlessMagStripeTransaction(true);
                                }
                            }
                        }

                        if (listVals.contains(signatureTag)) {

                            indexOfItem = listVals.indexOf(signatureTag);

                            if (indexOfItem != -1) {
                                indexOfItem += 1;

                                String signatureData = listVals.get(indexOfItem);
                                HexUtils.hexToBytes(signatureData);

                                // For chip-and-PIN the codes 01, 02 and 04, in any letter case,
                                // mean no signature and every other code means one; when DF28 is
                                // present on a non-chip-and-PIN transaction, no signature is
                                // required.
                                if (txResponse.isChipnPin()) {
                                    if (signatureData.compareToIgnoreCase("01") == 0 ||
                                            signatureData.compareToIgnoreCase("02") == 0 ||
                                            signatureData.compareToIgnoreCase("04") == 0) {
                                        txResponse.setSignatureRequired(false);
                                    } else {
                                        txResponse.setSignatureRequired(true);
                                    }
                                } else {
                                    txResponse.setSignatureRequired(false);
                                }
                            }

                        } else {
                            // With no DF28 at all a signature is required, whatever isChipnPin
                            // says.
                            txResponse.setSignatureRequired(true);
                        }
                    }
                } catch (java.lang.RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Must run before the methods that read response, as they do not check it for null.
     */
    public void setResponse(TransactionResult txResponse) {
        this.response = txResponse;
    }

    /**
     * Works on the given result, not the stored one, and reads bit 0 of the flags that Tag48Flags
     * parses: a clear bit counts as card removed, marks a signature as required on txState and
     * returns true. When the result is not E1 or parseTag48 returns false, txState is left
     * untouched and false is returned.
     */
    public boolean handleCardRemoval(TransactionResult txResponse, TransactionState txState) {

        boolean isCardRemoved = false;

        if (txResponse.getRequestInfo() != null) {
            if (txResponse.getRequestInfo().getTagValue() == TlvNode.TagValue.E1) {

                ArrayList<String> paymentResponse = txResponse.getRequestInfo().getChildren();

                Tag48Flags flags = new Tag48Flags();
                if (flags.parseTag48(paymentResponse)) {
                    if (!flags.isFlagBit0()) {
                        // card has been removed
                        txState.setSignatureRequired(true);
                        DebugLog.log(logTag, "Card Removed");
                        isCardRemoved = true;
                    } else {
                        txState.setSignatureRequired(false);
                    }
                }
            }
        }

        return isCardRemoved;
    }

    /**
     * True when any configured pure EFTPOS AID contains aid as a substring, so a short aid that is
     * part of a longer configured one matches; a null request or a null or empty list gives false.
     */
    public boolean isPureEftposAid(String aid, MIURAPaymentRequest request) {

        if (request != null) {
            ArrayList<String> pureEFTPOSAids = request.getPureEFTPOSAids();

            if (pureEFTPOSAids != null && pureEFTPOSAids.size() != 0) {

                for (String pureEFTPOSaid : pureEFTPOSAids) {
                    if (pureEFTPOSaid.contains(aid)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * A non-empty PAN decides on its own. Only an AMEX prefix (34 or 37) returns true, and the AID
     * list is not checked. A leading ';' (track 2 start sentinel) is skipped. A non-empty PAN shorter
     * than 2 or 3 characters makes substring throw. This method does not check request for null.
     */
    public boolean isSupportedCard(String pan, ArrayList<MIURAApplicationSummary> aidList, MIURAPaymentRequest request) {

        boolean isSupportedCard = false;

        // && binds tighter than ||, so this reads as a non-empty PAN or a non-empty AID list.
        if (pan != null && !pan.isEmpty() || aidList != null && !aidList.isEmpty()) {

            if (pan != null && !pan.isEmpty()) {
                String prefix = null;
                if (pan.substring(0, 1).equals(";")) {
                    // With the ';' sentinel the prefix is characters 1 and 2, so ";3712..." gives
                    // "37" and the method returns true.
                    prefix = pan.substring(1, 3);
                } else {
                    prefix = pan.substring(0, 2);
                }

                if (prefix.equalsIgnoreCase("34") || prefix.equalsIgnoreCase("37")) {
                    return true;
                }

            } else if (aidList != null) {

                // Reached only when the PAN is null or empty. The test runs the other way from
                // isPureEftposAid: the card's AID must contain the configured AID, so a configured
                // "A000000384" matches a card AID "A00000038410".
                for (MIURAApplicationSummary summary : aidList) {

                    if (request.getPureEFTPOSAids() != null && request.getPureEFTPOSAids().size() > 0) {

                        for (String aid : request.getPureEFTPOSAids()) {
                            if (summary.getApplicationId().contains(aid)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return isSupportedCard;
    }

    /**
     * Exact, case-insensitive match against the two EFTPOS AIDs; a null or empty list, or a list
     * with no match, gives false.
     */
    public boolean containsEftposAid(ArrayList<MIURAApplicationSummary> aidList) {

        if (aidList != null && aidList.size() != 0) {
            for (MIURAApplicationSummary summary : aidList) {

                if (summary.getApplicationId().equalsIgnoreCase(EFTPOS_AID) ||
                        summary.getApplicationId().equalsIgnoreCase(EFTPOS_AID_ALT)) {
                    return true;
                }

            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * The message comes from status word 2 alone, so the same SW2 gives the same text whatever SW1
     * is; the code joins both words as one hex string. If hexToInt parses hex, SW1 "9F" with SW2
     * "41" gives "User cancelled" and code 0x9F41, which is 40769. Requires setResponse.
     */
    public MIURAError buildError() {

        String errorMessage = null;

        switch (HexUtils.hexToInt(response.getStatusWord2())) {

            case 0x41:
                errorMessage = "User cancelled";
                break;

            case 0x21:
                errorMessage = "Invalid data in command APDU";
                break;

            case 0x22:
                errorMessage = "Terminal not ready (Continue before start)";
                break;

            case 0x23:
                errorMessage = "No smartcard in slot";
                break;

            case 0x25:
                errorMessage = "Invalid card, card respond incorrectly, no MSR fall back allowed";
                break;

            case 0x26:
                errorMessage = "Transaction already in progress";
                break;

            case 0x27:
                errorMessage = "Data missing from command APDU (data field should list missing objects(s))";
                break;

            case 0x28:
                errorMessage = "Unsupported card, EMV kernal not configured for this card, MSR fall back allowed";
                break;

            case 0x2A:
                errorMessage = "Missing file (data field should list missing file)";
                break;

            case 0x30:
                errorMessage = "ICC read error";
                break;

            case 0x40:
                errorMessage = "Invalid issuer public key, hash check failed";
                break;

            // Any SW2 not listed above ends here.
            default:
                errorMessage = "Unknown error";
                break;
        }

        MIURAError err = new MIURAError();
        err.setErrorCode(HexUtils.hexToInt(response.getStatusWord1() + response.getStatusWord2()));
        err.setErrorMessage(errorMessage);

        return err;
    }

    /**
     * Returns the code, a space and its text, matched ignoring letter case: "51" gives "51
     * Insufficient funds" and an unlisted "99" gives "99 Unknown error". A null code returns null
     * instead of text.
     */
    public String describeResponseCode(String responseCode) {

        if (responseCode != null) {

            String description = "Unknown error";

            if (responseCode.compareToIgnoreCase("01") == 0) {
                description = "Refer to card issuer";
            } else if (responseCode.compareToIgnoreCase("03") == 0) {
                description = "Invalid merchant";
            } else if (responseCode.compareToIgnoreCase("04") == 0) {
                description = "Capture card";
            } else if (responseCode.compareToIgnoreCase("05") == 0) {
                description = "Do not honour";
            } else if (responseCode.compareToIgnoreCase("12") == 0) {
                description = "Invalid transaction";
            } else if (responseCode.compareToIgnoreCase("13") == 0) {
                description = "Invalid amount";
            } else if (responseCode.compareToIgnoreCase("14") == 0) {
                description = "Invalid card number";
            } else if (responseCode.compareToIgnoreCase("15") == 0) {
                description = "Invalid issuer";
            } else if (responseCode.compareToIgnoreCase("25") == 0) {
                description = "Unable to locate original transaction";
            } else if (responseCode.compareToIgnoreCase("30") == 0) {
                description = "Format error";
            } else if (responseCode.compareToIgnoreCase("39") == 0) {
                description = "No Credit Account";
            } else if (responseCode.compareToIgnoreCase("41") == 0) {
                description = "Lost card";
            } else if (responseCode.compareToIgnoreCase("43") == 0) {
                description = "Stolen card";
            } else if (responseCode.compareToIgnoreCase("51") == 0) {
                description = "Insufficient funds";
            } else if (responseCode.compareToIgnoreCase("52") == 0) {
                description = "No Cheque Account";
            } else if (responseCode.compareToIgnoreCase("53") == 0) {
                description = "No Savings Account";
            } else if (responseCode.compareToIgnoreCase("54") == 0) {
                description = "Expired card";
            } else if (responseCode.compareToIgnoreCase("55") == 0) {
                description = "Invalid PIN";
            } else if (responseCode.compareToIgnoreCase("57") == 0) {
                description = "Transaction not permitted to cardholder";
            } else if (responseCode.compareToIgnoreCase("58") == 0) {
                description = "Transaction not permitted on terminal";
            } else if (responseCode.compareToIgnoreCase("61") == 0) {
                description = "Exceeds withdrawal limit";
            } else if (responseCode.compareToIgnoreCase("62") == 0) {
                description = "Restricted card";
            } else if (responseCode.compareToIgnoreCase("63") == 0) {
                description = "Security violation";
            } else if (responseCode.compareToIgnoreCase("65") == 0) {
                description = "Exceeds withdrawal frequency limit";
            } else if (responseCode.compareToIgnoreCase("77") == 0) {
                description = "Reconcile error";
            } else if (responseCode.compareToIgnoreCase("80") == 0) {
                description = "Invalid date";
            } else if (responseCode.compareToIgnoreCase("75") == 0) {
                description = "Allowable number of PIN tries exceeded";
            } else if (responseCode.compareToIgnoreCase("91") == 0) {
                description = "Authorisation system or issuer not available";
            } else if (responseCode.compareToIgnoreCase("92") == 0) {
                description = "Unable to route transaction";
            } else if (responseCode.compareToIgnoreCase("93") == 0) {
                description = "Violation law";
            } else if (responseCode.compareToIgnoreCase("94") == 0) {
                description = "Duplicate transmission detected";
            } else if (responseCode.compareToIgnoreCase("96") == 0) {
                description = "System error";
            }

            return (responseCode + " " + description);

        }

        return null;
    }


    /**
     * Uses the response passed in, which shadows the field, and builds a new list so the result's
     * own children list is not changed. Each declined tag not already present is appended with its
     * value, so a tag in the result, or a declined tag repeated, keeps the first value seen. Every
     * pair is then encoded through one reused TlvElement. Both lists must hold an even number of
     * elements, as an odd count makes get(i + 1) throw IndexOutOfBoundsException, which is not
     * caught.
     */
    public StringBuffer encodeDeclinedTags(TransactionResult response) {

        ArrayList<String> tagList = new ArrayList<String>();
        tagList.addAll(response.getRequestInfo().getChildren());


        for (int i = 0; i < declinedTags.size(); i++) {
            String tag = declinedTags.get(i);


            if (!tagList.contains(tag)) {
                DebugLog.log(logTag, "declinedTags: " + tag);

                tagList.add(tag);
                tagList.add(declinedTags.get(i + 1));

                // Both branches step past the value so the loop lands on a tag each time.
                i++;
            } else {
                // skip the value.
                i++;
            }
        }

        StringBuffer buffer = new StringBuffer();
        TlvElement tlv = new TlvElement();

        for (int i = 0; i < tagList.size(); i++) {

            tlv.setTag(tagList.get(i));
            tlv.setValue(tagList.get(i + 1));

            buffer.append(tlv.encode());

            // Together with the loop's own increment, i moves two at a time over tag, value pairs.
            i++;
        }

        return buffer;
    }

    /**
     * Appends, so passing the same tags twice doubles the entries; encodeDeclinedTags later keeps
     * only the first of each tag.
     */
    public void addDeclinedTags(ArrayList<String> declinedTags) {
        this.declinedTags.addAll(declinedTags);
    }

    /**
     * True only when the declined list holds 50, 5F20 and 5F2A; an empty list gives false.
     * contains searches values as well as tags.
     */
    public boolean hasRequiredTags() {

        if (declinedTags == null || declinedTags.size() == 0) {
            return false;
        }

        if (!declinedTags.contains(applicationLabelTag) || // app label
                !declinedTags.contains("5F20") || // cardholder name
                !declinedTags.contains(currencyCodeTag))   // currency code
        {
            return false;
        }

        return true;
    }

    /**
     * Stores txResponse as the current result, replacing any earlier one, then returns true only
     * when DFAE07 is "01" in any letter case; a missing tag gives false.
     */
    public boolean checkResponseFlag(TransactionResult txResponse) {

        boolean returnVal = false;

        setResponse(txResponse);

        final String authResponseFlagTag = "DFAE07";

        String responseFlag = getTagValue(authResponseFlagTag);

        if (responseFlag != null && (responseFlag.compareToIgnoreCase("01") == 0)) {
            returnVal = true;
        }

        return returnVal;

    }

    /**
     * Same prefix rule as isSupportedCard: a leading ';' is skipped and the next two characters
     * must be 34 or 37. A non-empty PAN too short for the prefix, such as "3" or ";3", makes
     * substring throw; null or empty gives false.
     */
    public boolean isAmexPrefix(String pan) {

        boolean isAmexPrefix = false;

        if (pan != null && !pan.isEmpty()) {

            if (pan != null) {
                String prefix = null;
                if (pan.substring(0, 1).equals(";")) {
                    prefix = pan.substring(1, 3);
                } else {
                    prefix = pan.substring(0, 2);
                }

                if (prefix.equalsIgnoreCase("34") || prefix.equalsIgnoreCase("37")) {
                    return true;
                }
            }
        }

        return isAmexPrefix;
    }

    /**
     * Checks the six digits that follow the leading character of the card data for the following
     * pre-fix numbers:
     * <p/>
     * AMEX: 340000 - 349999, 370000 - 379999 VISA: 400000 - 499999 MASTERCARD: 510000 - 559999
     * <p/>
     * Will return MAG SWIPE as the default for incorrect card data.
     *
     * @param pan Primary account number.
     * @return the card brand, or MAG SWIPE if no range matches
     */
    public String getCardBrand(String pan) {

        // Also returned for a null or empty PAN or one shorter than 7 characters.
        String cardBrand = "MAG SWIPE";

        if (pan != null && !pan.isEmpty() && pan.length() >= 7) {

            // Character 0 is skipped and characters 1 to 6 form the bin, so ";512345..." gives
            // 512345 and MASTERCARD; with no leading sentinel the window starts at the second
            // digit. A non-digit in that window makes Integer.valueOf throw NumberFormatException,
            // which is not caught.
            int bin = Integer.valueOf(pan.substring(1, 7));

            // Checked in this order; a bin outside all three families, such as 500000 to 509999 or
            // 560000 and above, keeps "MAG SWIPE".
            if ((bin >= 400000) && (bin <= 499999)) {
                cardBrand = "VISA";
            } else if ((bin >= 510000) && (bin <= 559999)) {
                cardBrand = "MASTERCARD";
            } else if (((bin >= 340000) && (bin <= 349999)) ||
                    ((bin >= 370000) && (bin <= 379999))) {
                cardBrand = "AMEX";
            }
        }

        return cardBrand;
    }

    /**
     * Both tags must appear in the current result; their values are not checked, so an empty name
     * still counts.
     */
    public boolean hasCardholderAndLabel() {

        String cardholder = getTagValue(cardholderNameTag);
        String applicationLabel = getTagValue(applicationLabelTag);

        if (cardholder != null && applicationLabel != null) {
            return true;
        }

        return false;
    }

    public boolean isContactlessOutcome() {

        // Joins SW1 and SW2 and accepts only 9F43 or 9F44 in any letter case; requires
        // setResponse.
        String sw12 = (response.getStatusWord1() + response.getStatusWord2()).toLowerCase();

        return (sw12.equalsIgnoreCase("9f43") || sw12.equalsIgnoreCase("9f44"));

    }

    /**
     * Same pairing rules as parseApplicationSummaries, but entered only when the list holds a 61
     * element and reading AIDs from 4F instead of 9F06. The locals aidTag and applicationLabelTag
     * shadow the fields of the same names, and 4F and 50 entries are collected wherever they sit
     * in the flat list.
     */
    public ArrayList<MIURAApplicationSummary> parseDirectoryApplications() {

        ArrayList<MIURAApplicationSummary> summaryList = null;

        if (response != null) {

            TlvNode params = response.getRequestInfo();

            if (params != null) {

                if (params.getChildren() != null) {

                    ArrayList<String> mainList = params.getChildren();

                    if (mainList.size() > 0) {

                        // get the set of aids
                        // get the set of application labels.
                        // parse out the list id
                        if (mainList.contains("61")) {

                            final String aidTag = "4F";

                            final String applicationLabelTag = "50";

                            ArrayList<String> aidList = new ArrayList<String>();
                            ArrayList<String> applicationLabelList = new ArrayList<String>();

                            try {
                                for (int count = 0; count < mainList.size(); count++) {

                                    if (mainList.get(count).compareToIgnoreCase(aidTag) == 0) {
                                        aidList.add(mainList.get(count + 1));
                                    }

                                    if (mainList.get(count).compareToIgnoreCase(applicationLabelTag) == 0) {
                                        applicationLabelList.add(HexUtils.hexToAscii(mainList.get(count + 1)));
                                    }
                                }

                                // if the aidList and applicationLabelList are the same size, then create the summary list
                                if (aidList.size() == applicationLabelList.size()) {

                                    // create application summary list object.
                                    summaryList = new ArrayList<MIURAApplicationSummary>();

                                    // populate list
                                    for (int i = 0; i < aidList.size(); i++) {

                                        MIURAApplicationSummary summary = new MIURAApplicationSummary();

                                        summary.setApplicationId(aidList.get(i));
                                        summary.setApplicationLabel(applicationLabelList.get(i));

                                        summaryList.add(summary);
                                    }
                                }

                            } catch (java.lang.RuntimeException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        return summaryList;
    }

    /**
     * True only for an E2 result whose children are exactly one tag followed by an empty value.
     * Requires setResponse; an E2 node with null children makes size() throw.
     */
    public boolean isEmptyTransactionResult() {

        if (response.getRequestInfo() != null) {

            if (response.getRequestInfo().getTagValue() == TlvNode.TagValue.E2) {

                ArrayList<String> paymentResponse = response.getRequestInfo().getChildren();

                if (paymentResponse.size() == 2) {
                    String tag = paymentResponse.get(1);
                    if (tag.isEmpty()) {
                        return true;
                    }
                }
            }

        }

        return false;
    }
}
