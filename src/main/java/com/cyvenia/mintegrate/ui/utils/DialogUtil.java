/*
 * Static front for dialogs. Every method hands its arguments to one IDialogCreator, obtained from
 * a new UIModule when the class loads. The two message methods first wrap each
 * DialogCallBackListener as a Runnable.
 */
package com.cyvenia.mintegrate.ui.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.cyvenia.mintegrate.ui.modules.UIModule;

/**
 * Message, yes/no and option dialogs of the screens, shown by the module's dialog creator. A
 * null listener only closes the dialog.
 */
public class DialogUtil {

    /**
     * Shared by all callers, so dismissDialog goes to the same creator the show methods used.
     */
    private static final IDialogCreator sDialogCreator = new UIModule().provideIDialogCreator();

    public static void showOKDialog(Context context, String title, String message, String okLabel,
                                    DialogCallBackListener onOk, boolean cancelable) {
        // An OK dialog is the message dialog with null in the second label and second action
        // slots.
        sDialogCreator.showMessageDialog(context, title, message, okLabel, null, toRunnable(onOk), null,
                cancelable);
    }

    public static void showYESNODialog(Context context, String title, String message, String yesLabel,
                                       String noLabel, DialogCallBackListener onYes,
                                       DialogCallBackListener onNo, boolean cancelable) {
        sDialogCreator.showMessageDialog(context, title, message, yesLabel, noLabel, toRunnable(onYes),
                toRunnable(onNo), cancelable);
    }

    public static void showOptionDialog(Context context, String title, CharSequence[] items,
                                        DialogInterface.OnClickListener onClick,
                                        DialogInterface.OnCancelListener onCancel) {
        // Both listeners pass through unchanged.
        sDialogCreator.showOptionDialog(context, title, items, onClick, onCancel);
    }

    public static void dismissDialog() {
        sDialogCreator.dismissDialog();
    }

    private static Runnable toRunnable(final DialogCallBackListener listener) {
        // A null listener stays null instead of becoming an empty Runnable.
        if (listener == null) {
            return null;
        }
        // listener is final so the anonymous Runnable can capture it.
        return new Runnable() {
            @Override
            public void run() {
                listener.run();
            }
        };
    }
}
