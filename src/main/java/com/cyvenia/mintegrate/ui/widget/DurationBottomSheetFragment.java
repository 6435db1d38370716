/*
 * Bottom sheet listing durations. onCreate applies the bottom-sheet theme, and onCreateView wires
 * every direct child of the duration list and the cancel view to the inherited onClick, which
 * reports the tapped view's id to the listener.
 */
package com.cyvenia.mintegrate.ui.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvenia.mintegrate.ui.R;

public class DurationBottomSheetFragment extends ActionBottomSheetFragment {

    public static DurationBottomSheetFragment newInstance() {
        return new DurationBottomSheetFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int themeRes = R.style.Theme_Mint_BottomSheetDialog;
        // Style 0 is the normal DialogFragment style, so only the theme is changed.
        int styleRes = 0;
        this.setStyle(styleRes, themeRes);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomsheet_duration, container, false);
        LinearLayout durationContent = (LinearLayout) view.findViewById(R.id.duration_content);
        // Rows are found by position rather than by id, so rows added to the layout are wired
        // without code changes.
        int count = durationContent.getChildCount();
        for (int i = 0;i<count;i++) {
            View childView = durationContent.getChildAt(i);
            childView.setOnClickListener(this);
        }
        View cancelView = view.findViewById(R.id.bottom_sheet_cancel);
        cancelView.setOnClickListener(this);
        return view;
    }
}
