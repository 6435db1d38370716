/*
 * Shows a settings screen with a signature verification switch and its dependent change-PIN row,
 * an optional card detection section, and the default payment mode label. onCreate reads three
 * feature flags from the arguments, and initView uses them to show or hide those sections, so the
 * flags must be read first. Tapping the payment mode label opens a bottom sheet whose choice
 * returns through onAction, which stores it as a CARD_DETECTION_MODE ordinal; onResume reads that
 * ordinal back into the label. Switch changes and PIN requests are forwarded to the
 * SettingsCallback.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.sdk.utils.SharedPreferencesUtil;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.utils.UISharedPreferencesUtil;
import com.cyvenia.mintegrate.ui.widget.BottomSheetHelper;
import com.cyvenia.mintegrate.ui.widget.MintSwitch;
import com.cyvenia.mintegrate.ui.widget.OnActionListener;
import com.cyvenia.mintegrate.ui.widget.PaymentModeBottomSheetFragment;

public class SettingOptionsFragment extends BaseFragment<SettingOptionsFragment.SettingsCallback> implements OnActionListener {

    public enum SettingOption {
        SIGNATURE_VERIFICATION
    }

    /**
     * Argument keys read in onCreate; each flag is taken only when its key is present and
     * otherwise stays false.
     */
    public static final String SIGNATURE_VERIFICATION_KEY = "SIGNATURE_VERIFICATION";
    public static final String CARD_DETECTION_MODE_KEY = "CARD_DETECTION_MODE";
    public static final String ALL_CARD_DETECTION_MODE_SUPPORTED_KEY = "ALL_CARD_DETECTION_MODE_SUPPORTED";
    private Button mButtonPin;
    protected View rl_change_pin;
    protected MintSwitch mSwitchSignature;
    protected MintSwitch mSwitchAutoPrint;
    protected MintSwitch mSwitchGstEnabled;
    protected RelativeLayout mRLGstHolder;
    protected ImageView mImageViewInfo;
    private RelativeLayout signaturePaneLayout;
    private boolean isSignatureVerificationEnabled = false;
    private boolean isCardDetectionModeEnabled = false;
    private boolean isAllCardDetectionModeSupported = false;
    private TextView textViewDefaultPayMode;
    /**
     * onRequestChangeSignature receives the new switch state on each user toggle;
     * onRequestChangePin fires from the PIN button.
     */
    public interface SettingsCallback {
        void onRequestChangePin();

        void onRequestChangeSignature(boolean turnOnFlag);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(layoutId, container, false);

        mButtonPin = (Button) v.findViewById(R.id.buttonPin);
        mSwitchSignature = (MintSwitch) v.findViewById(R.id.settings_switch_signature);
        mSwitchAutoPrint = (MintSwitch) v.findViewById(R.id.settings_switch_auto_print);
        rl_change_pin = v.findViewById(R.id.rl_change_pin);
        mButtonPin.setOnClickListener(changePinClickListener);
        textViewDefaultPayMode = (TextView) v.findViewById(R.id.textViewDefaultPayMode);

        // The card detection section is hidden unless the argument enabled it.
        if (!isCardDetectionModeEnabled) {
            v.findViewById(R.id.rl_card_detection_holder).setVisibility(View.GONE);
        }
        signaturePaneLayout = (RelativeLayout) v.findViewById(R.id.rl_signature_pane);

        textViewDefaultPayMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentModeDialog();
            }
        });

        // The change-PIN row is shown only when signature verification is enabled and the stored
        // signature status is on; after that it follows the switch.
        if (isSignatureVerificationEnabled) {
            signaturePaneLayout.setVisibility(View.VISIBLE);
            if (!SharedPreferencesUtil.getSignatureStatus(getActivity())) {
                rl_change_pin.setVisibility(View.GONE);
            }
            // The stored state is applied before the listener is attached, so restoring it does
            // not call onRequestChangeSignature.
            mSwitchSignature.setChecked(SharedPreferencesUtil.getSignatureStatus(getActivity()));
            mSwitchSignature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        rl_change_pin.setVisibility(View.GONE);
                    } else {
                        rl_change_pin.setVisibility(View.VISIBLE);
                    }
                    if (mCallback != null) {
                        mCallback.onRequestChangeSignature(isChecked);
                    }
                }
            });
        } else {
            signaturePaneLayout.setVisibility(View.GONE);
            rl_change_pin.setVisibility(View.GONE);
        }

        return v;
    }

    private void showPaymentModeDialog(){
        PaymentModeBottomSheetFragment paymentModeBottomSheetFragment = null;
        // Passes whether all card detection modes are supported; the choice comes back through
        // onAction because this fragment is the sheet's listener.
        paymentModeBottomSheetFragment = PaymentModeBottomSheetFragment.newInstance(isAllCardDetectionModeSupported);
        paymentModeBottomSheetFragment.setListener(SettingOptionsFragment.this);
        BottomSheetHelper.showBottomSheet(getChildFragmentManager(), paymentModeBottomSheetFragment);
    }

    private View.OnClickListener changePinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Used without a null check, so a SettingsCallback must be attached before the PIN
            // button is pressed.
            mCallback.onRequestChangePin();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(SIGNATURE_VERIFICATION_KEY)) {
            isSignatureVerificationEnabled = getArguments().getBoolean(SIGNATURE_VERIFICATION_KEY,
                    false);
        }

        if (bundle != null && bundle.containsKey(CARD_DETECTION_MODE_KEY)) {
            isCardDetectionModeEnabled = getArguments().getBoolean(CARD_DETECTION_MODE_KEY,
                    false);
        }

        if (bundle != null && bundle.containsKey(ALL_CARD_DETECTION_MODE_SUPPORTED_KEY)) {
            isAllCardDetectionModeSupported = getArguments().getBoolean(ALL_CARD_DETECTION_MODE_SUPPORTED_KEY,
                    false);
        }
    }

    public void updateSetting() {
    }

    @Override
    public boolean onAction(int actionId) {
        boolean returnValue;
        // Dismissed for every id, including unrecognised ones that return false and save nothing.
        BottomSheetHelper.dismissBottomSheet(SettingOptionsFragment.this.getChildFragmentManager());

        if(actionId == R.id.payment_mode_all) {
            returnValue = true;
            // The mode is saved as its enum ordinal, so reordering CARD_DETECTION_MODE would
            // change how already stored values map back in onResume.
            UISharedPreferencesUtil.saveDefaultPaymentMode
                    (
                            RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_ALL.ordinal(),
                            getActivity().getApplicationContext()
                    );
            textViewDefaultPayMode.setText( getString(R.string.payment_mode_all_modes) );
        } else if(actionId == R.id.payment_mode_tap) {
            returnValue = true;
            UISharedPreferencesUtil.saveDefaultPaymentMode
                    (
                            RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_CONTACTLESS.ordinal(),
                            getActivity().getApplicationContext()
                    );
            textViewDefaultPayMode.setText( getString(R.string.payment_mode_contactless) );
        } else if(actionId == R.id.payment_mode_insert_swipe) {
            returnValue = true;
            UISharedPreferencesUtil.saveDefaultPaymentMode
                    (
                            RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_CHIP.ordinal(),
                            getActivity().getApplicationContext()
                    );
            textViewDefaultPayMode.setText( getString(R.string.payment_mode_chip_swipe) );
        } else {
            returnValue = false;
        }

        return returnValue;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Maps the stored ordinal back to a label; a value matching none of the three modes leaves
        // the label's current text unchanged.
        int defaultPaymentModeValue =
                UISharedPreferencesUtil.getDefaultPaymentMode(getActivity().getApplicationContext());
        if(defaultPaymentModeValue ==
                RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_CHIP.ordinal()) {
            textViewDefaultPayMode.setText(getString(R.string.payment_mode_chip_swipe));
        } else if(defaultPaymentModeValue ==
                RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_CONTACTLESS.ordinal()) {
            textViewDefaultPayMode.setText(getString(R.string.payment_mode_contactless));
        } else if(defaultPaymentModeValue ==
                RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_ALL.ordinal()) {
            textViewDefaultPayMode.setText(getString(R.string.payment_mode_all_modes));
        }
    }
}
