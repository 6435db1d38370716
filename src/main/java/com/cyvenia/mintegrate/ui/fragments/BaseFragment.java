package com.cyvenia.mintegrate.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the child screens. The callback is the parent fragment that hosts the screen, or the
 * activity when there is none; the view is inflated from the layout set with setLayout.
 *
 * @param <T> type of the callback
 */
public class BaseFragment<T> extends Fragment {

    protected T mCallback;

    protected int layoutId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A nested screen reports to its parent fragment, a top-level one to its activity. The
        // cast is unchecked, so a host that is not a T fails only where mCallback is used as one.
        Object host = getParentFragment() != null ? getParentFragment() : activity;
        //noinspection unchecked
        mCallback = (T) host;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach mCallback is null, so users such as AppSettingsFragment check it first.
        mCallback = null;
    }

    public void setLayout(int layoutId) {
        this.layoutId = layoutId;
    }

    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutId is 0 until setLayout is called, so call setLayout before the view is created.
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    public ActionBar getActionBar() {
        // The host must be an AppCompatActivity. The result is null when that activity has no
        // action bar.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }
}
