/*
 * Plain holder of a PIN plus cancelling and last-attempt flags. Unlike the other requests here, it
 * is not Parcelable and sets nothing at construction, so both flags start false and the PIN starts
 * null.
 */
package com.cyvenia.mintegrate.core.requests;

public class VerifySignatureRequest {

    private boolean cancelling;
    private boolean lastAttempt;
    private String pin;

    public String getPin() {
        return this.pin;
    }

    public boolean isCancelling() {
        return this.cancelling;
    }

    public boolean isLastAttempt() {
        return this.lastAttempt;
    }

    public void setCancelling(boolean cancelling) {
        this.cancelling = cancelling;
    }

    public void setLastAttempt(boolean lastAttempt) {
        this.lastAttempt = lastAttempt;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
