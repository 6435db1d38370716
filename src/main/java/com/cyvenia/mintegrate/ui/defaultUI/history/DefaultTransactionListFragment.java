/*
 * Customises the shared transaction list screen with its own layout, a collapsible simple search,
 * an advanced-search button and a running sum of the listed amounts. onCreate picks the layout and
 * asks for an options menu, and initView looks up the widgets and wires their listeners. Tapping
 * the search button expands the SearchView with the last query already filled in, and submitting
 * collapses it and passes the trimmed query to mCallback. enterSearchMode and exitSearchMode swap
 * the toolbar title, home indicator and menu item. exitSearchMode also clears the total that
 * setTotal builds up across loaded pages.
 */
package com.cyvenia.mintegrate.ui.defaultUI.history;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.fragments.TransactionListFragment;
import com.cyvenia.mintegrate.ui.utils.CurrencyUtils;
import com.cyvenia.mintegrate.ui.utils.MenuHelper;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

import java.math.BigInteger;

public class DefaultTransactionListFragment extends TransactionListFragment {

    private final String TAG = DefaultTransactionListFragment.class.getSimpleName();
    private SearchView searchView;
    private FrameLayout searchLayout;
    private Button advancedSearchButton;
    private Button searchButton;
    private TextView searchHintText;
    private FrameLayout searchMaskLayout;
    private TextView searchStringText;
    private MenuItem searchMenuItem;
    private TextView totalText2;
    /**
     * Running sum in cents, kept as a decimal string. It starts at "0" so the first BigInteger
     * addition has a valid operand, and exitSearchMode sets it back to "0".
     */
    private String total = "0";


    /**
     * Shows the search button, hint and last-query text only while the SearchView is collapsed
     * (iconified) and hides them while it is expanded. The SearchView layout listener calls it, so
     * it runs after every expand and collapse.
     */
    private void updateNewSaleMenuVisibility(){

        boolean shouldDisplay = searchView.isIconified();
        int visibility = shouldDisplay?View.VISIBLE:View.GONE;
        searchButton.setVisibility(visibility);

        // Checks for null text before reading its length.
        boolean hasSearchText = (searchStringText.getText()!= null && searchStringText.getText().length() > 0);
        searchHintText.setVisibility(visibility);

        // When a query is on show, the hint stays hidden in both states and only the query text is
        // left.
        if (hasSearchText){
            searchHintText.setVisibility(shouldDisplay? View.GONE:View.GONE);
        }

        searchStringText.setVisibility(visibility);
    }

    @Override
    public void enterSearchMode() {
        super.enterSearchMode();
        ((ToolbarTitleListener) getParentFragment()).setTitle("Search Transactions");
        getActionBar().setHomeAsUpIndicator(R.drawable.ic_ab_back_holo_dark);

        // searchMenuItem is set only once onCreateOptionsMenu has run, so it may still be null
        // here.
        if (searchMenuItem != null)
            searchMenuItem.setVisible(false);
    }

    @Override
    public void exitSearchMode() {
        super.exitSearchMode();
        // The SearchView is collapsed and unfocused first, so updateNewSaleMenuVisibility sees it
        // iconified and shows the search widgets again.
        searchView.setIconified(true);
        searchView.clearFocus();
        updateNewSaleMenuVisibility();
        searchMaskLayout.setVisibility(View.GONE);
        totalText2.setVisibility(View.GONE);
        // Resetting the sum makes the next setTotal start from the new result set instead of
        // adding to the search results' total.
        total="0";
        getActionBar().setHomeAsUpIndicator(R.drawable.icon_navigation);
        ((ToolbarTitleListener) getParentFragment()).setTitle("Transaction History");

        if (searchMenuItem != null)
            searchMenuItem.setVisible(true);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.initView(inflater,container,savedInstanceState);
        this.searchLayout = (FrameLayout) view.findViewById(R.id.frameLayoutSearchView);
        this.searchView = (SearchView) view.findViewById(R.id.searchView);
        this.searchButton = (Button) view.findViewById(R.id.fragment_history_button_simple_search);
        this.searchHintText = (TextView) view.findViewById(R.id.textViewSearchHint);
        this.searchStringText = (TextView) view.findViewById(R.id.textViewSearchString);
        this.searchMaskLayout = (FrameLayout) view.findViewById(R.id.frameLayoutSearchMask);
        this.advancedSearchButton = (Button) view.findViewById(R.id.fragment_history_button_advanced_search);
        this.totalText2 = (TextView) view.findViewById(R.id.txt_transaction_total);

        advancedSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback attached, the click does nothing.
                if (mCallback!=null)
                    mCallback.showAdvancedSearch();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The field is collapsed and the mask hidden before the trimmed query goes to
                // mCallback, so "  1234 " is sent as "1234". Returning true marks the submit as
                // handled, so the SearchView does not start its own search.
                searchView.setIconified(true);
                searchView.clearFocus();
                updateNewSaleMenuVisibility();
                searchMaskLayout.setVisibility(View.GONE);

                if (mCallback!=null){

                    mCallback.doSimpleSearch(query.trim());
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Returning false leaves text changes to the SearchView's default handling, so a
                // search runs only on submit.
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchMaskLayout.setVisibility(View.GONE);
                // Returning false lets the SearchView finish its default close after the mask is
                // hidden.
                return false;
            }
        });

        searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Expanding or collapsing the field changes its layout, so the search widgets'
                // visibility is refreshed here instead of in every caller.
                updateNewSaleMenuVisibility();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fills in the last shown query without submitting it (false), shows the mask over
                // the list and then expands the field.
                searchView.setQuery(searchStringText.getText(), false);
                searchMaskLayout.setVisibility(View.VISIBLE);
                searchView.setFocusable(true);
                searchView.setEnabled(true);
                searchView.setIconified(false);
            }
        });

        totalText2.setBackgroundResource(mTransactionListUICustomization.getTotalAmountBackground());
        advancedSearchButton.setTextColor(getResources().getColor(mTransactionListUICustomization.getTotalAmountBackground()));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.fragment_sales_history);
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        if (isSearchMode) {
            ((ToolbarTitleListener) getParentFragment()).setTitle("Search Transactions");
        }
        else {
            ((ToolbarTitleListener) getParentFragment()).setTitle("Transaction History");
        }


        if (mIsShowLogoutMenu) {
            MenuHelper.showMenu(R.id.toolbar_menu_logout, menu);
        }
        // The item is kept so enterSearchMode and exitSearchMode can hide and show it later.
        searchMenuItem = menu.findItem(R.id.toolbar_menu_new_sale);
        getActionBar().setDisplayShowTitleEnabled(false);
        // When the screen is opened from an app switch or from easy integration, or is in search
        // mode, the home icon is a back arrow and the new-sale item is hidden. Otherwise the home
        // icon is the navigation icon.
        if ( mIsFromAppSwitch || mIsFromEasyIntegration || isSearchMode) {
            getActionBar().setHomeAsUpIndicator(R.drawable.ic_ab_back_holo_dark);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            MenuHelper.hideMenu(R.id.toolbar_menu_new_sale,menu);
        }
        else{
            getActionBar().setHomeAsUpIndicator(R.drawable.icon_navigation);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The two entry flags are saved so the toolbar keeps the right home icon and menu after
        // the fragment is recreated. onViewStateRestored reads them back and uses false when a key
        // is missing.
        outState.putBoolean("com.cyvenia.mintegrate.request_from_app_switch", mIsFromAppSwitch);
        outState.putBoolean("com.cyvenia.mintegrate.request_from_easy_integration", mIsFromEasyIntegration);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            mIsFromAppSwitch = savedInstanceState.getBoolean("com.cyvenia.mintegrate.request_from_app_switch", false);
            mIsFromEasyIntegration = savedInstanceState.getBoolean("com.cyvenia.mintegrate.request_from_easy_integration", false);
        }
    }

    @Override
    public void setDataRefreshing() {
        super.setDataRefreshing();
        // New searches are blocked while the list refreshes, and setDataRefreshingComplete enables
        // them again.
        searchButton.setEnabled(false);
        advancedSearchButton.setEnabled(false);

    }

    @Override
    public void setDataRefreshingComplete() {
        super.setDataRefreshingComplete();
        searchButton.setEnabled(true);
        advancedSearchButton.setEnabled(true);
    }

    @Override
    public void setTotal(String total) {

        // when loading more pages, the new page total is added to the running total
        if (isLoadMore()) {
            // BigInteger keeps long lists from overflowing. For example, a running "1500" plus a
            // page total of "250" gives "1750". A non-numeric string makes the constructor throw
            // NumberFormatException.
            BigInteger prev = new BigInteger(this.total);
            this.total = new BigInteger(total).add(prev).toString();
        } else {
            this.total = total;
        }

        // The sum in cents is passed to CurrencyUtils for display.
        String amount = CurrencyUtils.convertCentToDecimalString(this.total);

        totalText2.setText("Total " +getString(R.string.currency_sign)+amount);


        // The label is hidden by exitSearchMode and shown again when the first total arrives.
        if (totalText2.getVisibility()== View.GONE){
            totalText2.setVisibility(View.VISIBLE);
        }
    }
}
