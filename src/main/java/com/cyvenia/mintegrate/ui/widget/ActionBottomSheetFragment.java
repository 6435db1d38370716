/*
 * Bottom-sheet dialog base that forwards each click on a view it listens to, as that view's id, to
 * an optional OnActionListener.
 */
package com.cyvenia.mintegrate.ui.widget;

import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

public class ActionBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private OnActionListener listener;

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onAction(v.getId());
        }
    }

    @Override
    public void onDetach() {
        // Drops the listener on detach so the sheet holds no reference to its host afterwards, and
        // later clicks do nothing.
        listener = null;
        super.onDetach();
    }
}
