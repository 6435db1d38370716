/*
 * Runnable that passes a stored application list and the owner's session to the owner's
 * chip-and-pin callback for selection; the callback and session are read when it runs, not when it
 * is built.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import java.util.ArrayList;

class CardApplicationNotifier implements Runnable {
    final ChipAndPinSubmitHandler owner;
    final ArrayList applications;

    CardApplicationNotifier(ChipAndPinSubmitHandler aOwner,ArrayList applicationList) {
        owner = aOwner;
        applications = applicationList;
    }

    @Override
    public void run()
    {
        owner.chipnPinCallback.onCardApplicationSelection(owner.session, applications);
    }
}
