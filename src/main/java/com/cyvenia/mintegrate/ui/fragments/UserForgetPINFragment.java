/*
 * Asks for an email address on the forgot-PIN screen and, when the send button is tapped, hands
 * the trimmed text to the host through UserForgetPINCallback. If no customization has been set
 * earlier, onCreate creates a default LoginBaseUICustomization. initView then reads its button
 * background. Empty input is flagged on the field instead of calling back.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.LoginBaseUICustomization;

public class UserForgetPINFragment extends BaseFragment<UserForgetPINFragment.UserForgetPINCallback>
        implements ICustomizable<LoginBaseUICustomization> {
    public interface UserForgetPINCallback {
        void onSendEmail(String email);
    }

    private Button sendButton;
    private EditText emailInput;
    private LoginBaseUICustomization uiCustomization;

    private boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);

        sendButton = (Button) view.findViewById(R.id.btn_forget_pin_send);
        emailInput = (EditText) view.findViewById(R.id.edit_forget_pin_email);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

        sendButton.setBackgroundResource(uiCustomization.getButtonBackground());

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps a customization supplied through setUICustomization before onCreate; otherwise
        // initView uses this default.
        if (uiCustomization == null) {
            uiCustomization = new LoginBaseUICustomization();
        }
    }

    protected void sendEmail() {
        // Because of the trim, input made only of spaces counts as empty.
        String email = emailInput.getText().toString().trim();
        if (email.isEmpty()) {
            emailInput.setError(getString(R.string.txt_user_id_error));
        } else if (mCallback != null) {
            mCallback.onSendEmail(email);
        }
    }

    @Override
    public void setUICustomization(LoginBaseUICustomization LoginBaseUICustomization) {
        this.uiCustomization = LoginBaseUICustomization;
    }
}
