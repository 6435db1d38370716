/*
 * Implements IDialogCreator with platform alert dialogs. Message dialogs go through DialogHelper,
 * while option lists are built here and the last one shown is kept in a field. dismissDialog
 * closes both kinds, so one call clears whichever dialog is up.
 */
package com.cyvenia.mintegrate.ui.defaultUI.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cyvenia.mintegrate.chipandpin.driver.util.DialogHelper;
import com.cyvenia.mintegrate.ui.utils.IDialogCreator;

/**
 * Shows the dialogs as plain alert dialogs.
 */
public class DefaultDialogCreator implements IDialogCreator {

    /**
     * Only the most recently shown option dialog is tracked, so one shown before it can no longer
     * be reached from dismissDialog.
     */
    private AlertDialog optionDialog;

    @Override
    public void showMessageDialog(Context context, String title, String message, String positiveLabel,
                                  String negativeLabel, Runnable onPositive, Runnable onNegative,
                                  boolean cancelable) {
        DialogHelper.showCancelableDialog(context, title, message, positiveLabel, negativeLabel,
                onPositive, onNegative, cancelable);
    }

    @Override
    public void showOptionDialog(Context context, String title, CharSequence[] items,
                                 DialogInterface.OnClickListener onClick,
                                 DialogInterface.OnCancelListener onCancel) {
        optionDialog = new AlertDialog.Builder(context).setTitle(title).setItems(items, onClick)
                .setOnCancelListener(onCancel).show();
    }

    @Override
    public void dismissDialog() {
        DialogHelper.dismiss();
        // The isShowing check skips a dialog that the user or an earlier call has already closed.
        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
        }
    }
}
