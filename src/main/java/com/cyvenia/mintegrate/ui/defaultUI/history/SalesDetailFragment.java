/*
 * Shows transaction details in the sales layout, reusing TransactionDetailFragment but hiding its
 * send-receipt holder. The toolbar gets a fixed title through the parent fragment, and the
 * inherited isShowLogoutMenu flag decides which menu items appear.
 */
package com.cyvenia.mintegrate.ui.defaultUI.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.fragments.TransactionDetailFragment;
import com.cyvenia.mintegrate.ui.utils.MenuHelper;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

public class SalesDetailFragment extends TransactionDetailFragment{
    private final String className = SalesDetailFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.fragment_sales_details);
        setHasOptionsMenu(true);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.initView(inflater, container, savedInstanceState);
        // GONE removes the holder from the layout, so it takes no space.
        mLLSendReceiptHolder.setVisibility(View.GONE);
        return view;
    }

    /**
     * Does not call super. With isShowLogoutMenu set, an existing logout item is hidden, and if
     * there is none the detail menu is inflated. Without the flag the whole menu is emptied.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isShowLogoutMenu) {
            if (menu.findItem(R.id.toolbar_menu_logout) != null){
                MenuHelper.hideMenu(R.id.toolbar_menu_logout, menu);
            }
            else{
                inflater.inflate(R.menu.transaction_detail_menu, menu);
            }
        }else{
            menu.clear();
        }
        String title = "Transaction Detail";
        ((ToolbarTitleListener) getParentFragment()).setTitle(title);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeAsUpIndicator(R.drawable.ic_ab_back_holo_dark);
    }
}
