package com.cyvenia.mintegrate.ui.fragments;

import android.os.Bundle;

/**
 * Extended {@link LoginFragment} class in order to start {@link SignInFragment} when this fragment is created and
 * not show {@link SplashFragment}.
 */

public class EasyLoginFragment extends LoginFragment {

    /**
     * The splash step is skipped: the override below is empty, so the base class's call does
     * nothing and sign-in is shown straight away.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showSignInFragment();
    }

    @Override
    protected void showSplashFragment(){}

}
