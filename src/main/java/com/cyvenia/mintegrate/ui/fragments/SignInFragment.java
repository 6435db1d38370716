/*
 * Collects a company id and a user id for sign-in and hands them to the SignInEventListener. The
 * SignInUICustomization styles the login button and title in initView, and onCreate supplies a
 * default one when setUICustomization has not been called. The company id field is prefilled from
 * a stored user name keyed by this class's simple name, and each accepted login saves it there
 * again.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.SignInUICustomization;
import com.cyvenia.mintegrate.ui.utils.StringUtil;
import com.cyvenia.mintegrate.ui.utils.UISharedPreferencesUtil;

public class SignInFragment extends BaseFragment<SignInFragment.SignInEventListener> implements
        ICustomizable<SignInUICustomization> {

    public interface SignInEventListener {
        public void onLogin(String companyId, String userId);

        public void onForgotPin();
    }

    protected SignInUICustomization mSignInUICustomization;

    protected Button btn_login;

    private EditText editUserId, editCompanyId;

    private TextView titleText;

    private TextView forgetPinText;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // inflate and customize your own design here
        View v = inflater.inflate(layoutId, container, false);

        btn_login = (Button) v.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(loginClickListener);

        editCompanyId = (EditText) v.findViewById(R.id.edit_login_company_id);
        editUserId = (EditText) v.findViewById(R.id.edit_login_user_id);

        forgetPinText = (TextView) v.findViewById(R.id.txt_forget_pin);

        btn_login.setBackgroundResource(mSignInUICustomization.getButtonBackground());

        titleText = (TextView) v.findViewById(R.id.txt_sign_in_title);
        titleText.setText(mSignInUICustomization.getTitle());

        String name = UISharedPreferencesUtil.getCachedUserName(getActivity(), SignInFragment.class
                .getSimpleName());
        editCompanyId.setText(name);

        forgetPinText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallback.onForgotPin();
            }
        });

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A customization set before onCreate is kept; otherwise a default is created here so
        // initView has one to read.
        if (mSignInUICustomization == null) {
            mSignInUICustomization = new SignInUICustomization();
        }
    }

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            processLogin();
        }
    };

    /**
     * Does nothing, not even the error toast, when no callback is attached. The company id is
     * trimmed before it is checked and saved, while the user id is checked and passed as typed.
     */
    protected void processLogin() {
        if (mCallback != null) {
            String company_id = editCompanyId.getText().toString().trim();
            String user_id = editUserId.getText().toString();

            if (StringUtil.isEmptyOrNull(company_id) || StringUtil.isEmptyOrNull(user_id)) {
                Toast.makeText(getActivity(), getString(R.string.txt_user_login_error),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Saved before onLogin is called, so the company id is prefilled next time
                // whatever the login outcome.
                UISharedPreferencesUtil.saveUserName(company_id, getActivity(), SignInFragment.class
                        .getSimpleName());
                mCallback.onLogin(company_id, user_id);
            }
        }
    }

    @Override
    public void setUICustomization(SignInUICustomization signInUICustomization) {
        mSignInUICustomization = signInUICustomization;
    }

}
