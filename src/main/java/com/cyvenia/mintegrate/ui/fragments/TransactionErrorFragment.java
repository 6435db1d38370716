/*
 * Shows an error screen with a status heading, detail text and an optional done button, all taken
 * from the fragment arguments. onCreate defaults the UI customization, and onCreateView inflates
 * the layout and themes the button. onViewCreated locks the activity to portrait and strips the
 * action bar, and onActivityCreated fills the texts and wires the button. That last step relies on
 * the views found in onCreateView and on a non-null arguments bundle. A tap on done is forwarded
 * to the ErrorClosedListener callback kept by BaseFragment.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.BaseUICustomization;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

/**
 * This is a common Fragment for Showing Error<br>
 * Error Message and Status passed in to this via a bundle
 */
public class TransactionErrorFragment extends BaseFragment<TransactionErrorFragment.ErrorClosedListener> implements ICustomizable<BaseUICustomization> {

    /**
     * Argument keys for the detail text, the status heading and whether the done button is shown.
     */
    public final static String statusDetailsKey = "statusDetails";
    public final static String statusKey = "status";
    public final static String showButtonKey = "showButton";

    //Error status view
    private TextView statusView;
    //Error status details view
    private TextView statusDetailsView;
    //Closes Error Fragment
    private Button doneButton;
    //UI customization
    private BaseUICustomization customization;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Get the details which want to show
        String statusDetails = getArguments().getString(statusDetailsKey);
        // When the key is absent or maps to null, the heading reads "Error".
        String status = getArguments().getString(statusKey, "Error");

        if (statusDetails == null) {
            statusDetails = "";
        }

        statusDetailsView.setText(statusDetails);
        statusView.setText(status);

        // getBoolean returns false for a missing key, so the button is hidden unless the caller
        // sets showButtonKey to true; in that case the detail text is enlarged to 19 sp to fill
        // the screen.
        if (!Boolean.valueOf(getArguments().getBoolean(showButtonKey))) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            doneButton.setVisibility(View.INVISIBLE);
            statusDetailsView.setTextSize(19);
        }

        // Listen for Done button
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mCallback != null) {
                    mCallback.onErrorClosed();
                }
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (customization == null) {
            customization = new BaseUICustomization();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_transaction_error, container, false);

        statusView = (TextView) rootView.findViewById(R.id.textViewStatus);
        statusDetailsView = (TextView) rootView.findViewById(R.id.textViewStatusDetails);
        doneButton = (Button) rootView.findViewById(R.id.buttonDone);
        // Use themed button
        doneButton.setBackgroundResource(customization.getCommonButtonBackground());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Forces portrait on the whole hosting activity, and the setting stays in effect after
        // this fragment is gone unless another screen changes it.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        /** Setting the actionbar back button as gone */
        ActionBar ab = getActionBar();
        ab.setTitle("");
        ab.collapseActionView();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);

        ((ToolbarTitleListener) getParentFragment()).setTitle("");
        // Setting the Custom Navigation Disabled
        ab.setDisplayShowCustomEnabled(false);

        // The customization supplies a color resource id, which getColor resolves before the
        // action bar background is set to that solid color.
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(customization.getActionBarUICustomization().getActionBarBackgroundColor())));
    }

    @Override
    public void setUICustomization(BaseUICustomization customization) {
        this.customization = customization;
    }

    /**
     * Called when the user closes the error screen with the done button.
     */
    public interface ErrorClosedListener {
        public void onErrorClosed();
    }
}
