/*
 * SendReceiptFragment screen with its own layout. The toolbar title is set to title_amount once,
 * when the view is built, and turns red when isRefund is set. The transaction history menu is
 * added only when neither isRefund nor isFromEasyIntegration is set, and onResume hides the
 * home-up arrow each time the screen returns.
 */
package com.cyvenia.mintegrate.ui.defaultUI.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.fragments.SendReceiptFragment;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

public class SendReceiptNewFragment extends SendReceiptFragment{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.fragment_send_receipt_new);
        setHasOptionsMenu(true);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.initView(inflater, container, savedInstanceState);
        ((ToolbarTitleListener) getParentFragment()).setTitle(title_amount);
        if(isRefund)
            ((ToolbarTitleListener) getParentFragment()).setTitleColor(getResources().getColor(R.color.red));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Does not call super, so when either flag is set this adds no items.
        if(!isRefund && !isFromEasyIntegration) {
            inflater.inflate(R.menu.transaction_history_menu, menu);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActionBar().setDisplayHomeAsUpEnabled(false);
    }
}
