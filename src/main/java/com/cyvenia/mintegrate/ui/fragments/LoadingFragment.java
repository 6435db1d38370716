/*
 * Displays a loading animation with a progress caption and blanks the surrounding toolbar while it
 * is shown. The caption comes from the arguments under loadingTextKey, or else from the loading
 * string resource. The animation background comes from the UI customization, which onCreate
 * defaults when none was set. Because onCreate enables the options menu, onCreateOptionsMenu runs
 * and clears the menu items, the action bar title, the up arrow, the home icon and the custom
 * view.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.BaseUICustomization;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;
import com.cyvenia.mintegrate.ui.widget.WaveLoadingView;

public class LoadingFragment extends BaseFragment implements ICustomizable<BaseUICustomization> {
    /**
     * Optional argument key; when the arguments bundle is missing or lacks this key, the default
     * loading text is shown.
     */
    public final static String loadingTextKey = "loading.text";

    private TextView progressView;
    private WaveLoadingView loadingView;
    private BaseUICustomization customization;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (customization == null) {
            customization = new BaseUICustomization();
        }
        // Without this call, onCreateOptionsMenu is not invoked and the action bar keeps whatever
        // the previous screen set.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(
            Menu menu, MenuInflater inflater) {
        if (menu.size() > 0) {
            menu.clear();
        }

        getActionBar().setTitle("");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // This later call overrides the one above, so the up arrow ends up hidden.
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_loading, container, false);
        progressView = (TextView) rootView.findViewById(R.id.textViewProgress);
        loadingView = (WaveLoadingView) rootView.findViewById(R.id.loadingView);

        String defaultText = getString(R.string.loading);
        String text = (getArguments() != null && getArguments().containsKey(loadingTextKey)) ?
                getArguments().getString(loadingTextKey) : defaultText;

        // Update the loading view
        loadingView.setBackgroundResource(customization.getLoadingViewImage());
        progressView.setText(text);

        return rootView;
    }

    @Override
    public void onResume() {
        // After the base call, the parent fragment is cast to ToolbarTitleListener to clear its
        // title, so this fragment must be nested in a parent that implements it; any other parent
        // raises ClassCastException.
        super.onResume();
        ((ToolbarTitleListener) getParentFragment()).setTitle("");
    }

    @Override
    public void setUICustomization(BaseUICustomization customization) {
        this.customization = customization;
    }
}
