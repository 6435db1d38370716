/*
 * Shows a pull-to-refresh list of transactions grouped under date headers, with a second adapter
 * for search results. Loading is handed to TransactionListCallback: pulling down asks for a fresh
 * first page with an empty token, and pulling up asks for the next page using the active adapter's
 * last request id. Responses come in through setResultData, which groups the summaries by date
 * into the active adapter. resetListView then releases the loading flags and unlocks the new-sale
 * menu. The refresh listener, the click handler and these result methods all share loadingMore,
 * isFetching and isSearchMode.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse.TransactionSummary;
import com.cyvenia.mintegrate.ui.MintegrateUI;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.adapters.HistoryListAdapter;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.TransactionListUICustomization;
import com.cyvenia.mintegrate.ui.model.SalesHistoryItem;
import com.cyvenia.mintegrate.ui.model.SalesHistoryItemHeader;
import com.cyvenia.mintegrate.ui.model.TransactionListItem;
import com.cyvenia.mintegrate.ui.utils.CurrencyUtils;
import com.cyvenia.mintegrate.ui.utils.DateUtil;
import com.cyvenia.mintegrate.ui.utils.UILogger;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

public class TransactionListFragment extends BaseFragment<TransactionListFragment.TransactionListCallback> implements ICustomizable<TransactionListUICustomization> {
    /**
     * The fragment never loads data itself; every fetch, detail lookup and search request leaves
     * through these methods.
     */
    public interface TransactionListCallback {
        public void onFetchItems(String filterString, boolean clearExist, String token);

        public void onFetchItemDetails(GetTransactionsResponse.TransactionSummary transactionSummary);

        public void showAdvancedSearch();

        public void doSimpleSearch(String filterString);
    }

    private static final String LOG_TAG = "TransactionListFragment";
    private PullToRefreshListView refreshListView;
    private HistoryListAdapter listAdapter = null;
    private HistoryListAdapter searchAdapter = null;
    private FrameLayout emptyView;

    private MenuItem newSaleMenuItem;
    private TextView totalText;
    /**
     * True only while a pull-up fetch for the next page is pending. It decides whether
     * addToAdapter clears first or appends, and whether updateTotal adds to the running total.
     */
    private boolean loadingMore;
    /**
     * Set when a fetch starts and cleared only in resetRefreshFlags; while it is true, list item
     * clicks are ignored.
     */
    private boolean isFetching;
    protected boolean isSearchMode;

    protected TransactionListUICustomization mTransactionListUICustomization;

    @Inject
    Provider<SalesHistoryItemHeader> headerProvider;
    @Inject
    Provider<SalesHistoryItem> itemProvider;

    /**
     * Last page received, kept only until resetListView uses its size to decide whether search
     * paging continues.
     */
    private ArrayList<GetTransactionsResponse.TransactionSummary> transactionSummaries;
    /**
     * Guards onResume so the initial refresh is started only once per fragment instance.
     */
    private boolean hasLoaded;

    protected boolean mIsFromAppSwitch = false;
    protected boolean mIsFromEasyIntegration = false;
    protected boolean mIsShowLogoutMenu = false;

    /**
     * Running total as returned by CurrencyUtils.convertCentToDecimalString; empty means no total
     * has been accumulated yet.
     */
    private String totalAmount = "";

    /**
     * Buckets summaries by their formatted date, and LinkedHashMap keeps the dates in first-seen
     * order. If a date cannot be parsed, the raw date string becomes the key, so the item still
     * appears under a header of its own. A null list gives an empty map. Each summary is wrapped
     * in a fresh SalesHistoryItem from the provider.
     */
    private LinkedHashMap<String, List<SalesHistoryItem>> groupByDate(List<TransactionSummary> summaries) {
        LinkedHashMap<String, List<SalesHistoryItem>> result = new LinkedHashMap<String, List<SalesHistoryItem>>();

        if (summaries != null) {
            for (TransactionSummary summary : summaries) {
                String transactionDate = summary.getTransactionDate();
                try {
                    transactionDate = DateUtil.getEEEddMMyyyyFromString(transactionDate);
                } catch (ParseException e) {
                    UILogger.logError(LOG_TAG, "Cannot parse transaction date (" + summary.getTransactionDate() + ")");
                }
                List<SalesHistoryItem> group = result.get(transactionDate);
                if (group == null) {
                    result.put(transactionDate, group = new ArrayList<SalesHistoryItem>());
                }

                SalesHistoryItem item = itemProvider.get();
                item.setTransactionSummary(summary);
                group.add(item);
            }
        }
        return result;
    }

    private void updateNewSaleMenuVisibility() {
        if (newSaleMenuItem != null) {
            // The new-sale action is hidden in search mode and when the screen was launched
            // through easy integration.
            if (isSearchMode == true || mIsFromEasyIntegration == true) {
                newSaleMenuItem.setVisible(false);
            } else {
                newSaleMenuItem.setVisible(true);
            }
        }
    }

    private void fetchItems(String filterString, boolean clearExist, String token) {
        // The busy flag is set even when no callback is attached, and it is cleared only by
        // resetRefreshFlags.
        isFetching = true;

        if (mCallback != null) {
            mCallback.onFetchItems(filterString, clearExist, token);
        }
    }

    private void addToAdapter(List<TransactionSummary> summaries, HistoryListAdapter adapter) {
        // A fresh load replaces the adapter contents; a next-page load keeps them and appends.
        if (!isLoadMore()) {
            adapter.clear();
        }
        LinkedHashMap<String, List<SalesHistoryItem>> history = groupByDate(summaries);

        // The adapter's request ids double as the set of dates that already have a header. If page
        // one ends with Monday items and page two starts with Monday items, the second page's
        // Monday rows follow without a second header.
        for (String key : history.keySet()) {
            SalesHistoryItemHeader header = headerProvider.get();
            header.setTitle(key);

            // Add a section header only once per date
            if (!adapter.getRequestIds().contains(key)) {
                adapter.getItems().add(header);
                adapter.getRequestIds().add(key);
            }
            adapter.getItems().addAll(history.get(key));
        }

        adapter.notifyDataSetChanged();
    }

    private void setEmptyViewVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The next-page token comes from whichever adapter is showing, so list paging and search
     * paging advance independently.
     */
    private String getPagingKey() {
        if (isSearchMode) {
            return searchAdapter.getLastRequestId();
        } else {
            return listAdapter.getLastRequestId();
        }
    }

    private void resetRefreshFlags() {
        loadingMore = false;
        isFetching = false;

        setDataRefreshingComplete();
    }

    /**
     * Search results only page forward, so pull-down is turned off while searching.
     */
    public void enterSearchMode() {
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setAdapter(searchAdapter);
        isSearchMode = true;
    }

    /**
     * The main list adapter is reattached with its items intact; only the search results are
     * discarded, and both pull directions come back.
     */
    public void exitSearchMode() {
        isSearchMode = false;
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        searchAdapter.clear();
        refreshListView.setAdapter(listAdapter);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);

        emptyView = (FrameLayout) view.findViewById(R.id.listview_empty_view);

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadingMore = false;
                setDataRefreshing();
                // A null filter, clearExist true and an empty token request the first page again.
                fetchItems(null, true, "");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadingMore = true;
                setDataRefreshing();
                // The token is taken from the items already shown, before this fetch changes
                // anything.
                String tokenForNextPage = getPagingKey();
                fetchItems(null, false, tokenForNextPage);
            }
        });

        totalText = (TextView) view.findViewById(R.id.txt_transaction_total);

        ListView listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored while a fetch is pending.
                if (!isFetching) {
                    ListView refreshableView = refreshListView.getRefreshableView();
                    // ListView positions count header views, so these are subtracted; with one
                    // header view, position 3 maps to adapter item 2.
                    int startIndex = refreshableView.getHeaderViewsCount();

                    TransactionListItem selectedItem;

                    if (isSearchMode) {
                        selectedItem = searchAdapter.getItems().get(position - startIndex);
                    } else {
                        selectedItem = listAdapter.getItems().get(position - startIndex);
                    }

                    // Date headers are adapter items too; only transaction rows open details.
                    if (selectedItem instanceof SalesHistoryItem) {
                        mCallback.onFetchItemDetails(((SalesHistoryItem) selectedItem).getTransactionSummary());
                    }
                }
            }
        });

        listView.setAdapter(listAdapter);

        // Reads mTransactionListUICustomization, so setUICustomization must have been called
        // before the view is built.
        view.setBackgroundColor(getResources().getColor(mTransactionListUICustomization.getViewBackground()));

        return view;
    }

    public boolean isLoadMore() {
        return loadingMore;
    }

    public boolean isSearchMode() {
        return isSearchMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection fills headerProvider and itemProvider, which groupByDate and addToAdapter
        // depend on.
        MintegrateUI.getInstance().getInjector().inject(this);
        super.onCreate(savedInstanceState);

        // View type 0 is the date section layout and type 1 the transaction row layout; both
        // adapters share this map.
        Map<Integer, Integer> viewTypeMap = new LinkedHashMap<Integer, Integer>();
        viewTypeMap.put(0, R.layout.listview_section_sales_history);
        viewTypeMap.put(1, R.layout.listview_item_sales_history);

        // Both adapters take mTransactionListUICustomization here, so it must be set before
        // onCreate.
        listAdapter = new HistoryListAdapter(getActivity().getApplicationContext(), viewTypeMap, mTransactionListUICustomization);
        searchAdapter = new HistoryListAdapter(getActivity().getApplicationContext(), viewTypeMap, mTransactionListUICustomization);

        // Launch flags default to false when absent; mIsFromEasyIntegration later hides the
        // new-sale action.
        if (getArguments() != null) {
            mIsFromAppSwitch = getArguments().getBoolean("com.cyvenia.mintegrate.request_from_app_switch", false);
            mIsFromEasyIntegration = getArguments().getBoolean("com.cyvenia.mintegrate.request_from_easy_integration", false);
            mIsShowLogoutMenu = getArguments().getBoolean("com.cyvenia.mintegrate.show_logout_menu", false);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.transaction_history_menu, menu);

        newSaleMenuItem = menu.findItem(R.id.toolbar_menu_new_sale);

        // The menu can be built after a fetch has started, so the disabled state is applied again.
        if (isFetching) {
            setDataRefreshing();
        }

        updateNewSaleMenuVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hasLoaded) {
            // Starts the refreshing state only on first display; hasLoaded stops later resumes
            // from repeating it.
            refreshListView.setRefreshing();
            hasLoaded = true;
        }
    }

    public void resetListView() {
        if (refreshListView != null) {
            refreshListView.onRefreshComplete();
            // A search page with fewer than 10 results is treated as the last one, so pulling is
            // disabled; otherwise pull-up stays on for more results. Outside search mode the mode
            // is left as it is.
            if (transactionSummaries != null && transactionSummaries.size() < 10 && isSearchMode) {
                refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else if (isSearchMode) {
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            // Cleared so that a later call without a new response does not reuse this page's size.
            transactionSummaries = null;
            resetRefreshFlags();

            // The empty view follows the main list adapter's count.
            if (listAdapter.getCount() == 0) {
                setEmptyViewVisible(true);
            } else {
                setEmptyViewVisible(false);
            }
        }
    }

    public void setDataRefreshing() {
        // The menu item is null until the options menu exists, so early calls do nothing.
        if (newSaleMenuItem != null)
            newSaleMenuItem.setEnabled(false);
    }

    public void setDataRefreshingComplete() {
        if (newSaleMenuItem != null) newSaleMenuItem.setEnabled(true);
    }

    public void setResultData(BaseResponse response) {
        // A null response or one of another type leaves the adapters unchanged, but resetListView
        // still runs, so the refresh indicator and flags are released.
        if (response != null && response instanceof GetTransactionsResponse) {
            GetTransactionsResponse getTransactionsResponse = (GetTransactionsResponse) response;
            transactionSummaries = getTransactionsResponse.getTransactionSummaries();
            if (isSearchMode) {
                addToAdapter(transactionSummaries, searchAdapter);
            } else {
                addToAdapter(transactionSummaries, listAdapter);
            }
        }

        resetListView();
    }

    public void setTotal(String total) {
    }

    @Override
    public void setUICustomization(TransactionListUICustomization TransactionListUICustomization) {
        this.mTransactionListUICustomization = TransactionListUICustomization;
    }

    /**
     * Accumulates a page total given in cents. On a fresh load the stored total is discarded, so
     * only the given value is formatted. On a next-page load the stored formatted total goes
     * through CurrencyUtils.convertCurrencyToPlain, is parsed as a BigInteger and is added before
     * formatting again. The total must be a plain integer string, or the BigInteger constructor
     * throws NumberFormatException.
     */
    public void updateTotal(String total) {
        if (!loadingMore)
            totalAmount = "";

        BigInteger bigTotal = new BigInteger(total);
        if (!totalAmount.isEmpty()) {
            String plainTotal = CurrencyUtils.convertCurrencyToPlain(totalAmount);
            BigInteger bigTotal2 = new BigInteger(plainTotal);
            bigTotal = bigTotal.add(bigTotal2);
        }

        String formattedTotal = CurrencyUtils.convertCentToDecimalString(bigTotal.toString());
        totalAmount = formattedTotal;

        // The label is built in code from the currency sign resource and the running total, and it
        // is made visible once a total exists.
        totalText.setText("Total " + getString(R.string.currency_sign) + totalAmount);
        totalText.setVisibility(View.VISIBLE);
    }

}
