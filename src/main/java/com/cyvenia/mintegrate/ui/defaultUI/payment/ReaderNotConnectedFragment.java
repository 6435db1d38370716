/*
 * Toolbar and animation setup for a ReaderConnectionFragment screen with its own layout. onResume
 * sets the title to title_amount, uses the customization's refund colour when mIsRefund is set,
 * installs a back icon and shows the action bar. The extra menu is inflated only when
 * mIsShowLogoutMenu is set. setConnectedState flips mImgBlueToothConnecting and then swaps it for
 * mImgBlueToothConnected.
 */
package com.cyvenia.mintegrate.ui.defaultUI.payment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.fragments.ReaderConnectionFragment;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

public class ReaderNotConnectedFragment extends ReaderConnectionFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.fragment_reader_not_connected);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ToolbarTitleListener) getParentFragment()).setTitle(title_amount);
        // The refund title colour is a resource id from the action bar customization, resolved
        // with ContextCompat against the current context.
        if(mIsRefund)
            ((ToolbarTitleListener) getParentFragment()).setTitleColor(ContextCompat.getColor(getContext(), mCustomization.getActionBarUICustomization().getRefundTitleColor()));
        getActionBar().setHomeAsUpIndicator(R.drawable.ic_ab_back_holo_dark); // set a custom icon for the default home button 
        getActionBar().show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // These items are appended after super has built its part of the menu.
        if(mIsShowLogoutMenu)
            inflater.inflate(R.menu.payment_reader_connection_menu, menu);
    }

    @Override
    public void setConnectedState(){
        // Rotates the image half a turn about its horizontal axis over 500 ms. The visibility swap
        // happens only in onAnimationEnd, so the connected image stays hidden for the whole flip.
        ObjectAnimator flip = ObjectAnimator.ofFloat(mImgBlueToothConnecting, "rotationX", 180);
        flip.setDuration(500);
        flip.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mImgBlueToothConnected.setVisibility(View.VISIBLE);
                mImgBlueToothConnecting.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        flip.start();
    }
}
