/*
 * Calculator screen built on CalculatorFragment that also shows the entered amount as text.
 * initView finds the amount view, hides it when the customization says to, and colours it red when
 * mIsRefund is set. updateUITextViewAmount formats the entry into that view. onResume sets the
 * toolbar title, colour, background and navigation icon, and onPause empties the title again, so
 * the title lasts only while this screen is resumed.
 */
package com.cyvenia.mintegrate.ui.defaultUI.payment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.fragments.CalculatorFragment;
import com.cyvenia.mintegrate.ui.utils.StringUtil;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

public class CalculatorAmountFragment extends CalculatorFragment{
    protected TextView amountTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.fragment_calculator);
        setHasOptionsMenu(true);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.initView(inflater, container, savedInstanceState);
        amountTextView = (TextView) view.findViewById(R.id.textViewAmount);
        // INVISIBLE keeps the view's space in the layout, so hiding the amount does not move the
        // other views.
        if(!mCalculatorUICustomization.isShowTextViewAmount())
            amountTextView.setVisibility(View.INVISIBLE);
        if(mIsRefund)
            amountTextView.setTextColor(getActivity().getResources().getColor(R.color.red));
        return view;
    }

    /**
     * Does not call super. The pay action is renamed only when it is the first item of the
     * inflated menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.payment_calculator_menu, menu);
        if(mIsRefund){
            MenuItem item = menu.getItem(0);
            if(item.getItemId() == R.id.toolbar_menu_pay){
                item.setTitle("Refund");
            }
        }
    }

    @Override
    protected void updateUITextViewAmount() {
        // The entry is treated as hundredths and divided by 100 before formatting; for example,
        // 1234 becomes 12.34.
        String stringAmount = StringUtil.getCurrencyFormattedString(Double.valueOf(mActivePaymentAmountEntry) / 100);
        // Does nothing until initView has assigned the view.
        if (amountTextView != null) {
            amountTextView.setText(stringAmount);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mIsRefund) {
            ((ToolbarTitleListener) getParentFragment()).setTitle("Refund");
            ((ToolbarTitleListener) getParentFragment()).setTitleColor(getResources().getColor(R.color.red));
        }
        else {
            ((ToolbarTitleListener) getParentFragment()).setTitle("New Sale");
        }

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        // The background colour resource comes from the calculator customization's action bar
        // settings and is resolved on each resume.
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(mCalculatorUICustomization.getActionBarUICustomization().getActionBarBackgroundColor())));

        // Home-up is shown in both branches. Only when neither mIsFromAppSwtich nor mIsRefund is
        // set does it get the navigation icon; otherwise the current indicator is kept.
        if (!mIsFromAppSwtich && !mIsRefund) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.icon_navigation);
        }else{
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((ToolbarTitleListener) getParentFragment()).setTitle("");
    }
}
