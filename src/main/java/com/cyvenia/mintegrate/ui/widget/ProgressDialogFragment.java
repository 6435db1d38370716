/*
 * Non-cancelable dialog showing a spinner and a message. The views are looked up only in
 * onCreateDialog, so the setters that check for a null view do nothing until the dialog has been
 * created. dismiss is skipped when no dialog is showing.
 */
package com.cyvenia.mintegrate.ui.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvenia.mintegrate.ui.R;

public class ProgressDialogFragment extends DialogFragment {

    private CircleSpinner spinner;
    private TextView messageView;

    public void resetProgress() {
        this.spinner.setProgress(0);
    }

    public void setProgress(float progress) {
        if (this.messageView != null) {
            this.spinner.setProgress(progress);
        }
    }

    public void setMessage(String message) {
        if (this.messageView != null) {
            this.messageView.setText(message);
        }
    }

    public void hideMessage() {
        this.messageView.setVisibility(View.GONE);
    }

    public void showMessage() {
        if (this.messageView != null) {
            this.messageView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShowing() {
        // A missing dialog counts as not showing.
        return this.getDialog() == null ? false : this.getDialog().isShowing();
    }

    @Override
    public void dismiss() {
        if (this.isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = new Dialog(this.getActivity(), R.style.SpinnerDialog);
        LayoutInflater i = this.getActivity().getLayoutInflater();
        // Inflated with no parent because the dialog hosts the view through setContentView.
        View spinnerView = i.inflate(R.layout.dialog_progress_spinner, null);

        this.spinner = (CircleSpinner) spinnerView.findViewById(R.id.circleSpinner);
        this.messageView = (TextView) spinnerView.findViewById(R.id.progress_message);

        dialog.setContentView(spinnerView);
        // Back presses and outside touches do not dismiss it; only dismiss does.
        this.setCancelable(false);

        return dialog;
    }
}
