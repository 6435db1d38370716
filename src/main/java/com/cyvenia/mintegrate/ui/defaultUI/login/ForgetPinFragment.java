/*
 * Sets the forget-PIN layout in onCreate, and sets up the up arrow and the "Forgot PIN" title
 * before delegating view creation to the superclass.
 */
package com.cyvenia.mintegrate.ui.defaultUI.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.fragments.UserForgetPINFragment;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

/**
 * Default {@link com.cyvenia.mintegrate.ui.fragments.UserForgetPINFragment} that sets up the toolbar
 * and layout for the forget pin process.
 */
public class ForgetPinFragment extends UserForgetPINFragment {

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // These toolbar changes happen before the superclass builds the view; the cast requires
        // the parent fragment to implement ToolbarTitleListener.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ((ToolbarTitleListener) getParentFragment()).setTitle("Forgot PIN");
        return super.initView(inflater, container, savedInstanceState);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.fragment_forget_pin);
    }
}
