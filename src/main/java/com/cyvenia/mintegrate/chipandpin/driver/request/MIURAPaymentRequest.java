package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig;

import java.util.ArrayList;

/**
 * What MIURATransactionService.startTranscationWithAmount needs for one payment: amount (minor
 * units), country, card modes allowed, refund/void and EFTPOS rules.
 */
public class MIURAPaymentRequest {

    public enum PaymentMode {
        MIURA_PAYMENT_MODE_CHIP,
        MIURA_PAYMENT_MODE_CONTACTLESS,
        MIURA_PAYMENT_MODE_ALL
    }

    private boolean offlineMode;
    private boolean contactlessSupported;
    private boolean refund;
    private boolean voidPayment;
    private String amount;
    private boolean eftposSupported;
    private boolean deviceHandleApplicationSelection;
    private String countryCode;
    private boolean pinBypassSupported;
    private ArrayList<String> pureEFTPOSAids;
    private AccountSelectionConfig accountSelectionConfig;
    private boolean forceOnlinePinForCredit;
    private PaymentMode paymentMode;

    public boolean IsOfflineMode() { return offlineMode; }
    public void setOfflineMode(boolean offlineMode) { this.offlineMode = offlineMode; }
    public boolean IsContactlessSupported() { return contactlessSupported; }
    public void setIsContactlessSupported(boolean contactlessSupported) { this.contactlessSupported = contactlessSupported; }
    public boolean isRefund() { return refund; }
    public void setIsRefund(boolean refund) { this.refund = refund; }
    public boolean isVoid() { return voidPayment; }
    public void setIsVoid(boolean voidPayment) { this.voidPayment = voidPayment; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public boolean isEFTPOSSupported() { return eftposSupported; }
    public void setIsEFTPOSSupported(boolean eftposSupported) { this.eftposSupported = eftposSupported; }
    public boolean IsDeviceHandleApplicationSelection() { return deviceHandleApplicationSelection; }
    public void setShouldDeviceHandleApplicationSelection(boolean value) { this.deviceHandleApplicationSelection = value; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public boolean isPinBypassSupported() { return pinBypassSupported; }
    public void setPinBypassSupported(boolean pinBypassSupported) { this.pinBypassSupported = pinBypassSupported; }
    public ArrayList<String> getPureEFTPOSAids() { return pureEFTPOSAids; }
    public void setPureEFTPOSAids(ArrayList<String> pureEFTPOSAids) { this.pureEFTPOSAids = pureEFTPOSAids; }
    public AccountSelectionConfig getAccountSelectionConfig() { return accountSelectionConfig; }
    public void setAccountSelectionConfig(AccountSelectionConfig config) { this.accountSelectionConfig = config; }
    public boolean isForceOnlinePinForCredit() { return forceOnlinePinForCredit; }
    public void setForceOnlinePinForCredit(boolean value) { this.forceOnlinePinForCredit = value; }
    public PaymentMode getPaymentMode() { return paymentMode; }
    public void setPaymentMode(PaymentMode paymentMode) { this.paymentMode = paymentMode; }
}
