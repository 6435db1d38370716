/*
 * A four-digit PIN keypad: each digit key's tag fills the next slot, and the clear key removes the
 * last filled slot. When the fourth slot fills, the digits are joined and passed to the host
 * through VerifySignatureCallback. The call is flagged as the last attempt when the static attempt
 * counter equals three. mPinEntries and mActivePinEntryIndex together hold the typed state. After
 * every accepted key, updateUIPinEditTexts copies the slots into the four fields.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvenia.mintegrate.ui.R;

public class VerifySignatureFragment extends BaseFragment<VerifySignatureFragment.VerifySignatureCallback>
        implements View.OnClickListener {
    /**
     * Callback receiving the results of PIN verification
     */
    public interface VerifySignatureCallback {
        void onPinVerification(String pin, boolean lastAttempt);
        void onPinExceedsMaxRetry();
    }

    private static final String CLEAR_TAG = "clear";
    protected static final int sMaximumNumberOfFailAttempts = 3;
    /**
     * Static and shared by all instances; initView resets it to 1 whenever the view is built, and
     * verifyPin reads it without changing it.
     */
    protected static int mNumberOfAttempts = 1;
    protected EditText[] mPinEditTexts;
    protected String[] mPinEntries = new String[4];
    /**
     * Number of filled slots, from 0 to 4, which is also the index the next digit goes into.
     */
    protected int mActivePinEntryIndex = 0;
    protected String title_amount;
    protected boolean mIsRefund = false;

    private void bindKeyButton(int pButtonID, View panel) {
        View view = panel.findViewById(pButtonID);
        view.setOnClickListener(this);
    }

    /**
     * Clear with nothing entered is ignored, and digits beyond the fourth are dropped. For
     * example, keys 1, 2, 3, 4 leave the index at 4 and call verifyPin with 1234; a following
     * clear drops back to index 3 without verifying again.
     */
    private void handleKeyPress(View pView) {
        boolean trigger = false;
        String tag = pView.getTag().toString();

        if (!(tag.equalsIgnoreCase(CLEAR_TAG) && mActivePinEntryIndex == 0)) {
            if (tag.equalsIgnoreCase(CLEAR_TAG)) {
                mActivePinEntryIndex--;
                mPinEntries[mActivePinEntryIndex] = null;
            } else {
                if (mActivePinEntryIndex >= mPinEntries.length) {
                    return;
                }

                mPinEntries[mActivePinEntryIndex] = tag;
                mActivePinEntryIndex++;
            }

            // Were we the last key of the Pin?
            if (mActivePinEntryIndex >= mPinEntries.length) {
                trigger = true;
            }

            updateUIPinEditTexts();

            /* if all edittext's have input then lets see if PIN is correct */
            if (trigger) {
                verifyPin();
            }
        }
    }

    /**
     * Joins the slots in order; handleKeyPress reaches verification only after all four are set.
     */
    protected String getPin() {
        String pin = "";
        for (String str : mPinEntries) {
            pin += str;
        }
        return pin;
    }

    /**
     * Looked up from the fragment's view on first use and then cached, so this works only after
     * the view exists.
     */
    protected EditText[] getPinEditTexts() {
        if (mPinEditTexts == null) {
            mPinEditTexts = new EditText[4];
            mPinEditTexts[0] = (EditText) getView().findViewById(R.id.editText1);
            mPinEditTexts[1] = (EditText) getView().findViewById(R.id.editText2);
            mPinEditTexts[2] = (EditText) getView().findViewById(R.id.editText3);
            mPinEditTexts[3] = (EditText) getView().findViewById(R.id.editText4);
        }

        return mPinEditTexts;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mNumberOfAttempts = 1;
        View view = inflater.inflate(layoutId, container, false);

        bindKeyButton(R.id.buttonNumber0, view);
        bindKeyButton(R.id.buttonNumber1, view);
        bindKeyButton(R.id.buttonNumber2, view);
        bindKeyButton(R.id.buttonNumber3, view);
        bindKeyButton(R.id.buttonNumber4, view);
        bindKeyButton(R.id.buttonNumber5, view);
        bindKeyButton(R.id.buttonNumber6, view);
        bindKeyButton(R.id.buttonNumber7, view);
        bindKeyButton(R.id.buttonNumber8, view);
        bindKeyButton(R.id.buttonNumber9, view);
        bindKeyButton(R.id.buttonNumberClear, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View pView) {
        handleKeyPress(pView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            title_amount = getArguments().getString("amount");

            mIsRefund = getArguments().getBoolean("isRefund", false);
        }
    }

    protected void updateUIPinEditTexts() {
        int index = 0;

        // Cleared slots hold null, which blanks the matching field.
        for (String entry : mPinEntries) {
            getPinEditTexts()[index++].setText(entry);
        }
    }

    protected void verifyPin() {
        // Past three attempts the PIN is not sent at all, and the host is told the limit has been
        // exceeded.
        if (mNumberOfAttempts > sMaximumNumberOfFailAttempts) {
            mCallback.onPinExceedsMaxRetry();
            return;
        }

        String pin = getPin();

        // Only an attempt count of exactly three sends the PIN with lastAttempt true.
        if (mNumberOfAttempts == sMaximumNumberOfFailAttempts) {
            mCallback.onPinVerification(pin, true);
        } else {
            mCallback.onPinVerification(pin, false);
        }
    }

    public void VerificationFailed() {

    }
}
