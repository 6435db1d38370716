/*
 * Change-PIN screen: it reuses ChangePinFragment's behaviour with its own layout, and on every
 * resume it gives the toolbar a back arrow and sets "Change PIN" as the parent's title.
 */
package com.cyvenia.mintegrate.ui.defaultUI.settings;

import android.os.Bundle;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.fragments.ChangePinFragment;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

public class NewPinFragment extends ChangePinFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.fragment_new_pin);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeAsUpIndicator(R.drawable.ic_ab_back_holo_dark);
        ((ToolbarTitleListener) getParentFragment()).setTitle("Change PIN");
    }
}
