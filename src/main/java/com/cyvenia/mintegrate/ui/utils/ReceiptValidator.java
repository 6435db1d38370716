/*
 * Checks receipt contact details, meaning an email address, a phone number or both, and returns
 * whether they pass. On failure it also shows an OK dialog whose title and message come from
 * string resources. validateReceiptContact decides which checks run. validateEmail relies on
 * isValidEmail and the platform email pattern, and validatePhoneNumber takes its length bounds and
 * required prefix from app resources. formatPhoneNumber separately turns a local number into
 * international form.
 */
package com.cyvenia.mintegrate.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.cyvenia.mintegrate.ui.R;

/**
 * Utility to validate receipt (phone & email) related fields
 */
public class ReceiptValidator {
    public static boolean validateEmail(Context context, String email) {
        boolean isValid = false;

        boolean hasEmail = (email != null && email.length() > 0);
        if (hasEmail) {
            isValid = isValidEmail(email.trim());
        }

        if (!isValid) {
            DialogUtil.showOKDialog(context, context.getResources().getString(R.string.send_receipt_invalid_field_title), context.getResources().getString(R.string.send_receipt_invalid_email_message),
                    "OK", null, false);
        }

        return isValid;
    }

    /**
     * When both fields are empty, email validation runs on the empty value, so it fails and shows
     * the email dialog. Otherwise the phone number is checked first, and the email is checked only
     * if the phone passed, so at most one dialog appears per call.
     */
    public static boolean validateReceiptContact(Context context, String phoneNumber, String email) {
        boolean isValid = true;
        boolean emptyPhone = (phoneNumber == null || phoneNumber.length() == 0);
        boolean emptyEmail = (email == null || email.length() == 0);
        if (emptyPhone && emptyEmail) {
            isValid = ReceiptValidator.validateEmail(context, email);
        } else {
            if (!emptyPhone) {
                isValid = ReceiptValidator.validatePhoneNumber(context, phoneNumber);
            }

            if (isValid) {
                if (!emptyEmail) {
                    isValid = ReceiptValidator.validateEmail(context, email);
                }
            }
        }

        return isValid;
    }

    /**
     * TextUtils.isEmpty rejects null and "" before the pattern runs, and matches() requires the
     * whole string to fit the email pattern.
     */
    public static boolean isValidEmail(String target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean validatePhoneNumber(Context context, String phoneNumber) {
        boolean isValid = true;
        // Spaces are stripped before measuring, so "0412 345 678" counts as 10 characters against
        // the resource limits.
        phoneNumber = phoneNumber != null ? phoneNumber.replace(" ", "") : phoneNumber;

        boolean hasPhoneNumber = (phoneNumber != null && phoneNumber.length() > 0);
        if (hasPhoneNumber) {
            phoneNumber = phoneNumber.trim();

            hasPhoneNumber = (phoneNumber.length() >= context.getResources().getInteger(R.integer.phone_min_digits) &&
                    phoneNumber.length() <= context.getResources().getInteger(R.integer.phone_max_digits));
        }

        // The prefix resource is spliced into the regex as-is, followed by one or more digits.
        // matches() must cover the whole string, so any '+' or letter after the prefix fails.
        String phonenoRegularExpression = context.getResources().getString(R.string.phone_no_startswith) + "[0-9]+";
        isValid = !hasPhoneNumber ? false : phoneNumber.matches(phonenoRegularExpression);
        if (!isValid) {
            DialogUtil.showOKDialog(context, context.getResources().getString(R.string.send_receipt_invalid_field_title), context.getResources().getString(R.string.send_receipt_invalid_sms_for_message),
                    "OK", null, false);
        }
        return isValid;
    }

    /**
     * Strips one leading zero, adds the country code if it is not already there, then prefixes
     * '+'. For example, with a code of 61, "0412345678" becomes "412345678", then "61412345678",
     * then "+61412345678". An empty input is returned as "", and a null input throws at trim().
     */
    public String formatPhoneNumber(Context context, String phoneNumber) {
        phoneNumber = phoneNumber.trim();
        if (phoneNumber.length() != 0) {
            if (phoneNumber.startsWith("0")) {
                phoneNumber = phoneNumber.substring(1);
            }

            String countryCode = String.valueOf(context.getResources().getInteger(R.integer.international_country_code));
            if (!phoneNumber.startsWith(countryCode)) {
                phoneNumber = countryCode + phoneNumber;
            }

            phoneNumber = "+" + phoneNumber;
        }

        return phoneNumber;
    }
}
