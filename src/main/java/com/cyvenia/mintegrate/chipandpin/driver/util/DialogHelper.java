/*
 * Shows an AlertDialog with a title, a message, a positive button and an optional negative one,
 * wiring PositiveClickListener and NegativeClickListener to the supplied runnables. The last
 * created dialog is kept in a static field so that dismiss and isShowing can act on it from
 * anywhere.
 */
package com.cyvenia.mintegrate.chipandpin.driver.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class DialogHelper {

    /**
     * Replaced on each show, so a dialog created earlier can no longer be reached through dismiss
     * or isShowing.
     */
    private static AlertDialog dialog;

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The dialog is always cancelable.
     */
    public static void showDialog(Context context, String title, String message, String positiveText, String negativeText, Runnable positiveRun, Runnable negativeRun) {
        showCancelableDialog(context, title, message, positiveText, negativeText, positiveRun, negativeRun, true);
    }

    public static void showCancelableDialog(Context context, String title, String message, String positiveText, String negativeText, Runnable positiveRun, Runnable negativeRun,
                                            boolean cancelable) {

        // show dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(positiveText, new PositiveClickListener(positiveRun));

        // exclude negative button
        if (negativeText != null) {
            dialogBuilder.setNegativeButton(negativeText, new NegativeClickListener(negativeRun));
        }

        dialog = dialogBuilder.create();
        dialog.setCancelable(cancelable);
        dialog.show();

        // Looked up after show because the message view exists only once the dialog is shown; the
        // message text is then centered.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
