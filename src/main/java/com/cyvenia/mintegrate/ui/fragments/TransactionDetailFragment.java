/*
 * Shows one transaction passed in the fragment arguments, lets the user refund or void it, and
 * lets them send a receipt by email, SMS or printer. onCreate reads the arguments, the rollback
 * type and a default customization. initView reads those values, so it relies on onCreate having
 * run first. onResume then fills in the values. Refunds and receipts are not handled here: the
 * fragment passes the same mSalesDetails to the Callback2 host through mCallback.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvenia.mintegrate.core.models.UserSetting;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse;
import com.cyvenia.mintegrate.ui.MintegrateUI;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.TransactionDetailUICustomization;
import com.cyvenia.mintegrate.ui.customization.UICustomization;
import com.cyvenia.mintegrate.ui.utils.CurrencyUtils;
import com.cyvenia.mintegrate.ui.utils.DateUtil;
import com.cyvenia.mintegrate.ui.utils.KeyboardUtil;
import com.cyvenia.mintegrate.ui.utils.UISharedPreferencesUtil;
import com.cyvenia.mintegrate.ui.utils.UserSettingManager;
import com.cyvenia.mintegrate.ui.widget.BottomSheetHelper;
import com.cyvenia.mintegrate.ui.widget.EditTextView;
import com.cyvenia.mintegrate.ui.widget.IssueReceiptDialog;
import com.cyvenia.mintegrate.ui.widget.OnActionListener;

/**
 * Implements ImeBackListener so the back key can close the receipt input rows, and
 * OnActionListener so it gets the choice made in IssueReceiptDialog.
 */
public class TransactionDetailFragment extends BaseFragment<TransactionDetailFragment.Callback2> implements ICustomizable<TransactionDetailUICustomization>,
        EditTextView.ImeBackListener, OnActionListener {

    /* Argument Keys */
    public static final String ARG_SALES_DETAILS = "salesDetails";

    protected Button mButtonRefund;

    protected Button mButtonResendReceipt;

    protected Button mButtonSendEmail;

    protected Button mButtonSendSms;

    protected TextView mDescriptionAtBottom;

    protected EditTextView mEditTextEmail;

    protected EditTextView mEditTextSms;

    protected LinearLayout mLLEmailReceiptHolder;

    protected LinearLayout mLLSMSReceiptHolder;

    protected LinearLayout mLLSendReceiptHolder;

    protected RelativeLayout mRLRefundHolder;

    /**
     * The transaction on screen, read from ARG_SALES_DETAILS in onCreate and passed unchanged to
     * every Callback2 call.
     */
    protected GetTransactionDetailsResponse mSalesDetails;

    protected TextView mTextViewAmount;

    protected TextView mTextViewCardType;

    protected TextView mTextViewMaskedPAN;
    private String TAG = TransactionDetailFragment.class.getName();
    protected TextView mTextViewPaymentChannelType;

    /* TextView Fields */
    protected TextView mTextViewPaymentServiceType;

    protected TextView mTextViewRefundedAmount;

    protected TextView mTextViewSTAN;

    protected TextView mTextViewTransactionDate;

    protected TextView mTextViewTransactionNote;

    protected TransactionDetailUICustomization mTransactionDetailUICustomization;

    /**
     * When true, displaySalesDetails prefills the email and SMS fields with values saved under the
     * host activity's simple class name.
     */
    protected boolean isFromAppSwitch = false;

    protected boolean isShowLogoutMenu = false;

    /**
     * Read once in onCreate; VOID changes only the refund button's label in initView, not what the
     * refund click does.
     */
    private UICustomization.RollbackType rollbackType;

    /**
     * Set in initView from the authorized-printer user setting and passed to IssueReceiptDialog,
     * so it only affects dialogs opened after the view exists.
     */
    private boolean hasAuthorizedPrinter = false;

    /**
     * groups the card number in blocks of four separated by spaces
     */
    private String formatCardNumber(String cardNumber) {
        StringBuilder formatedCardNumber = new StringBuilder();
        // Takes four characters per step and adds a space after each block, for example
        // "1234567812345" becomes "1234 5678 1234 5". Math.min keeps the last short block in
        // range.
        int length = cardNumber.length();

        for (int idx = 0; idx < length; idx += 4)
            formatedCardNumber.append(cardNumber.substring(idx, Math.min(idx + 4, cardNumber.length())) + " ");

        // Removes the trailing space. The guard covers an empty input, where the loop appends
        // nothing.
        if (formatedCardNumber.length() > 0) {
            formatedCardNumber.deleteCharAt(formatedCardNumber.length() - 1);
        }
        return formatedCardNumber.toString();
    }

    /**
     * listener when the resend receipt button is clicked
     */
    private View.OnClickListener resendReceiptListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showReceiptOptions();
        }
    };

    /**
     * Keeps the email send button's enabled and activated states matched to whether the field
     * holds any text. Setting the text from code, as the prefill and the IME-back clear do, also
     * fires this.
     */
    private TextWatcher emailTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            if (charSequence.toString().isEmpty()) {
                mButtonSendEmail.setEnabled(false);
                mButtonSendEmail.setActivated(false);
            } else {
                mButtonSendEmail.setEnabled(true);
                mButtonSendEmail.setActivated(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * The dialog reports the chosen option to onAction, because this fragment is set as its
     * listener.
     */
    private void showReceiptOptions() {
        IssueReceiptDialog d = IssueReceiptDialog.newInstance(hasAuthorizedPrinter);
        d.setListener(this);
        BottomSheetHelper.showBottomSheet(getChildFragmentManager(), d);
    }

    /**
     * Trimmed so surrounding spaces are not sent to the callback. Both send buttons pass both
     * values.
     */
    private String getSmsText() {
        return mEditTextSms.getText().toString().trim();
    }

    private String getEmailText() {
        return mEditTextEmail.getText().toString().trim();
    }

    private TextWatcher smsTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Unlike the email watcher, this one changes only the enabled state, not the activated
            // state.
            if (charSequence.toString().isEmpty()) {
                mButtonSendSms.setEnabled(false);
            } else {
                mButtonSendSms.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * The fragment does not check refund eligibility again here; it depends on displaySalesDetails
     * having disabled the button.
     */
    private View.OnClickListener refundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mCallback.onRequestRefund(mSalesDetails);
        }
    };

    /**
     * display the transaction details information
     */
    protected void displaySalesDetails() {
        // Called from every onResume, so the values are refreshed whenever the fragment returns to
        // the foreground.
        String amount = getResources().getString(R.string.currency_sign) + CurrencyUtils.convertCentToDecimalString(mSalesDetails.getAmount());
        // The STAN label is followed by the invoice number, not a separate STAN field.
        String sn = getResources().getString(R.string.sales_details_stan) + ": " + mSalesDetails.getInvoiceNumber();
        String maskedPAN = mSalesDetails.getMaskedPAN();
        String transactionNote = mSalesDetails.getNotes();

        mTextViewAmount.setText(amount);
        mTextViewSTAN.setText(sn);

        String transactionDate = formatAndDisplayDateTime("dd/MM/yyyy HH:mm:ss");
        String info_timezoneDstStr = mSalesDetails.getTransTimezoneDSTString();
        // Shown as date and time followed by the timezone/DST text in parentheses, for example
        // "05/03/2024 14:20:00 (GMT+8)".
        mTextViewTransactionDate.setText(transactionDate + " (" + info_timezoneDstStr + ")");

        mTextViewMaskedPAN.setText(formatCardNumber(maskedPAN));

        // The note is written only when the layout makes the note view visible; otherwise that
        // view keeps its current text.
        if (mTextViewTransactionNote.getVisibility() == View.VISIBLE) {
            mTextViewTransactionNote.setText(transactionNote);
        }

        // The refunded amount is in cents, so 250 becomes 2.5 and shows as " (-" plus the currency
        // sign, the formatted 2.5 and ")". A zero refund leaves the text empty.
        double refunded = Double.valueOf(mSalesDetails.getRefundedAmount()) / 100;
        String refundedText = "";
        if (refunded > 0) {
            refundedText = " (-" + getResources().getString(R.string.currency_sign)
                    + CurrencyUtils.formatCurrencyWithoutSymbol(refunded) + ")";
        }
        mTextViewRefundedAmount.setText(refundedText);

        String cardType = mSalesDetails.getAccountType();

        mTextViewCardType.setText("Account Type: " + cardType);

        // Works in cents. For example, an amount of 1000 with 1000 refunded leaves 0, which fails
        // the > 0 test and disables the refund button.
        double remainAmount = Double.valueOf(mSalesDetails.getAmount()) - Double.valueOf(mSalesDetails.getRefundedAmount());
        boolean paymentStatusApproved = (mSalesDetails.getPaymentStatus() == GetTransactionsResponse.TransactionSummary.PAYMENT_STATUS.PAYMENT_APPROVED);
        boolean paymentStatusPendingSignature = (mSalesDetails.getPaymentStatus() == GetTransactionsResponse.TransactionSummary.PAYMENT_STATUS.PAYMENT_PENDING_SIGNATURE);

        boolean isApprovedOrPendingSignature = paymentStatusApproved || paymentStatusPendingSignature;
        boolean isRemainingAvailable = remainAmount > 0.0f;

        // Refund is allowed only when all four conditions hold: the record is not itself a refund,
        // the status is approved or pending signature, some amount is left, and the user has
        // refund permission.
        if (!mSalesDetails.isRefund() && isApprovedOrPendingSignature && isRemainingAvailable && mSalesDetails.isUserCanRefund()) {
            mButtonRefund.setEnabled(true);
            mButtonRefund.setActivated(true);
        } else {
            mButtonRefund.setEnabled(false);
            mButtonRefund.setActivated(false);
        }

        // The text watchers are already attached in initView, so non-empty saved values also
        // enable the matching send buttons.
        if (isFromAppSwitch) {

            String email = UISharedPreferencesUtil.getReceiptEmail(getActivity(), getActivity().getClass().getSimpleName());
            String sms = UISharedPreferencesUtil.getReceiptPhoneNumber(getActivity(), getActivity().getClass().getSimpleName());

            mEditTextEmail.setText(email);
            mEditTextSms.setText(sms);


        }
    }

    /**
     * Protected so a subclass can change how the transaction's local date is formatted. The
     * pattern is passed straight to DateUtil.
     */
    @SuppressLint("SimpleDateFormat")
    protected String formatAndDisplayDateTime(String format) {
        return DateUtil.getEEEddMMyyhhmmFromString(mSalesDetails.getTransLocalDate(), format);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);

        mButtonRefund = (Button) view.findViewById(R.id.buttonRefund);
        mButtonSendSms = (Button) view.findViewById(R.id.buttonSendSms);
        mButtonSendEmail = (Button) view.findViewById(R.id.buttonSendEmail);

        mTextViewAmount = (TextView) view.findViewById(R.id.textViewAmount);
        mTextViewRefundedAmount = (TextView) view.findViewById(R.id.textViewRefundedAmount);
        mTextViewSTAN = (TextView) view.findViewById(R.id.textViewSTAN);
        mTextViewTransactionDate = (TextView) view.findViewById(R.id.textViewTransactionDate);
        mTextViewMaskedPAN = (TextView) view.findViewById(R.id.textViewMaskedPAN);

        mEditTextSms = (EditTextView) view.findViewById(R.id.editTextSms);
        mEditTextEmail = (EditTextView) view.findViewById(R.id.editTextEmail);

        mTextViewTransactionNote = (TextView) view.findViewById(R.id.textViewTransactionNote);

        mDescriptionAtBottom = (TextView) view.findViewById(R.id.txt_description_at_bottom);
        mTextViewCardType = (TextView) view.findViewById(R.id.txt_card_type);

        mEditTextEmail.setOnEditTextImeBackListener(this);
        mEditTextSms.setOnEditTextImeBackListener(this);

        mButtonResendReceipt = (Button) view.findViewById(R.id.button_reissueReceipt);
        mLLSendReceiptHolder = (LinearLayout) view.findViewById(R.id.ll_sendReceiptHolder);
        mLLSMSReceiptHolder = (LinearLayout) view.findViewById(R.id.ll_sendReceiptSMSHolder);
        mLLEmailReceiptHolder = (LinearLayout) view.findViewById(R.id.ll_sendReceiptEmailHolder);

        // Only the label changes; the click still calls onRequestRefund.
        if (rollbackType == UICustomization.RollbackType.VOID) {
            mButtonRefund.setText("Void");
        }
        mButtonRefund.setOnClickListener(refundClickListener);

        mButtonSendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs and the keyboard is hidden only when KeyboardUtil.focusIfEmpty
                // returns false for the SMS field.
                if (!KeyboardUtil.focusIfEmpty(mEditTextSms)) {
                    KeyboardUtil.hideSoftKeyboard(getActivity());
                    mCallback.onReceiptSent(mSalesDetails, getSmsText(), getEmailText(), false);
                }
            }
        });

        mButtonSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!KeyboardUtil.focusIfEmpty(mEditTextEmail)) {
                    KeyboardUtil.hideSoftKeyboard(getActivity());
                    // Sends the same payload as the SMS button: both trimmed fields with isPrinter
                    // false. The host must decide which channel to use from the values.
                    mCallback.onReceiptSent(mSalesDetails, getSmsText(), getEmailText(), false);
                }
            }
        });
        mButtonResendReceipt.setOnClickListener(resendReceiptListener);

        // The watchers control the enabled state only after the text changes, so activation starts
        // off here.
        mButtonSendEmail.setActivated(false);
        mButtonSendSms.setActivated(false);

        mEditTextEmail.addTextChangedListener(emailTextWatcher);
        mEditTextSms.addTextChangedListener(smsTextWatcher);

        // Depends on onCreate having set at least the default customization; the send buttons
        // reuse the refund button background.
        mDescriptionAtBottom.setText(mTransactionDetailUICustomization.getDescription());
        mButtonRefund.setBackgroundResource(mTransactionDetailUICustomization.getRefundButtonBackground());
        mButtonResendReceipt.setBackgroundResource(mTransactionDetailUICustomization.getIssueReceiptBackground());
        mButtonSendEmail.setBackgroundResource(mTransactionDetailUICustomization.getRefundButtonBackground());
        mButtonSendSms.setBackgroundResource(mTransactionDetailUICustomization.getRefundButtonBackground());

        // The flag is only set to true here and never reset within this method.
        UserSetting printerAuth = UserSettingManager.getInstance().getPropertyValue(UserSettingManager.PROPERTY_AUTHORIZED_PRINTER_MODELS);
        if (printerAuth != null && printerAuth.isEnabled()) {
            hasAuthorizedPrinter = true;
        }
        return view;
    }

    @Override
    public boolean onAction(int id) {
        // Closes the bottom sheet before acting on any option. The method returns true for every
        // id, including unrecognized ones.
        BottomSheetHelper.dismissBottomSheet(getChildFragmentManager());
        // Email and SMS each show the shared holder and their own row, hide the other row, and
        // focus their field so the keyboard opens.
        if (id == R.id.receipt_email) {
            if (mLLSendReceiptHolder != null) {
                mLLSendReceiptHolder.setVisibility(View.VISIBLE);
                mLLSMSReceiptHolder.setVisibility(View.GONE);
                mLLEmailReceiptHolder.setVisibility(View.VISIBLE);
                mEditTextEmail.setFocusable(true);
                mEditTextEmail.requestFocus();
                KeyboardUtil.requestFocus(mEditTextEmail);
            }
        } else if (id == R.id.receipt_sms) {
            if (mLLSendReceiptHolder != null) {
                mLLSendReceiptHolder.setVisibility(View.VISIBLE);
                mLLSMSReceiptHolder.setVisibility(View.VISIBLE);
                mLLEmailReceiptHolder.setVisibility(View.GONE);
                mEditTextSms.setFocusable(true);
                mEditTextSms.requestFocus();
                KeyboardUtil.requestFocus(mEditTextSms);
            }
        } else if (id == R.id.receipt_print) {
            printReceipt();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the view is built, because initView checks it to relabel the refund button.
        rollbackType = MintegrateUI.getInstance().getUICustomization().getRollbackType();

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Load sales details for previous recorded transaction
            mSalesDetails = arguments.getParcelable(ARG_SALES_DETAILS);
            // Read with getArguments() again; it is the same bundle that the null check just
            // tested.
            isFromAppSwitch = getArguments().getBoolean("com.cyvenia.mintegrate.request_from_app_switch", false);
            isShowLogoutMenu = getArguments().getBoolean("com.cyvenia.mintegrate.show_logout_menu", false);
        }
        // Keeps any customization set through setUICustomization before this point and falls back
        // to a default only when none was given.
        if (mTransactionDetailUICustomization == null) {
            mTransactionDetailUICustomization = new TransactionDetailUICustomization();
        }

    }

    /**
     * Hides each row whose edit field is visible and clears its text, which makes the watchers
     * disable the matching send button. The outer send holder stays visible.
     */
    @Override
    public void onImeBack(EditTextView view, String text) {
        if (mEditTextEmail != null && mEditTextEmail.getVisibility() == View.VISIBLE) {
            mLLEmailReceiptHolder.setVisibility(View.GONE);
            mEditTextEmail.setText("");
        }
        if (mEditTextSms != null && mEditTextSms.getVisibility() == View.VISIBLE) {
            mLLSMSReceiptHolder.setVisibility(View.GONE);
            mEditTextSms.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        displaySalesDetails();
    }

    /**
     * Saves nothing extra; the details are read again from the arguments when the fragment is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Applies to the view only if called before initView reads it. If it is set before onCreate,
     * the default is not used.
     */
    @Override
    public void setUICustomization(TransactionDetailUICustomization transactionDetailUICustomization) {
        mTransactionDetailUICustomization = transactionDetailUICustomization;
    }

    /**
     * Uses empty contact strings with isPrinter set to true, so the host can tell printing apart
     * from the email and SMS sends.
     */
    private void printReceipt() {
        mCallback.onReceiptSent(mSalesDetails, "", "", true);
    }

    /**
     * Implemented by the host and reached through mCallback; every method receives the displayed
     * transaction.
     */
    public interface Callback2 {

        /**
         * isPrinter is true only from printReceipt. Email and SMS sends pass both trimmed field
         * values and false.
         */
        void onReceiptSent(GetTransactionDetailsResponse salesDetails, String phone, String recipientEmail, boolean isPrinter);

        /**
         * Called from the refund button for both refund and void labels.
         */
        void onRequestRefund(GetTransactionDetailsResponse salesDetails);

    }
}
