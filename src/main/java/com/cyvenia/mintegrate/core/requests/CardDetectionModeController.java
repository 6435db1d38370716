package com.cyvenia.mintegrate.core.requests;

/**
 * CardDetectionModeController
 *
 * This class is passed to ChipnPinCallback onPrepareToWaitForCard to select the mode
 * of accepting payment cards. Setting the mode notifies the registered listener.
 *
 */
public class CardDetectionModeController {
    private boolean contactlessSupported;
    private RequestBase.CARD_DETECTION_MODE mode;
    private CardDetectionModeEvent listener = null;
    /**
     * The listener may be null, in which case mode changes notify no one.
     */
    public CardDetectionModeController(CardDetectionModeEvent _listener){
        listener = _listener;
    }
    public boolean isContactlessSupported() {
        return contactlessSupported;
    }

    /**
     * The mode is stored before the listener hears of it; a null listener just stores it.
     */
    public void setCardDetectionMode(RequestBase.CARD_DETECTION_MODE mode) {

        this.mode = mode;

        if (this.listener != null)
            this.listener.onNewPaymentMode(mode);
    }

    public void setContactlessSupported(boolean contactlessSupported) {
        this.contactlessSupported = contactlessSupported;
    }

    public interface CardDetectionModeEvent{
        void onNewPaymentMode(RequestBase.CARD_DETECTION_MODE paymentMode);
    }

}
