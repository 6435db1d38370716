/*
 * Base screen for the reader connection steps. onCreate reads an error string, an amount, a refund
 * flag and a logout-menu flag from the arguments. initView applies the supplied customization to
 * the background, the message colour and the device image, and onResume styles the action bar. The
 * customization has no default here, so setUICustomization must run before the view is created.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.InstructionUICustomization;
import com.cyvenia.mintegrate.ui.widget.AutoAnimationView;

public class ReaderConnectionFragment<T extends InstructionUICustomization> extends BaseFragment implements ICustomizable<T> {

    public static final String ERROR_STRING_KEY = "errorString";

    protected T mCustomization;
    protected boolean mIsRefund;
    protected boolean mIsShowLogoutMenu = false;
    protected String title_amount;
    protected ImageView mImageViewReader;
    protected TextView mTextViewMessage;
    protected TextView mTextViewReminder;
    private String errorMessage;
    protected ImageView mImgBlueToothConnected;
    protected AutoAnimationView mImgBlueToothConnecting;

    public ReaderConnectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            errorMessage = getArguments().getString(ERROR_STRING_KEY);
            title_amount = getArguments().getString("amount");
            mIsRefund = getArguments().getBoolean("isRefund");
            // The logout-menu flag defaults to false when absent; the other reads give null or
            // false for missing keys.
            mIsShowLogoutMenu = getArguments().getBoolean("com.cyvenia.mintegrate.show_logout_menu", false);
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(layoutId, container, false);
        // The background is a colour resource id resolved through getResources, while getTextColor
        // is applied directly as a colour value.
        rootView.setBackgroundColor(getResources().getColor(mCustomization.getViewBackground()));

        mImageViewReader = (ImageView) rootView.findViewById(R.id.imageViewReader);
        mTextViewMessage = (TextView) rootView.findViewById(R.id.textViewMessage);
        mTextViewReminder = (TextView) rootView.findViewById(R.id.txt_message_reminder);

        mTextViewMessage.setTextColor(mCustomization.getTextColor());

        mImageViewReader.setImageResource(mCustomization.getDeviceImage());

        mImgBlueToothConnected = (ImageView) rootView.findViewById(R.id.img_bluetooth_connected);
        mImgBlueToothConnecting = (AutoAnimationView) rootView.findViewById(R.id.img_bluetooth_connecting);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = getActionBar();

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(mCustomization.getActionBarUICustomization().getActionBarBackgroundColor())));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the error message on pause means the argument's error is held only until the
        // first pause.
        this.errorMessage = null;
    }

    @Override
    public void setUICustomization(T mCustomization) {
        this.mCustomization = mCustomization;
    }

    /**
     * Does nothing here; subclasses may override it to show a connected state using the Bluetooth
     * views found in initView.
     */
    public void setConnectedState() {}
}
