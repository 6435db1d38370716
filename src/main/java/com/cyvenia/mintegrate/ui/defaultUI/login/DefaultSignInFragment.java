/*
 * Sets the sign-in layout in onCreate. After the superclass builds the view, it shows the
 * powered-by text if the customization asks, shows the action bar with an up arrow, and sets the
 * title "Log In" through the parent fragment.
 */
package com.cyvenia.mintegrate.ui.defaultUI.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.fragments.SignInFragment;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

public class DefaultSignInFragment extends SignInFragment
{
    private TextView powerByText;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View root = super.initView(inflater, container, savedInstanceState);
        powerByText = (TextView) root.findViewById(R.id.textViewPowerBy);
        // The text is only ever made visible here, otherwise the layout's visibility stands;
        // getPowerByTextColor supplies a color resource id that is resolved through getResources.
        if (mSignInUICustomization.isShowPowerBy())
        {
            powerByText.setVisibility(View.VISIBLE);
            powerByText.setTextColor(getResources().getColor(mSignInUICustomization.getPowerByTextColor()));
        }
        // The parent fragment must implement ToolbarTitleListener, or the title cast below throws
        // ClassCastException.
        getActionBar().show();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        ((ToolbarTitleListener) getParentFragment()).setTitle("Log In");
        return root;
    }

    @Override
    protected void processLogin()
    {
        super.processLogin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.fragment_sign_in);

    }
}
