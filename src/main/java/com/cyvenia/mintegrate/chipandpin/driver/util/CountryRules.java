/*
 * Answers country-dependent flow questions for a payment request by comparing one country code
 * against the three DriverConstants codes. The code comes from the request and falls back to
 * COUNTRY_AU when the request has none. applyEftposSelection is the only method that changes
 * state, on the request and on the TransactionState.
 */
package com.cyvenia.mintegrate.chipandpin.driver.util;

import com.cyvenia.mintegrate.chipandpin.driver.dto.TransactionState;
import com.cyvenia.mintegrate.chipandpin.driver.request.MIURAPaymentRequest;

public class CountryRules {
    private TransactionState config;
    private MIURAPaymentRequest request;
    private String countryCode;

    /**
     * Any non-empty code is kept as given, so an unlisted code makes every country check false.
     */
    public CountryRules(MIURAPaymentRequest request, TransactionState config) {
        this.countryCode = DriverConstants.COUNTRY_AU;

        this.request = request;
        this.config = config;
        if (this.request.getCountryCode() != null && !this.request.getCountryCode().isEmpty()) {
            this.countryCode = this.request.getCountryCode();
        }
    }

    private boolean isCountry0036() {
        return countryCode.equals(DriverConstants.COUNTRY_AU);
    }

    private boolean isCountry0554() {
        return countryCode.equals(DriverConstants.COUNTRY_NZ);
    }

    public boolean isCountry0702() {
        return countryCode.equals(DriverConstants.COUNTRY_OTHER);
    }

    public void applyEftposSelection(boolean isChip) {
        // For any other country code, neither object is changed.
        if (isCountry0554() || isCountry0036() || isCountry0702()) {
            if (request.isEFTPOSSupported()) {
                config.setContactless(true);
            }
            request.setShouldDeviceHandleApplicationSelection(true);
        }
    }

    public boolean isEftposChoice(String input) {
        // AU accepts "1" or "2", NZ and OTHER accept only "2", and other codes accept nothing.
        return (isCountry0036() && (input.compareToIgnoreCase("1") == 0 || input.compareToIgnoreCase("2") == 0))
                || ((isCountry0554() || isCountry0702()) && input.compareToIgnoreCase("2") == 0);
    }

    public boolean needsAccountSelection(boolean isCustomEftpos, boolean hasAccountsToSelect) {
        // Refunds and voids never need selection, and NZ always does. AU and OTHER need it unless
        // the EFTPOS is custom with no accounts to pick: custom with accounts gives true, custom
        // without accounts gives false.
        return (!request.isRefund() && !request.isVoid()) && (isCountry0554() || ((isCountry0036() || isCountry0702()) && (!isCustomEftpos || hasAccountsToSelect)));
    }

    public boolean usesDefaultFlow() {
        return isCountry0036();
    }

    public boolean isFirstChoice(String input) {
        return (isCountry0554() || isCountry0702()) && input.compareToIgnoreCase("1") == 0;
    }

    public boolean isCardRequiredFlow(boolean auCardNeeded) {
        return ((isCountry0036() || isCountry0702()) && auCardNeeded);
    }

    public boolean isOtherCountry() {
        return isCountry0554() || isCountry0702();
    }
}
