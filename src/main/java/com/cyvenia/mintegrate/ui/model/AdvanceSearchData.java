/*
 * Public fields carrying the filters for an advanced transaction history search.
 */
package com.cyvenia.mintegrate.ui.model;

public class AdvanceSearchData {
    public String startDate;
    public String endDate;
    public String cardNumber;
    public String cardHolderName;
    public String salesNote;
    public String stan;
}
