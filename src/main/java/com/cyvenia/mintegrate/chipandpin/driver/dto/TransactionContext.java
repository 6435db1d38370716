package com.cyvenia.mintegrate.chipandpin.driver.dto;

import com.cyvenia.mintegrate.chipandpin.driver.request.MIURAPaymentRequest;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAApplicationSummary;
import com.cyvenia.mintegrate.chipandpin.driver.response.MiuraServerResponse;

import java.util.ArrayList;

/**
 * State of one payment session in MIURATransactionService.
 */
public class TransactionContext extends TransactionState {
    private MIURAPaymentRequest.PaymentMode paymentMode;
    private boolean confirmed;
    private String cardNumber;
    private String onlinePinData;
    private boolean offlineAvailable;
    private boolean online;
    private boolean pinRequired;
    private boolean fallback;
    private ArrayList<MIURAApplicationSummary> applicationSummaries;
    private String authCode;
    private boolean reversal;
    private String referenceNumber;
    private boolean receiptRequired;
    private MiuraServerResponse serverResponse;
    private boolean cardPresent;
    private boolean approved;
    private boolean pinBypassed;

    public MIURAPaymentRequest.PaymentMode getPaymentMode() { return paymentMode; }
    public void setPaymentMode(MIURAPaymentRequest.PaymentMode paymentMode) { this.paymentMode = paymentMode; }
    public boolean isConfirmed() { return confirmed; }
    public void setConfirmed(boolean confirmed) { this.confirmed = confirmed; }
    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public void setOnlinePinData(String onlinePinData) { this.onlinePinData = onlinePinData; }
    public boolean isOfflineAvailable() { return offlineAvailable; }
    public void setOfflineAvailable(boolean offlineAvailable) { this.offlineAvailable = offlineAvailable; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public boolean isPinRequired() { return pinRequired; }
    public void setPinRequired(boolean pinRequired) { this.pinRequired = pinRequired; }
    public boolean isFallback() { return fallback; }
    public void setFallback(boolean fallback) { this.fallback = fallback; }
    public void setApplicationSummaries(ArrayList<MIURAApplicationSummary> summaries) { this.applicationSummaries = summaries; }
    public String getAuthCode() { return authCode; }
    public void setAuthCode(String authCode) { this.authCode = authCode; }
    public boolean isReversal() { return reversal; }
    public void setReversal(boolean reversal) { this.reversal = reversal; }
    public String getReferenceNumber() { return referenceNumber; }
    public void setReferenceNumber(String referenceNumber) { this.referenceNumber = referenceNumber; }
    public void setReceiptRequired(boolean receiptRequired) { this.receiptRequired = receiptRequired; }
    public MiuraServerResponse getServerResponse() { return serverResponse; }
    public void setServerResponse(MiuraServerResponse serverResponse) { this.serverResponse = serverResponse; }
    public boolean isCardPresent() { return cardPresent; }
    public void setCardPresent(boolean cardPresent) { this.cardPresent = cardPresent; }
    public boolean isApproved() { return approved; }
    public void setApproved(boolean approved) { this.approved = approved; }
    public boolean isPinBypassed() { return pinBypassed; }
    public void setPinBypassed(boolean pinBypassed) { this.pinBypassed = pinBypassed; }

    /** The online data for the host (referenceNumber) followed by the online PIN reply, if any. */
    public String getOnlineAuthorisationData() {
        return onlinePinData == null ? referenceNumber : referenceNumber + onlinePinData;
    }

    /** The online PIN reply (KSN and PIN block), if any. */
    public String getOnlineAuthorisationDetails() {
        return onlinePinData;
    }
}
