package com.cyvenia.mintegrate.chipandpin.driver.dto;

import java.util.ArrayList;

/**
 * Account-selection configuration built by AccountSelectionAdapter from the JSON config:
 * card entries (AID / BIN ranges), reader prompt lines and account key maps.
 */
public class AccountSelectionConfig {
    private String title;
    /**
     * Lists start empty, never null, unless a setter is given null.
     */
    private ArrayList<ApplicationConfig> applications = new ArrayList<>();
    private ArrayList<Category> categories = new ArrayList<>();
    private ArrayList<Section> sections = new ArrayList<>();

    public void setTitle(String title) { this.title = title; }
    public ArrayList<ApplicationConfig> getApplications() { return applications; }
    /**
     * The setters keep the given list itself, not a copy, so later changes to it show up here.
     */
    public void setApplications(ArrayList<ApplicationConfig> applications) { this.applications = applications; }
    public ArrayList<Category> getCategories() { return categories; }
    public void setCategories(ArrayList<Category> categories) { this.categories = categories; }
    public ArrayList<Section> getSections() { return sections; }
    public void setSections(ArrayList<Section> sections) { this.sections = sections; }

    /** A card entry: AID tags, BIN ranges, its line config id (aid) and key config id (label). */
    public static class ApplicationConfig {
        private ArrayList<Identifier> tags = new ArrayList<>();
        private ArrayList<ConfigOption> options = new ArrayList<>();
        private String aid;
        private String label;

        public ArrayList<Identifier> getTags() { return tags; }
        public void setTags(ArrayList<Identifier> tags) { this.tags = tags; }
        public ArrayList<ConfigOption> getOptions() { return options; }
        public void setOptions(ArrayList<ConfigOption> options) { this.options = options; }
        public String getAid() { return aid; }
        public void setAid(String aid) { this.aid = aid; }
        public String getLabel() { return label; }
        public void setLabel(String label) { this.label = label; }
    }

    /** One AID value. */
    public static class Identifier {
        private String value;

        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
    }

    /** A BIN range: text is the minimum, code the maximum. */
    public static class ConfigOption {
        private String text;
        /**
         * Both bounds are kept as strings, so leading zeros and lengths are preserved as given.
         */
        private String code;

        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
    }

    /** Reader prompt lines of one line config id (title). */
    public static class Category {
        private String title;
        private String code;
        private ArrayList<NameValue> items = new ArrayList<>();

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public void setCode(String code) { this.code = code; }
        public ArrayList<NameValue> getItems() { return items; }
        public void setItems(ArrayList<NameValue> items) { this.items = items; }
    }

    /** A prompt line (name) and its index (value). */
    public static class NameValue {
        private String name;
        /**
         * The index is held as a string, as given in the config.
         */
        private String value;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
    }

    /** Account keys of one key config id (title). */
    public static class Section {
        private String title;
        private String code;
        private ArrayList<AccountItem> accountItems = new ArrayList<>();

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public void setCode(String code) { this.code = code; }
        public ArrayList<AccountItem> getAccountItems() { return accountItems; }
        public void setAccountItems(ArrayList<AccountItem> accountItems) { this.accountItems = accountItems; }
    }

    /**
     * An account key: label = keymap, aid = card type, cardNumber = next line config id,
     * expiryDate = next key config id, cardType = account type id.
     */
    public static class AccountItem {
        private String label;
        private String aid;
        /**
         * Go by the meanings above rather than the field names: getCardNumber returns the next
         * line config id, and getExpiryDate returns the next key config id.
         */
        private String cardNumber;
        private String expiryDate;
        private String cardType;

        public String getLabel() { return label; }
        public void setLabel(String label) { this.label = label; }
        public String getAid() { return aid; }
        public void setAid(String aid) { this.aid = aid; }
        public String getCardNumber() { return cardNumber; }
        public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
        public String getExpiryDate() { return expiryDate; }
        public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }
        public void setCardType(String cardType) { this.cardType = cardType; }
    }
}
