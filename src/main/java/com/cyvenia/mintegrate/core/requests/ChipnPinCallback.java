package com.cyvenia.mintegrate.core.requests;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.models.ApplicationSelectionItem;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;

import java.util.ArrayList;

/**
 * ChipnPinCallback
 *
 * The interface defines the callback actions that a client must implement in order to
 * support credit card payments via chip and pin.
 *
 */
public interface ChipnPinCallback extends Callback {

    /**
     * onWaitForReaderConnection
     * Called whenever the SDK is waiting for a payment reader to be paired with the mobile device.
     * @param session The current session.
     */
    public void onWaitForReaderConnection(Session session);

    /**
     * onReaderConnected
     * Called whenever the SDK has paired with a payment reader.
     * @param session The current session.
     */
    public void onReaderConnected(Session session);

    /**
     * onUpdatingReader
     * Called to provide monitoring information when reader firmware is being updated. The percentage
     * of completion is communicated by the second parameter.
     *
     * @param messageText Text passed to SDK by reader.
     * @param percentComplete Percentage of progress.
     */
    public void onUpdatingReader(String messageText, float percentComplete);

    /**
     * onReaderStatusMessageReceived
     * Called to notify clients when the reader sends status messages.
     * @param messageText Text passed to SDK by reader.
     */
    public void onReaderStatusMessageReceived(String messageText);

    /**
     *
     * @param session The current session.
     * @param paymentResponse Response to the submitPayment request.
     */
    public void onWaitForSignature(Session session, SubmitPaymentResponse paymentResponse);

    /**
     * onWaitForSignatureVerification
     * Called just before PIN required for signature verification is entered.
     * @param session The current session.
     */
    public void onWaitForSignatureVerification(Session session);

    /**
     *
     * @param session The current session.
     */
    public void onWaitForRemoveCard(Session session, SubmitPaymentResponse paymentResponse);

    /**
     *
     * @param session The current session.
     */
    public void onPrepareToWaitForCard(Session session, CardDetectionModeController detectionModeController);

    /**
     *
     * @param session The current session.
     */
    public void onWaitForSendReceipt(Session session, SubmitPaymentResponse response);

    /**
     * onCardApplicationSelection
     * Called after the SDK has read payment details from a chip and pin card and a multiple
     * number of applications are found. One item is selected by user to perform the transaction.
     * @param session The current session.
     * @param items The selectable card applications.
     */
    public void onCardApplicationSelection(Session session, ArrayList<ApplicationSelectionItem> items);
}
