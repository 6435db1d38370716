/*
 * Turns keypad presses into an amount entry and the entry into an SDK request. onCreate reads the
 * initial amount, refund flag and source transaction id from the arguments, initView walks the
 * inflated layout binding the tagged keys, and onClick edits the entry and redraws it.
 * getPaymentRequest then builds a payment or refund request carrying the entry.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.requests.SubmitPaymentRequest;
import com.cyvenia.mintegrate.core.requests.SubmitRefundRequest;
import com.cyvenia.mintegrate.ui.customization.CalculatorUICustomization;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;

/**
 * Amount entry of a sale or refund. The amount is kept in cents as a string of digits; the keypad
 * is every view of the layout tagged "0" to "9", "clear" or "delete", and an image tagged
 * "schemes" shows the card schemes.
 */
public class CalculatorFragment extends BaseFragment<Object> implements ICustomizable<CalculatorUICustomization>,
        View.OnClickListener {

    private static final String CLEAR_TAG = "clear";
    private static final String DELETE_TAG = "delete";
    private static final String SCHEMES_TAG = "schemes";

    /**
     * Read by bindKeys during inflation, so a customization must be set before the view is
     * created; otherwise onCreate supplies a default.
     */
    protected CalculatorUICustomization mCalculatorUICustomization;
    protected boolean mIsRefund;
    protected boolean mIsFromAppSwtich;
    /**
     * Never empty: it starts at "0", and both clear and delete fall back to "0".
     */
    protected String mActivePaymentAmountEntry = "0";

    /**
     * Kept unchanged for a refund, where it is the refundable amount while the entry may be
     * edited.
     */
    private String mInitialAmount;
    private String mTransactionRequestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCalculatorUICustomization == null) {
            mCalculatorUICustomization = new CalculatorUICustomization();
        }
        Bundle args = getArguments();
        if (args != null) {
            mInitialAmount = args.getString("initialAmount");
            mIsRefund = args.getBoolean("refund", false);
            mTransactionRequestId = args.getString("transaction_request_id");
            mIsFromAppSwtich = args.getBoolean("com.cyvenia.mintegrate.request_from_app_switch", false);
            // A missing or empty initial amount leaves the entry at "0".
            if (mInitialAmount != null && !mInitialAmount.isEmpty()) {
                mActivePaymentAmountEntry = mInitialAmount;
            }
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        bindKeys(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Draws the starting amount before any key is pressed.
        updateUITextViewAmount();
    }

    /**
     * Depth-first over the whole tree; a tagged ViewGroup is handled itself and then its children
     * are walked.
     */
    private void bindKeys(View view) {
        Object tag = view.getTag();
        if (tag != null) {
            String key = tag.toString();
            // A "schemes" tag on a view that is not an ImageView matches no branch and is left
            // alone.
            if (SCHEMES_TAG.equals(key) && view instanceof ImageView) {
                view.setVisibility(mCalculatorUICustomization.isShowSchemeImage() ? View.VISIBLE : View.GONE);
                ((ImageView) view).setImageResource(mCalculatorUICustomization.getSchemesImage());
            } else if (CLEAR_TAG.equals(key)) {
                view.setBackgroundResource(mCalculatorUICustomization.getClearButtonBackground());
                view.setOnClickListener(this);
            } else if (DELETE_TAG.equals(key)) {
                view.setBackgroundResource(mCalculatorUICustomization.getDeleteButtonBackground());
                // INVISIBLE rather than GONE keeps the delete key's space in the keypad layout.
                view.setVisibility(mCalculatorUICustomization.isShowDeleteButton() ? View.VISIBLE : View.INVISIBLE);
                view.setOnClickListener(this);
            } else if (key.matches("[0-9]")) {
                view.setBackgroundResource(mCalculatorUICustomization.getNumberButtonBackground());
                view.setOnClickListener(this);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindKeys(group.getChildAt(i));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only views given this listener in bindKeys arrive here, and each of them has a tag.
        String key = view.getTag().toString();
        if (CLEAR_TAG.equals(key)) {
            mActivePaymentAmountEntry = "0";
        } else if (DELETE_TAG.equals(key)) {
            // Drops the last digit, or returns to "0" from one digit: "125" becomes "12", and "5"
            // becomes "0".
            mActivePaymentAmountEntry = mActivePaymentAmountEntry.length() > 1
                    ? mActivePaymentAmountEntry.substring(0, mActivePaymentAmountEntry.length() - 1) : "0";
        } else if ("0".equals(mActivePaymentAmountEntry)) {
            mActivePaymentAmountEntry = key;
        } else {
            // Appends the digit: "12" then "5" gives "125", which is 1.25 in cents.
            mActivePaymentAmountEntry = mActivePaymentAmountEntry + key;
        }
        updateUITextViewAmount();
    }

    /**
     * Shows the entered amount; subclasses draw it.
     */
    protected void updateUITextViewAmount() {
    }

    /**
     * A sale of the entered amount or, in refund mode, a refund of it against the source
     * transaction.
     */
    public RequestBase getPaymentRequest() throws IllegalArgumentException {
        RequestBase request;
        if (mIsRefund) {
            SubmitRefundRequest refundRequest = new SubmitRefundRequest();
            // The refundable amount is the initial amount, while the amount set below is the
            // edited entry.
            refundRequest.setRefundableAmount(mInitialAmount);
            refundRequest.setRefundSourceTransactionRequestId(mTransactionRequestId);
            request = refundRequest;
        } else {
            request = new SubmitPaymentRequest();
        }
        request.setAmount(mActivePaymentAmountEntry);
        return request;
    }

    @Override
    public void setUICustomization(CalculatorUICustomization calculatorUICustomization) {
        // Keys already bound keep the earlier customization; only views bound after this call use
        // it.
        mCalculatorUICustomization = calculatorUICustomization;
    }
}
