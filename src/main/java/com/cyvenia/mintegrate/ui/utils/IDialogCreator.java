package com.cyvenia.mintegrate.ui.utils;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the UI's dialogs; DialogUtil hands every dialog to one of these.
 */
public interface IDialogCreator {

    /**
     * A message with a positive button and, when negativeLabel is not null, a negative one.
     */
    void showMessageDialog(Context context, String title, String message, String positiveLabel,
                           String negativeLabel, Runnable onPositive, Runnable onNegative,
                           boolean cancelable);

    /**
     * onClick receives the index of the tapped entry in items. onCancel is called when the dialog
     * is cancelled.
     */
    void showOptionDialog(Context context, String title, CharSequence[] items,
                          DialogInterface.OnClickListener onClick,
                          DialogInterface.OnCancelListener onCancel);

    /**
     * Closes the dialog shown last.
     */
    void dismissDialog();
}
