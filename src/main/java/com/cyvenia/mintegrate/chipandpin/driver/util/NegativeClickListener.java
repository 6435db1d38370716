/*
 * Runs the optional negative action when DialogHelper's negative button is pressed, then dismisses
 * the dialog; with a null action it only dismisses.
 */
package com.cyvenia.mintegrate.chipandpin.driver.util;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {

    final Runnable negativeAction;

    NegativeClickListener(Runnable negativeAction) {

        this.negativeAction = negativeAction;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (negativeAction != null) {
            negativeAction.run();
        }
        dialog.dismiss();
    }
}
