package com.cyvenia.mintegrate.chipandpin.driver.dto;

/**
 * The flags of a transaction that the country rules and the card-removal check set.
 */
public class TransactionState {
    private boolean contactless;
    private boolean signatureRequired;

    public boolean isContactless() { return contactless; }
    public void setContactless(boolean contactless) { this.contactless = contactless; }
    public boolean isSignatureRequired() { return signatureRequired; }
    public void setSignatureRequired(boolean signatureRequired) { this.signatureRequired = signatureRequired; }
}
