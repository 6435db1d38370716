/*
 * Runnable that sets contactless support on the owner's card detection controller, true only when
 * test mode and the owner's flag are both true, then asks the callback to prepare to wait for a
 * card.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.sdk.utils.SdkConfig;

class CardWaitNotifier implements Runnable {
    final ChipAndPinSubmitHandler owner;

    CardWaitNotifier(ChipAndPinSubmitHandler aOwner) {
        owner = aOwner;
    }

    @Override
    public void run()
    {
        owner.cardDetectionController.setContactlessSupported(SdkConfig.isTestMode() & owner.contactlessSupported);
        owner.chipnPinCallback.onPrepareToWaitForCard(owner.session, owner.cardDetectionController);
    }
}
