/*
 * Callback for the id of a clicked bottom-sheet view; ActionBottomSheetFragment ignores the
 * returned boolean.
 */
package com.cyvenia.mintegrate.ui.widget;

public interface OnActionListener {

    public boolean onAction(int viewId);
}
