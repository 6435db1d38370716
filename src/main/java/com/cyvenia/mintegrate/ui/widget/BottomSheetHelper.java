/*
 * Shows and dismisses bottom sheets under one shared fragment tag, so dismissBottomSheet finds
 * whichever sheet showBottomSheet last added to that FragmentManager.
 */
package com.cyvenia.mintegrate.ui.widget;

import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class BottomSheetHelper {

    private static final String TAG = "bottomsheet";

    public static void dismissBottomSheet(FragmentManager fragmentManager) {
        Fragment frag = fragmentManager.findFragmentByTag(TAG);
        // instanceof also fails on null, so calling this when no sheet is shown does nothing.
        if (frag instanceof BottomSheetDialogFragment) {
            ((BottomSheetDialogFragment) frag).dismiss();
        }
    }

    public static void showBottomSheet(FragmentManager fragmentManager, BottomSheetDialogFragment dialogFrag) {
        dialogFrag.show(fragmentManager, TAG);
    }
}
