/*
 * Collects a new PIN twice and, when both entries are six characters long and identical, hands it
 * to the host through onProceedResetPin; otherwise it shows a dialog and waits. The customization
 * supplies the button background and the action bar color.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.LoginBaseUICustomization;
import com.cyvenia.mintegrate.ui.utils.DialogUtil;

public class ResetPinFragment extends
		BaseFragment<ResetPinFragment.ResetPinCallback> implements
		ICustomizable<LoginBaseUICustomization>{

	public interface ResetPinCallback {
		public void onExceedsMaxRetry();

		/**
		 * Receives the confirmed PIN after both checks in validateAndProceed pass.
		 */
		public void onProceedResetPin(String pin);
	}

	private EditText newPinField;
	private EditText confirmPinField;
	private Button changePinButton;
	private LoginBaseUICustomization uiCustomization;

	public ResetPinFragment() {
		// A default customization is created so that onCreateView and onResume can read it even
		// when setUICustomization is never called.
		if (uiCustomization == null) {
			uiCustomization = new LoginBaseUICustomization();
		}

	}

	private void validateAndProceed() {
		String confirmPin = confirmPinField.getText().toString();
		String newPin = newPinField.getText().toString();

		// Length is checked before equality: "12345" and "123456" give the length message,
		// "123456" and "123457" the mismatch message. Only length is checked, not digits.
		if (confirmPin.length() != 6 || newPin.length() != 6) {
			DialogUtil.showOKDialog(getActivity(), getString(R.string.app_name),
					"PIN should be 6 digit code",
					getString(R.string.alert_btn_ok), null, false);
		} else if (!confirmPin.equals(newPin)) {
			DialogUtil.showOKDialog(getActivity(), getString(R.string.app_name),
					"The PIN you enter does not match, Try again",
					getString(R.string.alert_btn_ok), null, false);
		} else {
			if (mCallback != null) {
				this.mCallback.onProceedResetPin(confirmPin);
			}
		}

	}

	public static ResetPinFragment newInstance(Bundle args) {
		ResetPinFragment resetPinFragment = new ResetPinFragment();
		resetPinFragment.setArguments(args);
		return resetPinFragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_reset_pin, container, false);
		this.newPinField = ((EditText) rootView.findViewById(R.id.edit_new_pin));
		this.confirmPinField = ((EditText) rootView.findViewById(R.id.edit_confirm_pin));
		this.changePinButton = ((Button) rootView.findViewById(R.id.btn_change_pin));
		this.changePinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ResetPinFragment.this.validateAndProceed();
			}
		});
		changePinButton.setBackgroundResource(this.uiCustomization.getButtonBackground());
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The action bar color is reapplied on each resume from the customization's color
		// resource.
		Drawable backgroundDrawable = new ColorDrawable(getResources().getColor(uiCustomization.getActionBarUICustomization().getActionBarBackgroundColor()));
		getActionBar().setBackgroundDrawable(backgroundDrawable);
	}

	/**
	 * Must run before onCreateView for the button background to change; a later call affects only
	 * the action bar on the next resume.
	 */
	public void setUICustomization(LoginBaseUICustomization customization) {
		uiCustomization = customization;
	}
}
