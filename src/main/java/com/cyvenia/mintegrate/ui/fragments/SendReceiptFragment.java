/*
 * Shows the outcome of a submitted payment and lets the user ask for a receipt by email, SMS or
 * print, or skip it. onCreate reads flags from the arguments. onViewCreated takes the parcelled
 * SubmitPaymentResponse and passes its status to setStatus, which fills the icon, headline and
 * decline message. The Issue Receipt button opens a bottom sheet whose choice comes back through
 * onAction, which swaps the button row for the email or SMS input area or requests printing.
 * Entered contacts are validated and handed to the ReceiptCallback; Done asks for confirmation
 * before reporting onReceiptDone.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenia.mintegrate.core.models.UserSetting;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.AcknowledgementUICustomization;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.utils.DialogCallBackListener;
import com.cyvenia.mintegrate.ui.utils.DialogUtil;
import com.cyvenia.mintegrate.ui.utils.KeyboardUtil;
import com.cyvenia.mintegrate.ui.utils.ReceiptValidator;
import com.cyvenia.mintegrate.ui.utils.StringUtil;
import com.cyvenia.mintegrate.ui.utils.UISharedPreferencesUtil;
import com.cyvenia.mintegrate.ui.utils.UserSettingManager;
import com.cyvenia.mintegrate.ui.widget.BottomSheetHelper;
import com.cyvenia.mintegrate.ui.widget.IssueReceiptDialog;
import com.cyvenia.mintegrate.ui.widget.OnActionListener;

public class SendReceiptFragment extends BaseFragment<SendReceiptFragment.ReceiptCallback>
        implements ICustomizable<AcknowledgementUICustomization>, OnActionListener {

    /**
     * Argument key for the parcelled SubmitPaymentResponse; onViewCreated reads it and uses the
     * result without checking for absence, so the fragment must be created with it.
     */
    public static final String SUBMIT_RESPONSE_KEY = "submit_response";

    /**
     * onReceiptSent carries the trimmed email and SMS values with isPrint false, or two empty
     * strings with isPrint true for a print request; onReceiptDone fires only after the user
     * confirms skipping the receipt.
     */
    public interface ReceiptCallback {
        public void onReceiptSent(String emailValue, String smsValue, boolean isPrint);

        public void onReceiptDone();
    }

    /**
     * Filled from the amount argument in onCreate; stays null when there are no arguments or no
     * amount.
     */
    protected String title_amount;

    private EditText editTextSms;

    private EditText editTextEmail;

    private TextView textViewDescriptionBottom;

    private TextView textViewTermsCondition;

    protected ImageView mImageViewStatus;

    protected TextView mTextViewStatus, mTextViewMessage;

    private Button buttonDone;

    /**
     * The button row and the input area are shown alternately: onAction hides the row and shows
     * the inputs with either the email or the SMS holder, and showSendReceiptButtons reverses
     * that.
     */
    private LinearLayout sendReceiptButtonHolder, sendReceiptsHolder, sendReceiptEmailHolder,
            sendReceiptSmsHolder;

    protected Button mButtonSendEmail, mButtonSendSms;

    private Button buttonIssueReceipt;

    protected SubmitPaymentResponse mSubmitPaymentResponse;

    protected SubmitPaymentResponse.Status mStatus;

    protected AcknowledgementUICustomization mAcknowledgementUICustomization;

    /**
     * Read from the arguments in onCreate and false when absent; isFromAppSwitch makes
     * onViewCreated prefill stored contacts.
     */
    protected boolean isFromAppSwitch = false, isRefund = false;

    protected boolean isFromEasyIntegration = false; // flag indicating request
                                                     // is from easy integration
                                                     // sdk
    private boolean isPrinterAuthorized = false;

    protected SubmitPaymentResponse getSubmitPaymentResponse() {
        return mSubmitPaymentResponse;
    }

    /**
     * Activates the email send button while the field holds any text and deactivates it once
     * emptied; typing "a" activates it, and deleting back to an empty field deactivates it. Only
     * the activated state changes, so the click listener still runs its own empty check.
     */
    private TextWatcher emailWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!mButtonSendEmail.isActivated()) {
                mButtonSendEmail.setActivated(true);
            }

            if (editTextEmail.getText().toString().length() == 0) {
                mButtonSendEmail.setActivated(false);
            }
        }
    };

    /**
     * Same rule as emailWatcher, for the SMS field and its send button.
     */
    private TextWatcher smsWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!mButtonSendSms.isActivated()) {
                mButtonSendSms.setActivated(true);
            }

            if (editTextSms.getText().toString().length() == 0) {
                mButtonSendSms.setActivated(false);
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutId comes from the base class; the casts and calls below expect this layout to
        // contain every id looked up here.
        View v = inflater.inflate(layoutId, container, false);

        mButtonSendEmail = (Button) v.findViewById(R.id.buttonSendEmail);
        mButtonSendSms = (Button) v.findViewById(R.id.buttonSendSms);
        buttonDone = (Button) v.findViewById(R.id.buttonDone);
        buttonIssueReceipt = (Button) v.findViewById(R.id.buttonIssueReceipt);

        sendReceiptButtonHolder = (LinearLayout) v.findViewById(R.id.ll_sendReceiptButtonHolder);
        sendReceiptsHolder = (LinearLayout) v.findViewById(R.id.ll_sendReceiptsHolder);
        sendReceiptEmailHolder = (LinearLayout) v.findViewById(R.id.ll_sendReceiptEmailHolder);
        sendReceiptSmsHolder = (LinearLayout) v.findViewById(R.id.ll_sendReceiptSmsHolder);

        editTextSms = (EditText) v.findViewById(R.id.editTextSms);
        editTextEmail = (EditText) v.findViewById(R.id.editTextEmail);

        mImageViewStatus = (ImageView) v.findViewById(R.id.imageViewStatus);
        mTextViewStatus = (TextView) v.findViewById(R.id.txt_transaction_status);
        mTextViewMessage = (TextView) v.findViewById(R.id.txt_transaction_message);

        textViewDescriptionBottom = (TextView) v
                .findViewById(R.id.txt_send_receipt_description_bottom);
        textViewTermsCondition = (TextView) v.findViewById(R.id.textViewTermsCondition);

        // mAcknowledgementUICustomization must already be set through setUICustomization, since
        // every styling call below dereferences it.
        v.setBackgroundColor(getResources().getColor(mAcknowledgementUICustomization.getViewBackground()));

        textViewDescriptionBottom.setText(mAcknowledgementUICustomization.getDescription());
        mButtonSendEmail.setBackgroundResource(mAcknowledgementUICustomization.getSendButtonBackground());
        mButtonSendSms.setBackgroundResource(mAcknowledgementUICustomization.getSendButtonBackground());
        buttonDone.setBackgroundResource(mAcknowledgementUICustomization.getDoneButtonBackground());
        // Done and Issue Receipt start activated, unlike the send buttons, which onViewCreated
        // deactivates until text is entered.
        buttonDone.setActivated(true);
        buttonIssueReceipt.setBackgroundResource(mAcknowledgementUICustomization
                .getDoneButtonBackground());
        buttonIssueReceipt.setActivated(true);

        // Printing counts as authorized only when the authorized-printer-models setting exists and
        // is enabled; the flag is later passed to IssueReceiptDialog.
        final UserSetting userSetting = UserSettingManager.getInstance().getPropertyValue(
                UserSettingManager.PROPERTY_AUTHORIZED_PRINTER_MODELS);
        if (userSetting != null && userSetting.isEnabled()) {
            isPrinterAuthorized = true;
        }
        return v;
    }

    /**
     * Both send buttons pass both trimmed fields here, so the validator checks the SMS number and
     * the email together whichever button was pressed; subclasses may override the rule.
     */
    protected boolean validate(String smsNum, String email) {
        return ReceiptValidator.validateReceiptContact(getActivity(), smsNum, email);
    }

    /**
     * Maps the status onto icon, headline and message; any status other than approved, cancelled
     * or declined leaves the views as inflated. It needs the views from initView and, for
     * DECLINED, an assigned mSubmitPaymentResponse, which onViewCreated sets before calling this.
     */
    public void setStatus(SubmitPaymentResponse.Status status) {
        mStatus = status;

        switch (mStatus) {
            case APPROVED:
                mImageViewStatus.setImageResource(R.drawable.send_receipt_ico_with_green_tick);
                mTextViewStatus.setText(getResources().getString(R.string.transaction_approved));
                mTextViewMessage.setVisibility(View.GONE);
                break;
            case CANCELLED:
                mImageViewStatus.setImageResource(R.drawable.send_receipt_ico_with_orange_cross);
                mTextViewStatus.setText(getResources().getString(R.string.transaction_cancelled));
                mTextViewMessage.setVisibility(View.GONE);
                break;
            case DECLINED:
                mImageViewStatus.setImageResource(R.drawable.send_receipt_ico_with_orange_cross);
                mTextViewStatus.setText(getResources().getString(R.string.transaction_declined));
                mTextViewMessage.setVisibility(View.VISIBLE);
                mTextViewMessage.setText(mSubmitPaymentResponse.getDeclineReason());
                break;
            default:
                break;
        }
    }

    /**
     * Handles the item picked in the issue-receipt sheet. The sheet is dismissed first for every
     * id, and unknown ids then return false. Email and SMS switch to the matching input area.
     * Print hides the keyboard and reports a print request with empty contacts.
     */
    @Override
    public boolean onAction(int itemId) {
        BottomSheetHelper.dismissBottomSheet(getChildFragmentManager());
        if (itemId == R.id.receipt_email) {
            // Does nothing if the holders have not been bound by initView yet.
            if (sendReceiptsHolder != null) {
                sendReceiptButtonHolder.setVisibility(View.GONE);
                sendReceiptsHolder.setVisibility(View.VISIBLE);
                sendReceiptSmsHolder.setVisibility(View.GONE);
                sendReceiptEmailHolder.setVisibility(View.VISIBLE);
            }
        } else if (itemId == R.id.receipt_sms) {
            if (sendReceiptsHolder != null) {
                sendReceiptButtonHolder.setVisibility(View.GONE);
                sendReceiptsHolder.setVisibility(View.VISIBLE);
                sendReceiptSmsHolder.setVisibility(View.VISIBLE);
                sendReceiptEmailHolder.setVisibility(View.GONE);
            }
        } else if (itemId == R.id.receipt_print) {
            KeyboardUtil.hideSoftKeyboard(getActivity());
            if (mCallback != null) {
                mCallback.onReceiptSent("", "", true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * This fragment is set as the listener, so the sheet's choice arrives in onAction.
     */
    private void showIssueReceiptDialog() {
        IssueReceiptDialog d = IssueReceiptDialog
                .newInstance(isPrinterAuthorized);
        d.setListener(SendReceiptFragment.this);
        BottomSheetHelper.showBottomSheet(getChildFragmentManager(), d);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every flag stays false and title_amount stays null.
        if (getArguments() != null) {
            isFromAppSwitch = getArguments().getBoolean(
                    "com.cyvenia.mintegrate.request_from_app_switch", false);
            isFromEasyIntegration = getArguments().getBoolean(
                    "com.cyvenia.mintegrate.request_from_easy_integration", false);
            isRefund = getArguments().getBoolean("isRefund", false);
            title_amount = getArguments().getString("amount");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only an explicit landscape request is switched to portrait; other requested orientations
        // are left as they are.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must come before setStatus, which reads the decline reason from this response.
        mSubmitPaymentResponse = getArguments().getParcelable(SUBMIT_RESPONSE_KEY);

        setStatus(mSubmitPaymentResponse.getTransactionStatus());

        // Send buttons start inactive. The watchers registered next activate them as text appears,
        // including the prefilled text set below, since setText also fires onTextChanged.
        mButtonSendEmail.setActivated(false);
        mButtonSendSms.setActivated(false);

        editTextEmail.addTextChangedListener(emailWatcher);
        editTextSms.addTextChangedListener(smsWatcher);

        // Stored contacts are keyed by the hosting activity's simple class name, so only values
        // saved under that same class name are prefilled; empty or null values are skipped.
        if (this.isFromAppSwitch) {
            final String defaultEmail = UISharedPreferencesUtil.getReceiptEmail(getActivity(),
                    getActivity().getClass().getSimpleName());
            final String defaultPhoneNumber = UISharedPreferencesUtil.getReceiptPhoneNumber(
                    getActivity(), getActivity().getClass().getSimpleName());
            if (!StringUtil.isEmptyOrNull(defaultEmail)) {
                editTextEmail.setText(defaultEmail);
            }
            if (!StringUtil.isEmptyOrNull(defaultPhoneNumber)) {
                editTextSms.setText(defaultPhoneNumber);
            }
        }

        mButtonSendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and sending happen only when focusIfEmpty returns false for the SMS
                // field; the email field may be empty here.
                if (!KeyboardUtil.focusIfEmpty(editTextSms)) {
                    if (validate(editTextSms.getText().toString().trim(), editTextEmail
                            .getText().toString().trim()))
                    {
                        KeyboardUtil.hideSoftKeyboard(getActivity());
                        // mCallback is used without a null check, so a callback must be attached
                        // before the user can press send.
                        mCallback.onReceiptSent(editTextEmail.getText().toString().trim(),
                                editTextSms.getText().toString().trim(), false);
                    }
                }
            }
        });

        mButtonSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the SMS button, but gated on the email field.
                if (!KeyboardUtil.focusIfEmpty(editTextEmail)) {
                    if (validate(editTextSms.getText().toString().trim(), editTextEmail
                            .getText().toString().trim()))
                    {
                        KeyboardUtil.hideSoftKeyboard(getActivity());
                        mCallback.onReceiptSent(editTextEmail.getText().toString().trim(),
                                editTextSms.getText().toString().trim(), false);
                    }
                }
            }
        });

        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideSoftKeyboard(getActivity());
                // Asks for confirmation; only the yes action reports onReceiptDone, and the cancel
                // action does nothing, leaving the screen as it is.
                DialogUtil.showYESNODialog(getActivity(), getString(R.string.app_name),
                        getString(R.string.dont_send_receipt_receipt),
                        getString(R.string.alert_btn_yes),
                        getString(R.string.alert_btn_cancel),
                        new DialogCallBackListener() {
                            @Override
                            public void run() {
                                mCallback.onReceiptDone();
                            }
                        }, new DialogCallBackListener() {
                            @Override
                            public void run() {
                            }
                        }, false);
            }
        });

        buttonIssueReceipt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showIssueReceiptDialog();
            }
        });
    }

    @Override
    public void setUICustomization(AcknowledgementUICustomization acknowledgementUICustomization) {
        mAcknowledgementUICustomization = acknowledgementUICustomization;
    }

    /**
     * Returns from the input area to the button row. It does nothing before initView has bound the
     * views, or when the row is already visible.
     */
    public void showSendReceiptButtons() {
        if (sendReceiptButtonHolder != null) {
            if ((sendReceiptButtonHolder.getVisibility() == View.INVISIBLE || sendReceiptButtonHolder
                    .getVisibility() == View.GONE))
            {
                sendReceiptButtonHolder.setVisibility(View.VISIBLE);
                sendReceiptsHolder.setVisibility(View.GONE);
            }
        }
    }
}
