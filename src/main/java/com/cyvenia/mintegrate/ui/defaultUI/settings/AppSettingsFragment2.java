/*
 * Builds the app settings screen for auto-print, amount confirmation and auto-logout duration on
 * top of the shared settings fragment. onCreate reads from UserSettingManager whether
 * auto-printing is allowed, and onCreateView later uses that flag to show the auto-print row. Both
 * switches start from UISharedPreferencesUtil and write back to it on every toggle. The logout
 * duration row opens a DurationBottomSheetFragment with this fragment as its listener. The chosen
 * item comes back through onAction, which saves the duration, updates the row's label and restarts
 * AutoLogoutService.
 */
package com.cyvenia.mintegrate.ui.defaultUI.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvenia.mintegrate.core.models.UserSetting;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.fragments.SettingOptionsFragment;
import com.cyvenia.mintegrate.ui.utils.AutoLogoutService;
import com.cyvenia.mintegrate.ui.utils.StringUtil;
import com.cyvenia.mintegrate.ui.utils.UISharedPreferencesUtil;
import com.cyvenia.mintegrate.ui.utils.UserSettingManager;
import com.cyvenia.mintegrate.ui.widget.BottomSheetHelper;
import com.cyvenia.mintegrate.ui.widget.DurationBottomSheetFragment;
import com.cyvenia.mintegrate.ui.widget.MintSwitch;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

public class AppSettingsFragment2 extends SettingOptionsFragment{

    private RelativeLayout autoPrintLayout;

    private RelativeLayout logoutDurationLayout;

    private MintSwitch confirmAmountSwitch;

    private TextView logoutDurationText;

    /**
     * Stays false when the user setting is absent, and then the auto-print row keeps the
     * visibility its layout gives it.
     */
    private boolean autoPrintEnabled = false;

    private void showPaymentModeDialog() {
        final DurationBottomSheetFragment mFragment = new DurationBottomSheetFragment();
        mFragment.setListener(this);
        // Uses the child fragment manager, so the sheet belongs to this fragment.
        BottomSheetHelper.showBottomSheet(
                getChildFragmentManager(),
                mFragment);
    }

    @Override
    public boolean onAction(int id) {

        // Ids the parent handles are left to it, and only ids it does not handle are matched
        // against the duration items.
        if (!super.onAction(id)) {

            long duration = 0L;

            // durations are in seconds
            if (id == R.id.duration_1) {
                // duration_1 stores 300 seconds (5 minutes), and the items after it map to 30
                // minutes, 1 hour, 2 hours, 8 hours and 1 day.
                duration = 300;

            } else if (id == R.id.duration_2) {
                duration = 1800;

            } else if (id == R.id.duration_3) {
                duration = 3600;

            } else if (id == R.id.duration_4) {
                duration = 7200;

            } else if (id == R.id.duration_5) {
                duration = 28800;

            } else if (id == R.id.duration_6) {
                duration = 86400;
            } else {

                // Any other id is consumed without changing the saved duration or restarting the
                // service.
                return true;
            }

            // The duration is saved first, then the label is updated, then the timer restarts with
            // the new length, so the stored value, label and running service all match.
            UISharedPreferencesUtil.saveAutoLogoutDuration(duration, getActivity());
            logoutDurationText.setText(StringUtil.getDurationLabel(duration));
            AutoLogoutService.getService().startOrRestartWith(duration);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.fragment_app_options);

        UserSetting autoPrintSetting= UserSettingManager.getInstance().getPropertyValue(UserSettingManager.PROPERTY_CAN_AUTO_PRINT);
        if(autoPrintSetting!=null){
            // Unboxing cast: the setting's value must be a Boolean.
            autoPrintEnabled = (Boolean)autoPrintSetting.getValue();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        autoPrintLayout = (RelativeLayout) v.findViewById(R.id.rl_setting_auto_print);
        logoutDurationLayout = (RelativeLayout) v.findViewById(R.id.rl_setting_logout_duration);
        confirmAmountSwitch = (MintSwitch) v.findViewById(R.id.settings_switch_confirm_amount);
        logoutDurationText = (TextView) v.findViewById(R.id.txt_app_settings_logout_duration);

        boolean autoPrint = UISharedPreferencesUtil.getAutoPrint(getActivity());
        // Each switch is set before its listener is attached, so setting its starting state does
        // not write it back to preferences.
        mSwitchAutoPrint.setChecked(autoPrint);
        mSwitchAutoPrint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UISharedPreferencesUtil.saveAutoPrint(isChecked, getActivity());
            }
        });

        // The row is shown only when auto-printing is allowed; otherwise it keeps the visibility
        // its layout declares.
        if(autoPrintEnabled){
            autoPrintLayout.setVisibility(View.VISIBLE);
        }

        boolean confirmAmount = UISharedPreferencesUtil.getConfirmAmount(getActivity());
        confirmAmountSwitch.setChecked(confirmAmount);
        confirmAmountSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UISharedPreferencesUtil.saveConfirmAmount(isChecked, getActivity());
            }
        });

        logoutDurationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentModeDialog();
            }
        });

        long duration = UISharedPreferencesUtil.getAutoLogoutDuration(getActivity());

        // The label shows the saved duration each time the view is created.
        logoutDurationText.setText(StringUtil.getDurationLabel(duration));

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        ((ToolbarTitleListener) getParentFragment()).setTitle("App Settings");
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeAsUpIndicator(R.drawable.icon_navigation);
    }
}
