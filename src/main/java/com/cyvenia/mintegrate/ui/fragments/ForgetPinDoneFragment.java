/*
 * Shows a confirmation screen whose single done button reports to the DoneListener callback held
 * by BaseFragment. onCreate installs a default BaseUICustomization unless one was already supplied
 * through setUICustomization. onCreateView uses that customization to theme the button and turns
 * off the action bar's up arrow.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.BaseUICustomization;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;

public class ForgetPinDoneFragment extends BaseFragment<ForgetPinDoneFragment.DoneListener> implements ICustomizable<BaseUICustomization> {

    /**
     * Called when the done button is pressed.
     */
    public interface DoneListener {
        public void onDone();
    }

    private Button doneButton;
    private BaseUICustomization customization;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUICustomization may run before onCreate, so the default is created only when nothing
        // was set, and a supplied customization is kept.
        if (customization == null) {
            customization = new BaseUICustomization();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forget_pin_done, container,
                false);

        doneButton = (Button) rootView.findViewById(R.id.btn_done);

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When no callback is attached, a tap does nothing.
                if (mCallback != null)
                    mCallback.onDone();

            }
        });

        // Use themed button background
        doneButton.setBackgroundResource(customization.getCommonButtonBackground());

        getActionBar().setDisplayHomeAsUpEnabled(false);

        return rootView;
    }

    @Override
    public void setUICustomization(BaseUICustomization customization) {
        this.customization = customization;
    }
}
