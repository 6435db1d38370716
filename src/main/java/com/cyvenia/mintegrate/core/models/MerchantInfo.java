/*
 * Plain mutable holder for a merchant's name, merchant and terminal identifiers, and contact
 * address, phone and email. Every value is read and written through a getter and setter pair, and
 * no setter validates its input.
 */
package com.cyvenia.mintegrate.core.models;

/**
 * MerchantInfo
 *
 * This class defines the information of the Merchant account: identification and contact data.
 *
 */
public class MerchantInfo {
    /**
     * All six fields start null and stay null until their setter runs. Setters store null or empty
     * strings exactly as given.
     */
    private String merchantName, merchantId, terminalId;
    private String address, phone, email;
    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
