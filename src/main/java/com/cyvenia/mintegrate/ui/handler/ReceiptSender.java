/*
 * Sends a transaction receipt by SMS and/or email through the SDK and reports the result to the
 * Callback given at construction. sendReceipt passes straight to submitReceipt, which builds a
 * SendReceiptRequest with the stored auth token and returns true whether or not the SDK throws.
 * The private validators check phone and email input and show an OK dialog on the host activity
 * when a field fails. formatPhoneNumber rewrites a local number into a plus-prefixed international
 * form, using a country code read from resources.
 */
package com.cyvenia.mintegrate.ui.handler;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Patterns;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.requests.SendReceiptRequest;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.utils.DialogUtil;

public class ReceiptSender {

    private Activity activity;
    private String authToken;

    private OnReceiptSentListener listener;
    private Callback callback;

    public interface OnReceiptSentListener {
        void onSentSmsOrEmail(boolean sent);
    }

    public ReceiptSender(Activity hostActivity,
            OnReceiptSentListener listener,
            String authToken, Callback callback) {

        this.listener = listener;
        this.activity = hostActivity;
        this.authToken = authToken;
        this.callback = callback;
    }

    /**
     * Builds the same request as submitReceipt but takes the token as an argument; it does no
     * validation, so null or empty destinations pass through as given.
     */
    public static SendReceiptRequest buildSendReceiptRequest(
            String authToken, String transactionRequestId, String destEmail,
            String destPhoneNumber) {

        SendReceiptRequest request = new SendReceiptRequest();
        request.setAuthToken(authToken);
        request.setTransactionRequestId(transactionRequestId);
        request.setEmail(destEmail);
        request.setSMS(destPhoneNumber);

        return request;
    }

    private void applyAuthToken(RequestBase request) {
        request.setAuthToken(authToken);
    }

    /**
     * When both fields are blank, it falls through to validateEmailField, which fails and shows
     * the email dialog, so at least one contact is required. Otherwise each filled field is
     * checked, phone first, and email is skipped once the phone fails, so at most one dialog
     * appears. For example, an SMS of "" with a valid email checks only the email.
     */
    private boolean validateContacts(String smsNumber, String email) {
        boolean isSMSIgnored, isEmailIgnored;

        isSMSIgnored = (smsNumber == null || smsNumber.length() == 0);
        isEmailIgnored = (email == null || email.length() == 0);

        boolean isValid;

        if (!isSMSIgnored || !isEmailIgnored) {
            isValid = true;

            if (!isSMSIgnored) {
                isValid = validatePhoneField(smsNumber);
            }

            if (isValid && !isEmailIgnored) {
                isValid = validateEmailField(email);
            }

        } else {
            isValid = validateEmailField(email);
        }

        return isValid;
    }

    /**
     * An empty or null email is invalid here and raises the dialog; the format check is delegated
     * to isValidEmail.
     */
    private boolean validateEmailField(String email) {
        boolean hasEmail;

        hasEmail = (email != null && email.length() > 0);

        boolean isValid;

        if (hasEmail) {
            isValid = isValidEmail(email);
        } else {
            isValid = hasEmail;
        }

        if (!isValid) {
            String error = activity.getResources().getString(
                    R.string.send_receipt_invalid_field_title);
            String msg = activity.getResources().getString(
                    R.string.send_receipt_invalid_email_message);

            DialogUtil.showOKDialog(activity, error, msg, "OK", null, false);
        }

        return isValid;
    }

    /**
     * The outcome arrives through callback; the true returned here only means the request was
     * handed off, and a MintegrateException is just printed.
     */
    private boolean submitReceipt(String transactionRequestId, String destPhoneNumber,
            String destEmail) {
        
        SendReceiptRequest request = new SendReceiptRequest();
        applyAuthToken(request);

        request.setTransactionRequestId(transactionRequestId);
        request.setEmail(destEmail);
        request.setSMS(destPhoneNumber);

        try {
            Session session = Mintegrate.sendReceipt(request, callback, activity);
            // A null session means nothing to advance, so next() is skipped.
            if (session != null) {
                session.next();
            }
        } catch (MintegrateException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Spaces are removed before measuring, so "012 345" counts as six characters. The length must
     * lie between phone_min_digits and phone_max_digits inclusive. Then the whole string must
     * match the phone_no_startswith resource followed by one or more digits. Any failure,
     * including a blank number, shows the SMS error dialog.
     */
    private boolean validatePhoneField(String smsNumber) {
        boolean isValid = true;

        if (smsNumber != null) {
            // Only plain spaces are removed; tabs, dashes or brackets stay and make the digit
            // pattern fail.
            smsNumber = smsNumber.replace(" ", "");
        }

        boolean hasPhone;
        hasPhone = (smsNumber != null && smsNumber.length() > 0);

        // true if we passed the basic min and max digits
        if (hasPhone) {
            if (smsNumber.length() >= activity.getResources().getInteger(
                    R.integer.phone_min_digits)
                    && smsNumber.length() <= activity.getResources()
                            .getInteger(R.integer.phone_max_digits)) {
                hasPhone = true;
            } else {
                hasPhone = false;
            }
        }
        // The resource prefix is joined into the regex as-is, so any regex characters in it act as
        // pattern syntax, not literal text.
        String phoneNumberRegex = activity.getResources().getString(
                R.string.phone_no_startswith)
                + "[0-9]+";

        if (hasPhone) {
            isValid = smsNumber.matches(phoneNumberRegex);
        } else {
            isValid = hasPhone;
        }

        if (!isValid) {
            String error = activity.getResources().getString(
                    R.string.send_receipt_invalid_field_title);
            String msg = activity.getResources().getString(
                    R.string.send_receipt_invalid_sms_for_message);

            DialogUtil.showOKDialog(activity, error, msg, "OK", null, false);
        }

        return isValid;
    }

    /**
     * Trims, drops one leading zero, prepends the country code unless the number already starts
     * with it, then adds "+". With a code of 12, " 0345 " becomes "345", then "12345", and finally
     * "+12345". A null argument throws NullPointerException, and a blank one returns "".
     */
    public String formatPhoneNumber(String smsNumber) {
        smsNumber = smsNumber.trim();

        if (smsNumber.length() == 0) {
            return smsNumber;
        } else {
            // Strip leading zero
            if (smsNumber.startsWith("0")) {
                smsNumber = smsNumber.substring(1);
            }

            String internationalCountryCode = ""
                    + activity.getResources().getInteger(
                            R.integer.international_country_code);
            // The check is textual: with a code of 12, "0123" becomes "123", which already starts
            // with "12", so it ends as "+123" with no code added.
            if (!smsNumber.startsWith(internationalCountryCode)) {
                smsNumber = internationalCountryCode + smsNumber;
            }
            smsNumber = "+" + smsNumber;

            return smsNumber;
        }
    }

    public boolean sendReceipt(String transactionRequestId, String destPhoneNumber,
            String destEmail) {
        
        return submitReceipt(transactionRequestId, destPhoneNumber, destEmail);
    }

    private boolean isValidEmail(String email) {
        // Null or empty fails before the platform's EMAIL_ADDRESS pattern is tried, and the
        // pattern must match the entire string.
        return TextUtils.isEmpty(email) ? false : Patterns.EMAIL_ADDRESS
                .matcher(email).matches();
    }
}
