/*
 * Builds the splash screen on top of the superclass view. It underlines the sign-up link and
 * routes its clicks to this fragment, then hides that link or shows the powered-by text as the
 * customization says. It also hides the action bar and blanks the parent's toolbar title. onCreate
 * sets the splash layout before the view is built.
 */
package com.cyvenia.mintegrate.ui.defaultUI.login;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.fragments.SplashFragment;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

public class DefaultSplashFragment extends SplashFragment
{

    private TextView signUpLink;
    private TextView powerByText;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = super.initView(inflater, container, savedInstanceState);
        signUpLink = (TextView) rootView.findViewById(R.id.textViewSignUp);
        // OR-ing in the underline flag keeps any paint flags the view already has.
        signUpLink.setPaintFlags(signUpLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signUpLink.setOnClickListener(this);

        powerByText = (TextView) rootView.findViewById(R.id.textViewPowerBy);
        // The sign-up link is removed whenever isShowSignInLink returns false; otherwise it keeps
        // the layout's visibility.
        if (!uiCustomization.isShowSignInLink())
        {
            signUpLink.setVisibility(View.GONE);
        }

        if (uiCustomization.isShowPowerBy())
        {
            powerByText.setVisibility(View.VISIBLE);
            powerByText.setTextColor(getResources().getColor(uiCustomization.getPowerByTextColor()));
        }
        getActionBar().hide();
        ((ToolbarTitleListener) getParentFragment()).setTitle("");
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.fragment_splash);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getActionBar().setDisplayShowTitleEnabled(false);

    }

}
