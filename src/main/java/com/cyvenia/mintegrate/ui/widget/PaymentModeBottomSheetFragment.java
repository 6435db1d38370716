/*
 * Bottom sheet offering payment modes. newInstance stores, in the arguments, whether the all-modes
 * option is shown, and onCreate reads it back. onCreateView wires each option and the cancel view
 * to the inherited onClick and hides the all-modes row when the flag is false.
 */
package com.cyvenia.mintegrate.ui.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvenia.mintegrate.ui.R;

public class PaymentModeBottomSheetFragment extends ActionBottomSheetFragment {

    private boolean allMode;

    public static PaymentModeBottomSheetFragment newInstance(boolean allMode) {
        Bundle args = new Bundle();
        args.putBoolean("allMode", allMode);
        PaymentModeBottomSheetFragment fragment = new PaymentModeBottomSheetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance; the key must match the one written there.
        allMode = this.getArguments().getBoolean("allMode", false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomsheet_payment_mode, container, false);

        View insertSwipeMode= view.findViewById(R.id.payment_mode_insert_swipe);
        View tapMode = view.findViewById(R.id.payment_mode_tap);
        // This local shadows the field, so the flag below is read through this.allMode.
        View allMode = view.findViewById(R.id.payment_mode_all);
        View cancelView = view.findViewById(R.id.bottom_sheet_cancel);
        insertSwipeMode.setOnClickListener(this);
        tapMode.setOnClickListener(this);
        allMode.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        if (!this.allMode) {
            // GONE rather than INVISIBLE, so the hidden row takes no space.
            allMode.setVisibility(View.GONE);
        }

        return view;
    }
}
