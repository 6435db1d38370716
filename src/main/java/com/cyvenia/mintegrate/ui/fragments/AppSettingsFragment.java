/*
 * Switches app_settings_container between the options screen, which showOptions builds with three
 * flags from the customization, and the change-PIN screen. A finished PIN change or a back press
 * on the change-PIN screen returns to the options. A back or home press on the options screen is
 * left to the host, and home then reaches mCallback.onHomeButtonClicked. The signature toggle
 * becomes an SDK ConfigureRequest whose session is closed on either outcome.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.requests.ConfigureRequest;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.ui.MintegrateUI;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.SettingViewCustomization;
import com.cyvenia.mintegrate.ui.utils.Navigator;
import com.cyvenia.mintegrate.ui.utils.UILogger;
import com.cyvenia.mintegrate.ui.widget.BackPressListener;
import com.cyvenia.mintegrate.ui.widget.BaseEventListener;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Hosts the app settings in app_settings_container: the options screen, and the change-PIN screen
 * it leads to.
 */
public class AppSettingsFragment extends MintParentBaseFragment<AppSettingsFragment.AppSettingEventListener>
        implements ICustomizable<SettingViewCustomization>, SettingOptionsFragment.SettingsCallback,
        ChangePinFragment.PinChangeListener, ToolbarTitleListener, BackPressListener {

    private static final String TAG = AppSettingsFragment.class.getName();

    /**
     * Adds nothing to BaseEventListener; it is the callback type given to the parent class, and
     * mCallback.onHomeButtonClicked is the only call made on it here.
     */
    public interface AppSettingEventListener extends BaseEventListener {
    }

    /**
     * Null until inject runs in onCreate; onRequestChangePin takes a change-PIN screen from it on
     * each request.
     */
    @Inject
    Provider<ChangePinFragment> mChangePinFragmentProvider;
    /**
     * Read each time showOptions runs, including after a PIN change and on back from the
     * change-PIN screen.
     */
    @Inject
    Provider<SettingOptionsFragment> mSecurityOptionsFragmentProvider;

    /**
     * Read by onCreateView for the toolbar colour and by showOptions for the option flags, so it
     * must be set before creation to affect them.
     */
    private SettingViewCustomization mSettingViewCustomization;
    /**
     * Null until onCreateView runs, so setTitle and setTitleColor need the view to exist.
     */
    private TextView tv_toolbar_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fills both providers, which showOptions, run later from onActivityCreated, depends on.
        MintegrateUI.getInstance().getInjector().inject(this);
        super.onCreate(savedInstanceState);
        // A customization given before creation is kept; the default applies only when none was
        // set.
        if (mSettingViewCustomization == null) {
            mSettingViewCustomization = new SettingViewCustomization();
        }
        // Without this the fragment would not receive onOptionsItemSelected, where the home item
        // is handled.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_app_settings, container, false);
        tv_toolbar_title = (TextView) view.findViewById(R.id.fragment_tool_bar_title);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.fragment_tool_bar);
        // The customization holds a colour resource id, resolved here to the colour value.
        toolbar.setBackgroundColor(getResources().getColor(
                mSettingViewCustomization.getActionBarUICustomization().getActionBarBackgroundColor()));
        setActionBar(toolbar);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Puts the options screen in the container each time the activity is created, even if the
        // change-PIN screen was shown before.
        showOptions();
    }

    private Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentById(R.id.app_settings_container);
    }

    private void showOptions() {
        // The three flags travel as arguments under SettingOptionsFragment's own keys.
        SettingOptionsFragment fragment = mSecurityOptionsFragmentProvider.get();
        Bundle args = new Bundle();
        args.putBoolean(SettingOptionsFragment.SIGNATURE_VERIFICATION_KEY,
                mSettingViewCustomization.isShowSignaureVerificaiton());
        args.putBoolean(SettingOptionsFragment.CARD_DETECTION_MODE_KEY,
                mSettingViewCustomization.isShowCardDetectionMode());
        args.putBoolean(SettingOptionsFragment.ALL_CARD_DETECTION_MODE_SUPPORTED_KEY,
                mSettingViewCustomization.isAllCardDetectionModeSupported());
        fragment.setArguments(args);
        Navigator.replaceFragment(getChildFragmentManager(), fragment, R.id.app_settings_container, false,
                Navigator.AnimationType.SlideLeftRight);
    }

    @Override
    public void onRequestChangePin() {
        Navigator.replaceFragment(getChildFragmentManager(), mChangePinFragmentProvider.get(),
                R.id.app_settings_container, false, Navigator.AnimationType.SlideRightLeft);
    }

    /**
     * Turns the SDK's signature verification on or off, as MainActivity does on first launch.
     */
    @Override
    public void onRequestChangeSignature(boolean turnOnFlag) {
        // Only the signature-verification flag is set on the request.
        ConfigureRequest request = new ConfigureRequest();
        request.setEnableSignatureVerification(turnOnFlag);
        try {
            Mintegrate.configureRequest(request, new Callback() {
                @Override
                public void onCompletion(Session session, BaseResponse baseResponse) {
                    // The session is closed after completion and after error alike.
                    session.close();
                }

                @Override
                public void onError(Session session, MintegrateError.Error error) {
                    session.close();
                }
            }, getActivity()).next();
        } catch (Exception e) {
            // A failure while starting the request is only logged under TAG; nothing is passed
            // back to the options screen.
            UILogger.logError(TAG, e.getMessage());
        }
    }

    @Override
    public void onPinChanged() {
        showOptions();
    }

    /**
     * From the change-PIN screen back goes to the options; from the options the host handles it.
     */
    @Override
    public boolean onBackPress() {
        // instanceof is false for null, so an empty container also returns true; false means the
        // press was handled here.
        if (getCurrentFragment() instanceof ChangePinFragment) {
            showOptions();
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home acts as back: on the change-PIN screen it only returns to the options, and on
            // the options it calls the host when one is attached. The item is consumed either way.
            if (onBackPress() && mCallback != null) {
                mCallback.onHomeButtonClicked();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUICustomization(SettingViewCustomization settingViewCustomization) {
        // Only views and screens built after this call use it.
        mSettingViewCustomization = settingViewCustomization;
    }

    @Override
    public void setTitle(String title) {
        tv_toolbar_title.setText(title);
    }

    @Override
    public void setTitleColor(int titleColor) {
        tv_toolbar_title.setTextColor(titleColor);
    }
}
