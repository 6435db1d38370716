/*
 * Collects an activation code and passes it to the host through UserActivationCallback, allowing
 * at most three failed verifications. The host reports each failure through VerificationFailed,
 * which raises a static retry counter shared by all instances. onCreateView resets that counter to
 * 1 whenever the view is built. Once it passes MAX_ATTEMPTS, both a failure report and a later
 * submission call onExceedsMaxRetry instead of sending the code.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.LoginBaseUICustomization;
import com.cyvenia.mintegrate.ui.utils.DialogUtil;

/**
 * Screen for entering the user activation code
 */
public class UserActivationFragment extends BaseFragment<UserActivationFragment.UserActivationCallback>
        implements ICustomizable<LoginBaseUICustomization> {
    private LoginBaseUICustomization uiCustomization;

    /**
     * Callback receiving the results of user activation
     */
    public interface UserActivationCallback {
        void onProceedUserActivation(String activationCode);

        void onExceedsMaxRetry();
    }

    private static final int MAX_ATTEMPTS = 3;
    /**
     * Static, so the count carries across instances until onCreateView resets it. Starting at 1,
     * the third failure brings it to 4, which exceeds MAX_ATTEMPTS.
     */
    private static int retryCount = 1;

    private Button continueButton;
    private EditText activationCodeInput;

    /**
     * Supplies a default customization so onCreateView and onResume have one when the host sets
     * none.
     */
    public UserActivationFragment() {
        if (uiCustomization == null) {
            uiCustomization = new LoginBaseUICustomization();
        }
    }

    public static UserActivationFragment newInstance(final Bundle content) {
        UserActivationFragment fragment = new UserActivationFragment();
        fragment.setArguments(content);
        return fragment;
    }

    public void VerificationFailed() {
        retryCount++;
        if (retryCount > MAX_ATTEMPTS) {
            mCallback.onExceedsMaxRetry();
        }
    }

    protected void submitActivationCode() {
        String activationCode = activationCodeInput.getText().toString();

        // An empty code is rejected with a dialog and does not count as an attempt.
        if (activationCode == null || activationCode.length() == 0) {
            DialogUtil.showOKDialog(getActivity(), getString(R.string.app_name),
                    "Activation code can not be empty",
                    getString(R.string.alert_btn_ok), null, false);
        } else if (retryCount > MAX_ATTEMPTS) {
            // A submission after the limit is turned into the exceeded callback without passing
            // the code on.
            mCallback.onExceedsMaxRetry();
        } else {
            mCallback.onProceedUserActivation(activationCode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        retryCount = 1;
        View view = inflater.inflate(R.layout.fragment_user_activation, container, false);
        continueButton = (Button) view.findViewById(R.id.btn_user_activation_continue);
        activationCodeInput = (EditText) view.findViewById(R.id.edit_activation_code);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitActivationCode();
            }
        });

        continueButton.setBackgroundResource(uiCustomization.getButtonBackground());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar colour is applied again from the customization on every resume.
        getActionBar().setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(uiCustomization.getActionBarUICustomization().getActionBarBackgroundColor())));
    }

    @Override
    public void setUICustomization(LoginBaseUICustomization LoginBaseUICustomization) {
        this.uiCustomization = LoginBaseUICustomization;
    }
}
