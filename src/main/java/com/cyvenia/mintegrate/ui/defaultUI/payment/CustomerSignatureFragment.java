/*
 * Customer signature screen built on the shared signature pad fragment, with its own action-bar
 * toolbar holding Void and Verify buttons. initView inflates that toolbar, wires its buttons to
 * the callback's onVoid and onVerify, sets the configured signature icon and installs the toolbar
 * as the action bar's custom view. onResume turns custom-view display on and sets the parent's
 * title, and onStop turns it off, so the toolbar shows only while this fragment is running.
 */
package com.cyvenia.mintegrate.ui.defaultUI.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.fragments.SignatureFragment;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

public class CustomerSignatureFragment extends SignatureFragment {

    private ImageView imageViewSignatureIcon;
    private Button buttonVoid;
    private Button buttonVerify;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        // imageViewInfo is looked up in the view returned by the base class, while the buttons
        // below come from the separately inflated toolbar.
        View view = super.initView(inflater, container, savedInstanceState);
        imageViewSignatureIcon = (ImageView)view.findViewById(R.id.imageViewInfo);

        // Inflated with attachToRoot false so it is not added to the container; it reaches the
        // screen only through setCustomView below.
        View customToolbar = inflater
                .inflate(R.layout.action_toolbar_signature_custom_menu, container, false);

        buttonVoid = (Button)customToolbar.findViewById(R.id.toolbar_button_void);
        buttonVerify = (Button)customToolbar.findViewById(R.id.toolbar_button_verify);
        // Verify starts disabled and gray, so it ignores taps until something enables it.
        buttonVerify.setEnabled(false);
        buttonVerify.setTextColor(getResources().getColor(R.color.gray));

        buttonVoid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing while no callback is set.
                if(mCallback != null) {
                    mCallback.onVoid();
                }
            }
        });

        buttonVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallback != null) {
                    mCallback.onVerify();
                }
            }
        });

        imageViewSignatureIcon.setImageResource(mSignatureUICustomization.getSignatureIcon());
        getActionBar().setCustomView(customToolbar);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.fragment_signature_pad);
    }

    @Override
    public void onResume() {
        // getParentFragment() must implement ToolbarTitleListener, or the casts below throw
        // ClassCastException.
        super.onResume();
        ((ToolbarTitleListener)getParentFragment()).setTitle(title_amount);
        if (isRefund()) {
            ((ToolbarTitleListener) getParentFragment()).setTitleColor(getResources()
                    .getColor(R.color.red));
        }
        // Shows the Void/Verify toolbar installed in initView.
        getActionBar().setDisplayShowCustomEnabled(true);
        ((ToolbarTitleListener)getParentFragment()).setTitle(getString(
                R.string.action_bar_title_customer_signature));
        ((ToolbarTitleListener)getParentFragment()).setTitleColor(getResources()
                .getColor(R.color.white));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the custom toolbar so it does not stay on the shared action bar after this
        // fragment stops.
        getActionBar().setDisplayShowCustomEnabled(false);
    }
}
