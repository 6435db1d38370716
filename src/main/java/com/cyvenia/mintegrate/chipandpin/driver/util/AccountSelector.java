/*
 * Picks an account type for a card from an AccountSelectionConfig, which setConfig must supply
 * before select or findCard runs. findCard walks the configured applications. It matches a given
 * AID against each application's tag values, or, when no AID is given, the card number's first
 * four digits against each option's range, and falls back to an application carrying a "*" entry.
 * The match sets the shared keyId and lineId, and matchLines uses them to pick the account items
 * and line options. select then either completes through the callback with the first account or
 * asks the callback for a user choice, and selectAccount resumes from the chosen item.
 */
package com.cyvenia.mintegrate.chipandpin.driver.util;

import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig;
import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig.AccountItem;
import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig.ApplicationConfig;
import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig.Category;
import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig.ConfigOption;
import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig.Identifier;
import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig.NameValue;
import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig.Section;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURATransactionResponse;

import java.util.ArrayList;

public class AccountSelector {

    private AccountSelectionConfig config;
    /**
     * Application examined last by findCard; after findCard returns it holds the matched
     * application or the fallback one.
     */
    private ApplicationConfig currentCard = null;
    private String input;
    private SelectionCallback listener;

    /**
     * Filled by matchLines; when no section title contains the key id, the list from an earlier
     * call, or null, is kept.
     */
    private ArrayList<AccountItem> accounts;
    private ArrayList<NameValue> lineOptions;
    /**
     * Static, so every AccountSelector instance reads and writes the same pair; findCard sets them
     * from an application and selectAccount sets them from a chosen item.
     */
    private static String keyId = null;
    private static String lineId = null;

    public AccountSelector(SelectionCallback callback) {
        this.listener = callback;
    }

    /**
     * Uses substring matching and keeps the first hit: a section titled "key10005 credit" matches
     * key id "key10005". An empty line id matches the first category, because every string
     * contains the empty string. When nothing matches, accounts and lineOptions keep their
     * previous values.
     */
    private void matchLines(String lineConfigId, String keyConfigId) {

        ArrayList<Section> sections = config.getSections();
        ArrayList<Category> prompts = config.getCategories();

        // filter accounts based on keyconfig mapping
        for (Section section : sections) {
            if (section.getTitle().contains(keyConfigId)) {
                accounts = section.getAccountItems();
                break;
            }
        }

        // filter lineconfig
        for (Category prompt : prompts) {
            if (prompt.getTitle().contains(lineConfigId)) {
                lineOptions = prompt.getItems();
                break;
            }
        }
    }

    public AccountSelectionConfig getConfig() {
        return config;
    }

    /**
     * Tests the aid for fixed substrings in order and returns the first hit, so an aid of
     * "EFTPOS_CREDIT" yields CREDIT_LINE rather than CREDIT. An aid containing none of them, such
     * as "NONE", yields UNKNOWN, and a null aid throws NullPointerException.
     */
    public MIURATransactionResponse.AccountType getAccountType(AccountItem item) {
        // get account type
        MIURATransactionResponse.AccountType accType = MIURATransactionResponse.AccountType.UNKNOWN;
        String aid = item.getAid();
        if (aid.contains("EFTPOS_SAV")) {
            accType = MIURATransactionResponse.AccountType.SAVING;
        } else if (aid.contains("EFTPOS_CHQ")) {
            accType = MIURATransactionResponse.AccountType.CHEQUE;
        } else if (aid.contains("EFTPOS_CUR")) {
            accType = MIURATransactionResponse.AccountType.CURRENT;
        } else if (aid.contains("EFTPOS_CRE")) {
            accType = MIURATransactionResponse.AccountType.CREDIT_LINE;
        } else if (aid.contains("EFTPOS_DEF")) {
            accType = MIURATransactionResponse.AccountType.DEFAULT;
        } else if (aid.contains("CREDIT")) {
            accType = MIURATransactionResponse.AccountType.CREDIT;
        }

        return accType;
    }

    public void setConfig(AccountSelectionConfig config) {
        this.config = config;
    }

    public void setInput(String input) {
        this.input = input;
    }

    /**
     * Runs findCard, then completes at once when lineId is empty, parsing the first account's
     * label as the request id; a non-numeric label throws NumberFormatException and an empty
     * account list throws IndexOutOfBoundsException. Any other lineId hands the ids and lists to
     * the callback for a user choice.
     */
    public void select(String aid, String cardNumber) {
        findCard(aid, cardNumber);

        if (isSingleOption()) {
            AccountItem item = accounts.get(0);
            listener.onAccountSelProcessCompleted(getAccountType(item), Integer.valueOf(item.getLabel()));
        } else {
            listener.onUserSelectionRequired(lineId, keyId, lineOptions, accounts);
        }
    }

    /**
     * Scans every item without stopping, so when several labels contain the input the last one
     * wins: with labels "34", "35" and "36", input "3" picks "36". When nothing matches, no
     * callback fires and the shared ids stay unchanged.
     */
    public void selectAccount(ArrayList<AccountItem> accounts, String input) {

        boolean isDataFound = false;
        for (AccountItem data : accounts) {
            if (data.getLabel().contains(input)) {
                keyId = data.getExpiryDate();
                lineId = data.getCardNumber();
                isDataFound = true;
            }
        }

        if (isDataFound) {
            matchLines(lineId, keyId);

            if (isSingleOption()) {
                AccountItem item = this.accounts.get(0);
                listener.onAccountSelProcessCompleted(getAccountType(item), Integer.valueOf(item.getLabel()));
            } else {
                listener.onUserSelectionRequired(lineId, keyId, lineOptions, this.accounts);
            }
        }
    }

    /**
     * isCardMatched starts true and turns false on the first match, so it means "still unmatched".
     * Only when aid is null or empty is the card number used. defaultIndex records the last
     * application with a "*" entry seen before a match, and stays 0 when none has one.
     */
    public void findCard(String aid, String cardNumber) {
        // parse application list
        int defaultIndex = 0;
        boolean isCardMatched = true;
        boolean isRangeMatched = false;
        ArrayList<ApplicationConfig> cards = config.getApplications();

        int accountIndex;
        ArrayList<Identifier> tagList;
        outerloop:
        for (accountIndex = 0; accountIndex < cards.size(); accountIndex++) {
            // get card from index
            currentCard = cards.get(accountIndex);
            tagList = currentCard.getTags();
            ArrayList<ConfigOption> configList = currentCard.getOptions();

            // start by checking the AID tags
            if (aid != null && !aid.isEmpty()) {
                innerloop:
                for (Identifier tag : tagList) {
                    String value = tag.getValue();

                    // set default aid
                    if (value.equalsIgnoreCase("*")) {
                        defaultIndex = accountIndex;
                    }

                    if (aid.contains(value)) {
                        isCardMatched = false;

                        keyId = currentCard.getLabel();
                        lineId = currentCard.getAid();
                        matchLines(lineId, keyId);
                        break innerloop;
                    }

                }

                // found card. stop
                if (!isCardMatched) {
                    break outerloop;
                }
            } else if (cardNumber != null && !cardNumber.isEmpty()) {
                // Needs at least four leading digits: a shorter number throws
                // StringIndexOutOfBoundsException and a non-digit throws NumberFormatException.
                int bin = Integer.valueOf(cardNumber.substring(0, 4));

                for (int ndx = 0; ndx < configList.size(); ndx++) {
                    ConfigOption config = configList.get(ndx);

                    String minCode = config.getCode();
                    String maxCode = config.getText();

                    // set default bin
                    if (minCode.equalsIgnoreCase("*") || maxCode.equalsIgnoreCase("*")) {
                        defaultIndex = accountIndex;
                    } else {
                        // Bounds are inclusive, the lower one from getText and the upper one from
                        // getCode: card number "3456..." gives bin 3456, which matches text "3400"
                        // and code "3499".
                        int minRange = Integer.valueOf(config.getText());
                        int maxRange = Integer.valueOf(config.getCode());

                        // check if bin is within the range = found
                        if (bin >= minRange && bin <= maxRange) {
                            isCardMatched = false;
                            isRangeMatched = true;

                            keyId = currentCard.getLabel();
                            lineId = currentCard.getAid();
                            matchLines(lineId, keyId);

                            break outerloop;
                        }
                    }
                }
            }
        }

        // no card found. use default aid
        if (isCardMatched && !isRangeMatched) {
            currentCard = cards.get(defaultIndex);
            keyId = currentCard.getLabel();
            lineId = currentCard.getAid();
            matchLines(lineId, keyId);
        }
    }

    /**
     * True only for a non-null, empty lineId, which makes select and selectAccount complete
     * without asking the user.
     */
    public boolean isSingleOption() {
        return lineId != null && lineId.isEmpty();
    }

    /**
     * Uses the same label-contains-input test as selectAccount, but stops at the first such item
     * whose aid contains "NONE"; an empty list gives false.
     */
    public boolean hasNoneOption(ArrayList<AccountItem> accounts, String input) {
        boolean ret = false;
        for (AccountItem data : accounts) {
            if (data.getLabel().contains(input)) {
                if (data.getAid().contains("NONE")) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;

    }

    /**
     * Each select call, and each selectAccount call that finds an item, invokes exactly one of
     * these methods.
     */
    public interface SelectionCallback {
        void onUserSelectionRequired(String lineId, String keyId, ArrayList<NameValue> options, ArrayList<AccountItem> items);

        /**
         * requestId is the first account item's label parsed as an integer.
         */
        void onAccountSelProcessCompleted(MIURATransactionResponse.AccountType accountType, int requestId);
    }

}
