/*
 * Builds a receipt bottom sheet whose e-mail, SMS, cancel and print buttons all report clicks to
 * this fragment. The print button is hidden unless the flag given to newInstance was true. Create
 * it through newInstance so the arguments exist before onCreateView reads them.
 */
package com.cyvenia.mintegrate.ui.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvenia.mintegrate.ui.R;

/**
 * Bottom sheet for choosing how to issue a receipt: e-mail, SMS or, when a printer is authorized,
 * print.
 */
public class IssueReceiptDialog extends ActionBottomSheetFragment {

    private static final String ARG_PRINTER_AUTHORIZED = "printerAuthorized";

    /**
     * Keeps the flag in the fragment arguments, which the framework restores when it recreates the
     * fragment.
     */
    public static IssueReceiptDialog newInstance(boolean printerAuthorized) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_PRINTER_AUTHORIZED, printerAuthorized);
        IssueReceiptDialog fragment = new IssueReceiptDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomsheet_issue_receipt, container, false);
        view.findViewById(R.id.receipt_email).setOnClickListener(this);
        view.findViewById(R.id.receipt_sms).setOnClickListener(this);
        view.findViewById(R.id.bottom_sheet_cancel).setOnClickListener(this);
        View print = view.findViewById(R.id.receipt_print);
        print.setOnClickListener(this);
        // A missing flag reads as false, so print is hidden by default; it keeps its listener but
        // cannot be tapped while GONE.
        if (!getArguments().getBoolean(ARG_PRINTER_AUTHORIZED, false)) {
            print.setVisibility(View.GONE);
        }
        return view;
    }
}
