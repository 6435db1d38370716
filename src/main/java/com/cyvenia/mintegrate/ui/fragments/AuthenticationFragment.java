/*
 * Shows a status line while a card is handled. onCreate reads the amount and refund flag from the
 * arguments, initView inflates the layout set through setLayout and keeps the textViewMessage
 * view, and updateStatus writes to that view once it exists.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.VerificationUICustomization;

/**
 * Shown while the card is being authorised; the reader's status messages appear in
 * textViewMessage.
 */
public class AuthenticationFragment extends BaseFragment<Object> implements ICustomizable<VerificationUICustomization> {

    /**
     * A customization given before onCreate is kept; otherwise onCreate makes a default.
     */
    protected VerificationUICustomization mVerificationUICustomization;
    protected String title_amount;
    protected boolean mIsRefund;

    private TextView mStatusTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mVerificationUICustomization == null) {
            mVerificationUICustomization = new VerificationUICustomization();
        }
        if (getArguments() != null) {
            // Keys are "amount" and "isRefund"; a missing refund flag reads as false and a missing
            // amount as null.
            title_amount = getArguments().getString("amount");
            mIsRefund = getArguments().getBoolean("isRefund", false);
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        mStatusTextView = (TextView) view.findViewById(R.id.textViewMessage);
        return view;
    }

    /**
     * Shows a message from the reader, such as asking to remove the card.
     */
    public void updateStatus(String message) {
        // A message sent before the view exists is dropped, not kept for later.
        if (mStatusTextView != null) {
            mStatusTextView.setText(message);
        }
    }

    @Override
    public void setUICustomization(VerificationUICustomization verificationUICustomization) {
        mVerificationUICustomization = verificationUICustomization;
    }
}
