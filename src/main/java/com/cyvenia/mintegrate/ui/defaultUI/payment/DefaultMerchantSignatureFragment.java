/*
 * MerchantSignatureFragment screen whose cancel and next buttons sit in a custom action bar view.
 * initView inflates that view without attaching it to container, forwards button taps to
 * mCallback, sets the info icon from the customization and installs the view on the action bar.
 * Installing the view does not display it: onResume turns custom-view display on and onStop turns
 * it off, so the buttons show only between those two calls.
 */
package com.cyvenia.mintegrate.ui.defaultUI.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.fragments.MerchantSignatureFragment;

public class DefaultMerchantSignatureFragment extends MerchantSignatureFragment{
    private Button cancelButton;
    private Button nextButton;
    private ImageView infoImageView;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.initView(inflater, container, savedInstanceState);
        infoImageView = (ImageView) view.findViewById(R.id.imageViewInfo);

        //Custom ActionBar
        View customView = inflater.inflate(R.layout.action_toolbar_merchant_signature_custom_menu,
                container, false);

        // The buttons belong to the separately inflated toolbar view, not to the fragment layout,
        // so they are looked up in customView.
        cancelButton = (Button) customView.findViewById(R.id.toolbar_button_cancel);
        nextButton = (Button) customView.findViewById(R.id.toolbar_button_next);
        // Next starts out inactive, disabled and grey, and nothing in this class changes that.
        nextButton.setActivated(false);
        nextButton.setEnabled(false);
        nextButton.setTextColor(getResources().getColor(R.color.gray));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while no callback is attached.
                if(mCallback != null)
                    mCallback.onMerchantSignatureCancel();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallback != null)
                    mCallback.onMerchantSignatureNext();
            }
        });

        //Update Custom Layout
        infoImageView.setImageResource(mCustomization.getSignatureIcon());

        getActionBar().setCustomView(customView);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.fragment_merchant_signature_pad);
    }

    @Override
    public void onResume(){
        super.onResume();
        getActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onStop(){
        super.onStop();
        getActionBar().setDisplayShowCustomEnabled(false);
    }
}
