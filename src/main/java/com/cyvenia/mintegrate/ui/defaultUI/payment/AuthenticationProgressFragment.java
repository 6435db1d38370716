/*
 * Toolbar and progress setup for an AuthenticationFragment screen. initView takes the progress
 * view's background from mVerificationUICustomization and turns off the home-up arrow. onResume
 * sets the title to title_amount, in red when mIsRefund is set. The options menu is emptied, so
 * this screen shows no toolbar actions.
 */
package com.cyvenia.mintegrate.ui.defaultUI.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.fragments.AuthenticationFragment;
import com.cyvenia.mintegrate.ui.widget.ProgressLoadingView;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

public class AuthenticationProgressFragment extends AuthenticationFragment{
    protected ProgressLoadingView progressLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.fragment_authentication);
        setHasOptionsMenu(true);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.initView(inflater, container, savedInstanceState);
        // The progress view has to be looked up in the view returned by super.initView, since this
        // class adds it to that layout's handling.
        progressLoadingView = (ProgressLoadingView) view.findViewById(R.id.progress_loading);
        progressLoadingView.setBackgroundResource(mVerificationUICustomization.getProgressImagge());
        getActionBar().setDisplayHomeAsUpEnabled(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ToolbarTitleListener) getParentFragment()).setTitle(title_amount);
        if(mIsRefund)
            ((ToolbarTitleListener) getParentFragment()).setTitleColor(getResources().getColor(R.color.red));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears only when the menu has items, and does not call super.
        if(menu.size() > 0)
            menu.clear();
    }
}
