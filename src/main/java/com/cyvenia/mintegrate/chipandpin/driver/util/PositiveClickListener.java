/*
 * Runs the optional positive action when DialogHelper's positive button is pressed; a null action
 * does nothing, and this listener does not call dismiss itself.
 */
package com.cyvenia.mintegrate.chipandpin.driver.util;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {

    final Runnable positiveAction;

    PositiveClickListener(Runnable positiveAction) {

        this.positiveAction = positiveAction;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (positiveAction != null) {
            positiveAction.run();
        }
    }
}
