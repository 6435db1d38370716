/*
 * Hosts the app-switch login flow. onCreate reads a user id and a show-sign-in flag from the
 * arguments. Once the activity exists, the flag can swap the injected sign-in screen into the
 * login container, passing the id on under the same "appswitch_muid" key that screen reads.
 * Toolbar items send back navigation to the host activity and a change-user request to the sign-in
 * screen. Injection in onCreate fills the sign-in fragment before showSignInFragment can use it.
 */
package com.cyvenia.mintegrate.ui.defaultUI.appSwitch;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.cyvenia.mintegrate.ui.MintegrateUI;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.fragments.FragmentFactory;
import com.cyvenia.mintegrate.ui.fragments.LoginFragment;
import com.cyvenia.mintegrate.ui.fragments.SignInFragment;
import com.cyvenia.mintegrate.ui.utils.Navigator;

import javax.inject.Inject;
import javax.inject.Named;

public class AppSwitchLoginFragment extends LoginFragment {
    @Inject
    @Named("appswitch")
    SignInFragment mSignInFragment;

    private String muid;
    /**
     * Set only from the arguments; when true, onActivityCreated opens the sign-in screen right
     * away.
     */
    private boolean isShowSignInFragment = false;

    @Override public boolean isSessionOpened() {
        return super.isSessionOpened();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isShowSignInFragment) {
            showSignInFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fills mSignInFragment before super.onCreate, so the field is already set when later
        // lifecycle steps or menu actions read it.
        MintegrateUI.getInstance().getInjector().inject(this);
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            muid = bundle.getString("appswitch_muid", "");
            isShowSignInFragment = bundle.getBoolean("showSignIn", false);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            FragmentActivity activityRef = getActivity();
            // If the activity does not implement the listener, the home press falls through to the
            // superclass handler.
            if (activityRef instanceof AppSwitchLoginListener) {
                AppSwitchLoginListener listener = (AppSwitchLoginListener) activityRef;
                listener.onLoginBackPressed();
                return true;
            }
        } else if (itemId == R.id.toolbar_menu_change_user) {
            // With a sign-in fragment, change user empties and refocuses its user name; the cast
            // assumes the injected fragment is an AppSwitchSigninFragment.
            if (mSignInFragment != null) {
                ((AppSwitchSigninFragment)mSignInFragment).requestFocus();
            } else {
                getActivity().onBackPressed();
            }
            return true;
        } else if (itemId == R.id.toolbar_menu_logout) {
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showSignInFragment() {
        setLoginState(LoginStates.SignIn);
        Bundle bundle = new Bundle();
        bundle.putString("appswitch_muid",muid);
        mSignInFragment.setArguments(bundle);
        FragmentFactory.setFragmentWithCustomization(mSignInFragment, mLoginViewCustomization.getSignInUICustomization());
        Navigator.replaceFragment(getChildFragmentManager(), mSignInFragment, R.id.login_container, false, Navigator.AnimationType.Default);
    }

    public interface AppSwitchLoginListener {
        void onLoginBackPressed();
    }
}
