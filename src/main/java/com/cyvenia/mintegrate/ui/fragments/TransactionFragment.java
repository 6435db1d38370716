/*
 * Runs the transaction history screen: a list fragment sits in the lower container of a sliding
 * pane, and detail, advanced-search, loading and thank-you fragments go into the upper container,
 * which closing the pane brings into view. When the arguments ask for one transaction's details,
 * the list is skipped and those fragments replace each other in the lower container instead. Every
 * backend call goes through an SDK session that is registered with the session holder and tagged
 * in CurrentOperationHolder before next() starts it, and onCompletion branches on that tag to
 * decide what the response means. A submitted search is kept in temp fields and promoted to the
 * last-search fields only when it returns rows; paging then repeats the saved search while the
 * list is in search mode.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenia.mintegrate.android.printer.PrinterInfo;
import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.GetTransactionDetailsRequest;
import com.cyvenia.mintegrate.core.requests.GetTransactionsRequest;
import com.cyvenia.mintegrate.core.requests.PrintReceiptRequest;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.requests.SendReceiptRequest;
import com.cyvenia.mintegrate.core.requests.SubmitRefundRequest;
import com.cyvenia.mintegrate.core.requests.SubmitVoidRequest;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.ui.MintegrateUI;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.TransactionListUICustomization;
import com.cyvenia.mintegrate.ui.customization.TransactionViewCustomization;
import com.cyvenia.mintegrate.ui.customization.UICustomization;
import com.cyvenia.mintegrate.ui.handler.ReceiptSender;
import com.cyvenia.mintegrate.ui.model.AdvanceSearchData;
import com.cyvenia.mintegrate.ui.model.SessionHolder;
import com.cyvenia.mintegrate.ui.utils.AutoLogoutService;
import com.cyvenia.mintegrate.ui.utils.CurrencyUtils;
import com.cyvenia.mintegrate.ui.utils.CurrentOperationHolder;
import com.cyvenia.mintegrate.ui.utils.DialogCallBackListener;
import com.cyvenia.mintegrate.ui.utils.DialogUtil;
import com.cyvenia.mintegrate.ui.utils.KeyboardUtil;
import com.cyvenia.mintegrate.ui.utils.Navigator;
import com.cyvenia.mintegrate.ui.utils.ProgressDialogUtil;
import com.cyvenia.mintegrate.ui.utils.ReceiptValidator;
import com.cyvenia.mintegrate.ui.utils.UILogger;
import com.cyvenia.mintegrate.ui.utils.UserSettingManager;
import com.cyvenia.mintegrate.ui.widget.BackPressListener;
import com.cyvenia.mintegrate.ui.widget.BaseEventListener;
import com.cyvenia.mintegrate.ui.widget.FullScreenSlidingPaneLayout;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Acts as the parent of the history child fragments, receiving their callbacks (fetch more rows,
 * fetch details, search, send or print a receipt, refund) and forwarding completion, errors, new
 * sale, logout and refund requests to the host through mCallback.
 */
public class TransactionFragment extends MintParentBaseFragment<TransactionFragment.TransactionEventListener>
        implements Callback, FragmentManager.OnBackStackChangedListener, PrintReceiptRequest.PrintReceiptCallback,
        ICustomizable<TransactionViewCustomization>, AdvancedSearchFragment.SearchListener,
        ThankyouFragment.DoneCallback, TransactionDetailFragment.Callback2,
        TransactionListFragment.TransactionListCallback, TransactionErrorFragment2.OnErrorDoneListener,
        ReceiptSender.OnReceiptSentListener, BackPressListener, ToolbarTitleListener {
    private FrameLayout emptyView;
    private Toolbar toolbar;
    private TextView tv_central_toolbar_title;
    /**
     * Argument key for a parcelled transactions request, read only when the detail-request key is
     * absent.
     */
    public static final String ARG_REQUEST_TRANSACTIONS = "com.cyvenia.mintegrate.android.request_transactions";
    /**
     * Argument key for the boolean that makes onActivityCreated fetch one transaction's details
     * instead of showing the list.
     */
    public static final String ARG_REQUEST_IS_TRANSACTION_DETAIL = "com.cyvenia.mintegrate.android.request_is_transaction_detail";
    /**
     * Argument key for a parcelled details request; only its summary's transaction request id is
     * kept.
     */
    public static final String ARG_REQUEST_TRANSACTION_DETAIL = "com.cyvenia.mintegrate.android.request_transaction_detail";
    /**
     * Page size put on every history request; the arguments can override it, defaulting to 10.
     */
    private int defaultNumberOfRecord = 10;

    private String TAG = TransactionFragment.class.getName();
    /**
     * Also decides the container: true puts detail, loading and thank-you fragments in the lower
     * container, false in the upper one.
     */
    private boolean isRequestForTransactionDetail = false;
    /**
     * Summary whose details getTransactionDetail asks for; set by onFetchItemDetails just before
     * the call.
     */
    private GetTransactionsResponse.TransactionSummary mTransactionSummary;
    /**
     * Last details response, passed to each new detail fragment under the "salesDetails" key.
     */
    private GetTransactionDetailsResponse mTransactionDetailsResponse;
    private ArrayList<GetTransactionsResponse.TransactionSummary> mTransactionSummaries;
    /**
     * Request parcelled in the arguments; for a details request its summary id is copied into
     * mTransactionRequestID.
     */
    private RequestBase mRequestBase;
    /**
     * Id from which processTransactionDetailFromRequest builds a bare summary.
     */
    private String mTransactionRequestID;
    /**
     * When set, the Up button is hidden on view creation and shown again once a request completes
     * or fails, and back presses are consumed in detail-only mode.
     */
    private boolean mIsFromAppSwitch = false;
    private boolean mIsFromEasyIntegration = false;
    private boolean mIsShowLogoutMenu = false;
    private TransactionViewCustomization mTransactionViewCustomization;
    /**
     * Read once in onCreate from the global UI customization; onRequestRefund builds a refund
     * request for REFUND and a void request otherwise.
     */
    private UICustomization.RollbackType mRollbackType;
    private TransactionListUICustomization mTransactionListUICustomization;
    private boolean mIsShowTransationDetail = false;
    /**
     * Open shows the list; closing reveals the upper container, and opening again pops whatever
     * the upper container holds.
     */
    private FullScreenSlidingPaneLayout mSlidingPaneLayout;
    private FrameLayout mFrameLayoutSearchView;
    private TextView mTextViewSearchHint;
    private TextView mTextViewSearchString;
    private FrameLayout mFrameLayoutSearchMask;
    /**
     * Provider, so each advanced search gets a new fragment instance; the list fragment below is
     * one injected instance reused for the whole screen.
     */
    @Inject
    Provider<AdvancedSearchFragment> mAdvancedSearchFragmentProvider;
    @Inject
    TransactionListFragment mTransactionListFragment;
    @Inject
    Provider<TransactionDetailFragment> mTransactionDetailFragmentProvider;
    private View mTransactionAboveContainer = null;

    /**
     * Search whose results are on screen; onFetchItems reuses these while the list is in search
     * mode, and saveSearchData leaves at most one of the pair non-null.
     */
    private String lastSearchString = null;
    private AdvanceSearchData lastAdvancedSearchData;

    /**
     * Search just submitted and not yet answered; it becomes the last search only if its response
     * has at least one summary.
     */
    private String tempSearchString = null;
    private AdvanceSearchData tempAdvancedSearchData;
    /**
     * True from the moment a history request carries a search until its completion, start failure,
     * or a default-branch error.
     */
    private boolean isSearching = false;


    /**
     * Implemented by the host; these calls are how the screen leaves itself for a new sale, a
     * refund flow, or an error display.
     */
    public interface TransactionEventListener extends BaseEventListener {

        public void onDoNewSale();

        public void onTransactionError(MintegrateError.Error error);

        public void onTransactionsCompletion();

        public void onDoRefund(Bundle billingTrans);
    }

    /**
     * Arguments are attached before the fragment is attached, so onCreate can read every key from
     * them.
     */
    public static TransactionFragment newInstance(Bundle args) {
        TransactionFragment fragment = new TransactionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public TransactionFragment() {
    }

    /**
     * Asks whichever fragment is in the lower container; the answer is false when that container
     * holds anything other than the list, as in detail-only mode, or nothing.
     */
    private boolean isInSearchMode() {

        boolean isSearchMode = false;

        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_history_container_below);
        if (fragment instanceof TransactionListFragment) {
            isSearchMode = ((TransactionListFragment) fragment).isSearchMode();
        }

        return isSearchMode;
    }

    /**
     * Clears only the saved search; the temp fields of an in-flight search are left as they are.
     */
    private void clearSearchCache() {
        lastSearchString = null;
        lastAdvancedSearchData = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Injection happens first, so the providers and the list fragment are set before any later
        // step touches them.
        MintegrateUI.getInstance().getInjector().inject(this);

        mRollbackType = MintegrateUI.getInstance().getUICustomization().getRollbackType();

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // A customization set through setUICustomization before creation is kept; only a missing
        // one is replaced with defaults.
        if (mTransactionViewCustomization == null)
            mTransactionViewCustomization = new TransactionViewCustomization();

        Bundle bundle = getArguments();
        if (bundle != null) {
            isRequestForTransactionDetail = getArguments().getBoolean(ARG_REQUEST_IS_TRANSACTION_DETAIL);
            // Each flag defaults to false and the page size to 10 when its key is absent.
            mIsFromAppSwitch = getArguments().getBoolean("com.cyvenia.mintegrate.request_from_app_switch", false);
            mIsFromEasyIntegration = getArguments().getBoolean("com.cyvenia.mintegrate.request_from_easy_integration", false);
            mIsShowLogoutMenu = getArguments().getBoolean("com.cyvenia.mintegrate.show_logout_menu", false);
            defaultNumberOfRecord = getArguments().getInt("com.cyvenia.mintegrate.android.transaction_record_number", 10);

            // When both request keys are present the details request wins and the transactions
            // request is ignored.
            if (getArguments().containsKey(ARG_REQUEST_TRANSACTION_DETAIL)) {
                GetTransactionDetailsRequest transactionDetailsRequest = getArguments().getParcelable(ARG_REQUEST_TRANSACTION_DETAIL);
                mRequestBase = transactionDetailsRequest;
                mTransactionRequestID = ((GetTransactionDetailsRequest) mRequestBase)
                        .getTransactionSummary().getTransactionRequestId();
            } else if (getArguments().containsKey(ARG_REQUEST_TRANSACTIONS)) {
                mRequestBase = getArguments().getParcelable(ARG_REQUEST_TRANSACTIONS);
            }

            String apiKey = bundle.getString("com.cyvenia.mintegrate.api_key");
            String clientSecret = bundle.getString("com.cyvenia.mintegrate.client_secret_key");

            String authToken = bundle.getString("com.cyvenia.mintegrate.auth_token");

            String countryCode = bundle.getString("com.cyvenia.mintegrate.country_code");

            // Credentials are stored and passed to the SDK only when both the API key and the
            // client secret are present; country code and auth token are stored even if null.
            if (apiKey != null && clientSecret != null) {
                SessionHolder sessionHolder = SessionHolder.getInstance();
                sessionHolder.setApiKey(apiKey);
                sessionHolder.setClientSecretKey(clientSecret);
                sessionHolder.setCountryCode(countryCode);
                sessionHolder.setAuthToken(authToken);
                Mintegrate.setApiKeyClientSecretKey(sessionHolder.getApiKey(), sessionHolder.getClientSecretKey(),sessionHolder.getCountryCode());
            }
        }

        // Started or restarted on every creation of this fragment, so opening the history screen
        // counts as activity for auto-logout.
        AutoLogoutService.getService().startOrRestart();

        Map<Integer, Integer> map = new LinkedHashMap<>();
        map.put(0, R.layout.listview_section_sales_history);
        map.put(1, R.layout.listview_item_sales_history);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View toReturn = inflater.inflate(R.layout.fragment_transaction, container, false);
        tv_central_toolbar_title = (TextView) toReturn.findViewById(R.id.fragment_tool_bar_title);
        emptyView = (FrameLayout) toReturn.findViewById(R.id.listview_empty_view);
        mTransactionAboveContainer = toReturn.findViewById(R.id.fragment_history_container_above);

        mSlidingPaneLayout = (FullScreenSlidingPaneLayout) toReturn.findViewById(R.id.fragment_history_sliding_pane);
        // Starts open so the list in the lower container is what the user sees first.
        mSlidingPaneLayout.openPane();

        mSlidingPaneLayout.setPanelSlideListener(new FullScreenSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelOpened(View view) {

                // pop searchfragment in transaction fragment
                Fragment f = getChildFragmentManager().findFragmentById(
                        R.id.fragment_history_container_above);
                // Runs only if the upper container holds a fragment; popping with a null name and
                // the inclusive flag empties the whole child back stack, and
                // executePendingTransactions applies it at once rather than later.
                if (f != null) {
                    getChildFragmentManager().popBackStackImmediate(null,
                            getChildFragmentManager().POP_BACK_STACK_INCLUSIVE);
                    getChildFragmentManager().executePendingTransactions();
                    // Checks the fragment found before the pop; only an advanced-search fragment
                    // leads to the options menu being rebuilt.
                    if (f instanceof AdvancedSearchFragment) {
                        getActionBar().invalidateOptionsMenu();
                    }
                }
            }

            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelClosed(View view) {

            }
        });

        mFrameLayoutSearchView = (FrameLayout) toReturn.findViewById(R.id.frameLayoutSearchView);
        mTextViewSearchHint = (TextView) toReturn.findViewById(R.id.textViewSearchHint);
        mTextViewSearchString = (TextView) toReturn.findViewById(R.id.textViewSearchString);
        mFrameLayoutSearchMask = (FrameLayout) toReturn.findViewById(R.id.frameLayoutSearchMask);



        // getColor takes a resource id, so the customization's background and action bar values
        // are color resource ids, not color values.
        toReturn.setBackgroundColor(getResources().getColor(mTransactionViewCustomization.getTransactionListUICustomization().getViewBackground()));

        toolbar = (Toolbar) toReturn.findViewById(R.id.fragment_history_tool_bar);
        setActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(mTransactionViewCustomization.getActionBarUICustomization().getActionBarBackgroundColor()));

        // The Up arrow stays hidden until the first request completes or fails, where onCompletion
        // and onError turn it back on.
        if (mIsFromAppSwitch) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }

        return toReturn;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Detail-only mode never adds the list fragment; it goes straight to a details fetch built
        // from the argument's request id.
        if (isRequestForTransactionDetail)
            processTransactionDetailFromRequest();
        else
            showTransactionListView();
    }


    @Override
    protected void closeSession() {
        SessionHolder.getInstance().closeSession(this);
    }

    @Override
    public void onDestroyView() {

        // Hides the progress dialog and closes this fragment's session so neither outlives the
        // view.
        if (ProgressDialogUtil.isShowing())
            ProgressDialogUtil.hideProgress();

        SessionHolder.getInstance().closeSession(TransactionFragment.this);

        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();

        // The SDK is told about returning to the foreground only while a session is registered for
        // this fragment.
        Session session = SessionHolder.getInstance().getSession(this);
        if (session != null) {
            Mintegrate.handleGoingToForeground();
        }
    }


    /**
     * The session is closed on every completion, but the response is handled only while the
     * fragment is visible; when it is not, the current operation tag and host are left untouched.
     * Example: a search that returns three rows sets the total, opens the pane, saves the search
     * and enters search mode before the rows reach the list.
     */
    @Override
    public void onCompletion(Session session, BaseResponse response) {
        ProgressDialogUtil.hideProgress();
        mSessionHolder.closeSession(TransactionFragment.this);
        if (mIsFromAppSwitch) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (isVisible()) {
            if (CurrentOperationHolder.getCurrent() ==
                    CurrentOperationHolder.Operation.CURRENT_OPERATION_GET_TRANSACTION_HISTORY) {

                // A search response is only treated as a search result when it has at least one
                // summary; an empty result leaves the last saved search unchanged, but the rows are
                // still passed to the list below. Either way the search has ended.
                if (isSearching) { // search result
                    GetTransactionsResponse tix_summary_response = (GetTransactionsResponse) response;
                    if (tix_summary_response != null &&
                            tix_summary_response.getTransactionSummaries().size() > 0) {
                        String total = ((GetTransactionsResponse) response).getTotal();
                        mTransactionListFragment.setTotal(total);

                        if (!mSlidingPaneLayout.isOpen()) {
                            mSlidingPaneLayout.openPane();
                        }

                        saveSearchData(); // save search data!
                        mTransactionListFragment.enterSearchMode();
                    }
                    isSearching = false;
                }

                mTransactionListFragment.setResultData(response);
            } else if (CurrentOperationHolder.getCurrent() ==
                    CurrentOperationHolder.Operation.CURRENT_OPERATION_GET_ITEM_DETAILS) {
                // The menu is cleared because the detail fragment now owns the toolbar's actions.
                mTransactionDetailsResponse = (GetTransactionDetailsResponse) response;
                showTransactionDetailsFragment();
                toolbar.getMenu().clear();
                mIsShowTransationDetail = true;
            } else if (CurrentOperationHolder.getCurrent() ==
                    CurrentOperationHolder.Operation.CURRENT_OPERATION_PRINT_RECEIPT) {
                // The same tag is set by both printing and sending, so a finished send and a
                // finished print both lead to the thank-you screen.
                onSentSmsOrEmail(true);
            }
            // Reset after handling so a later callback is not matched to this operation.
            CurrentOperationHolder.setCurrent(CurrentOperationHolder.Operation.CURRENT_OPERATION_NONE);

            if (mCallback != null)
                mCallback.onTransactionsCompletion();
        }
    }

    /**
     * The first block nulls tempAdvancedSearchData whenever a simple string is pending, so the
     * second block then runs only for an advanced search. Example: doSimpleSearch with "1234" ends
     * with lastSearchString "1234" and lastAdvancedSearchData null.
     */
    private void saveSearchData() {
        if (tempSearchString != null) {
            lastAdvancedSearchData = null;
            tempAdvancedSearchData = null;
            lastSearchString = tempSearchString;
        }

        if (tempAdvancedSearchData != null) {
            lastSearchString = null;
            tempSearchString = null;
            lastAdvancedSearchData = tempAdvancedSearchData;
        }

    }

    @Override
    public void onError(Session session, MintegrateError.Error error) {

        if (mIsFromAppSwitch) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        int code = error.getCode();
        // errors with code 70001 are ignored and leave the session open
        if (code != 70001) {
            ProgressDialogUtil.hideProgress();
            switch (code) {
                // These three codes have no break: the toast is shown and control falls into the
                // 30001 case, which reports the error to the host.
                case 50001:
                case 50002:
                case 50003:
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                case 30001:
                    mCallback.onTransactionError(error);
                    break;
                // Any other code also ends a pending search and resets the list view before
                // reporting, unlike the listed codes, which leave the list as it is.
                default:
                    if (isSearching) {
                        isSearching = false;
                    }

                    mTransactionListFragment.resetListView();
                    mCallback.onTransactionError(error);
                    break;
            }
            // Reached for every code except 70001.
            mSessionHolder.closeSession(this);
        }
    }

    @Override
    public void onWaitForPrinterSelection(final Session session, final ArrayList<PrinterInfo> printers) {

        // Model names are built in the same order as the printers list, so the dialog's index maps
        // straight back to the chosen PrinterInfo.
        CharSequence[] values = new CharSequence[printers.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = printers.get(i).getPrinterModel();
        }
        DialogUtil.showOptionDialog(getActivity(), "Select a printer", values, new DialogInterface.OnClickListener() {

            // If user select a printer then execute Next task,
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrinterInfo printer = printers.get(which);
                // The session resumes with the chosen printer as its parameter.
                session.nextWithParameter(printer);
            }
        }, new DialogInterface.OnCancelListener() {

            // On cancel, abort printing and close the session
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling hands the session a print request flagged as cancelled, then closes
                // the session registered for this fragment.
                ProgressDialogUtil.hideProgress();
                PrintReceiptRequest printRcptRequest = new PrintReceiptRequest();
                printRcptRequest.setCancelPrintReceipt(true);
                session.nextWithParameter(printRcptRequest);
                mSessionHolder.getSession(TransactionFragment.this).close();
            }
        });
    }

    @Override
    public void onFetchItems(String transactionRequestId, boolean includePreviousItems, String numOfItems) {
        // The third argument reaches getTransactionHistory as the request's transactions request
        // id; in search mode the saved search is repeated so further pages stay within the search
        // results.
        if (isInSearchMode()) {
            getTransactionHistory(lastSearchString, includePreviousItems, numOfItems, lastAdvancedSearchData);
        } else {
            getTransactionHistory(null, includePreviousItems, numOfItems, null);
        }
    }

    @Override
    public void setUICustomization(TransactionViewCustomization customization) {
        // Views and child fragments read this when they are built, so a later change only reaches
        // fragments created afterwards.
        mTransactionViewCustomization = customization;
    }

    @Override
    public void onFetchItemDetails(GetTransactionsResponse.TransactionSummary item) {
        mTransactionSummary = item;
        // Avoids stacking a second progress dialog when one is already shown, as in detail-only
        // mode.
        if (!ProgressDialogUtil.isShowing())
            ProgressDialogUtil.showProgress(getActivity(), "Loading...");
        getTransactionDetail();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        KeyboardUtil.hideSoftKeyboard(getActivity());
        int id = item.getItemId();
        // Up first opens a closed pane, which pops the upper fragments; with the pane open it
        // leaves search mode, and only outside search mode does it leave the screen.
        if (id == android.R.id.home) {
            if (!mSlidingPaneLayout.isOpen()) {
                mSlidingPaneLayout.openPane();
            } else {
                if (isInSearchMode()) {
                    ((TransactionListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_history_container_below)).exitSearchMode();
                    clearSearchCache();

                    if (!mSlidingPaneLayout.isOpen())
                        mSlidingPaneLayout.openPane();
                } else {
                    // Embedded launches (app switch or easy integration) leave through the
                    // activity's back handling; otherwise the host decides what Home means.
                    if (!mIsFromAppSwitch && !mIsFromEasyIntegration) {
                        if (mCallback != null) {
                            mCallback.onHomeButtonClicked();
                        }
                    } else {
                        getActivity().onBackPressed();
                    }
                }
            }
        } else if (id == R.id.toolbar_menu_new_sale) {
            if (mCallback != null) {
                mCallback.onDoNewSale();
            }
        } else if (id == R.id.toolbar_menu_refine_search) {
            // Shows the advanced-search fragment over the list and closes the pane to reveal it.
            showAdvancedSearch();
        } else if (id == R.id.toolbar_menu_logout) {
            mCallback.onLogoutClicked();
        } else
            return super.onOptionsItemSelected(item);

        return true;
    }


    @Override
    public void onBackStackChanged() {
        // The listener removes itself on the first back stack change it receives.
        getChildFragmentManager().removeOnBackStackChangedListener(this);
    }

    ////////////////  transaction /////////////////////////////////////////////////////////////////////////


    private void getTransactionHistory(String searchString, boolean includePreviousItems, String lastItemId, AdvanceSearchData advanceSearchData) {

        // Builds one history page request and starts it; the response arrives in onCompletion
        // under the history tag, and failure to start is reported here.
        try {

            // Any simple or advanced search marks the request as a search, so onCompletion applies
            // search handling to it.
            if (searchString != null || advanceSearchData != null) {
                isSearching = true;
            }

            GetTransactionsRequest transactions_request = new GetTransactionsRequest();

            transactions_request.setAuthToken(mSessionHolder.getAuthToken());

            transactions_request.setNumberofRecords(defaultNumberOfRecord);
            transactions_request.setLatest(includePreviousItems);
            transactions_request.setTransactionsRequestId(lastItemId);

            // The advanced form's stan field goes into the search string; a non-empty simple
            // string set below overrides it. Example: stan "000123" with no simple string sends
            // "000123".
            if (advanceSearchData != null) {
                transactions_request.setSearchString(advanceSearchData.stan);
                transactions_request.setCardHolderName(advanceSearchData.cardHolderName);
                transactions_request.setCardNumber(advanceSearchData.cardNumber);
                transactions_request.setSalesNotes(advanceSearchData.salesNote);
                transactions_request.setStartDate(advanceSearchData.startDate);
                transactions_request.setEndDate(advanceSearchData.endDate);
            }

            if (searchString != null && searchString.length() > 0) {
                transactions_request.setSearchString(searchString);
            }

            // Only a returned session is registered, tagged and started; without one nothing else
            // happens here.
            Session session = Mintegrate.getTransactions(transactions_request, this, getActivity());
            if (session != null) {
                mSessionHolder.addSession(this, session);
                CurrentOperationHolder.setCurrent(CurrentOperationHolder.Operation.CURRENT_OPERATION_GET_TRANSACTION_HISTORY);
                session.next();
            }
        } catch (MintegrateException e) {
            // A failure to start ends the search and is shown as the detail request's is; only
            // messages mentioning "rooted" are logged.
            ProgressDialogUtil.hideProgress();
            isSearching = false;
            mSessionHolder.closeSession(this);
            DialogUtil.showOKDialog(getActivity(), getString(R.string.app_name), e.getMessage(), getString(R.string.alert_btn_ok), null, false);
            if (e.getMessage().contains("rooted")) {
                UILogger.logWarn(TAG, e.getMessage());
            }
        }
    }


    /**
     * Depends on mTransactionSummary having been set first, which onFetchItemDetails does.
     */
    private void getTransactionDetail() {


        try {

            GetTransactionDetailsRequest item_detail_request = new GetTransactionDetailsRequest();
            item_detail_request.setAuthToken(mSessionHolder.getAuthToken());
            item_detail_request.setTransactionSummary(mTransactionSummary);
            Session session = Mintegrate.getTransactionDetails(item_detail_request, this, getActivity());
            if (session != null) {
                mSessionHolder.addSession(this, session);
                CurrentOperationHolder.setCurrent(CurrentOperationHolder.Operation.CURRENT_OPERATION_GET_ITEM_DETAILS);
                session.next();
            }
        } catch (MintegrateException e) {
            ProgressDialogUtil.hideProgress();
            mSessionHolder.closeSession(this);
            DialogUtil.showOKDialog(getActivity(), getString(R.string.app_name), e.getMessage(), getString(R.string.alert_btn_ok), null, false);

            if (e.getMessage().contains("rooted")) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a summary carrying only the request id from the arguments and takes the same path as
     * tapping a list row.
     */
    private void processTransactionDetailFromRequest() {
        ProgressDialogUtil.hideProgress();
        GetTransactionsResponse.TransactionSummary summary = new GetTransactionsResponse.TransactionSummary();
        summary.setTransactionRequestId(mTransactionRequestID);
        onFetchItemDetails(summary);
    }

    private void showTransactionListView() {
        // Arguments and customization are applied only while the list fragment is not yet added;
        // setting arguments on an added fragment throws.
        if (mTransactionListFragment == null || !mTransactionListFragment.isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.cyvenia.mintegrate.request_from_app_switch", mIsFromAppSwitch);
            bundle.putBoolean("com.cyvenia.mintegrate.request_from_easy_integration", mIsFromEasyIntegration);
            bundle.putBoolean("com.cyvenia.mintegrate.show_logout_menu", mIsShowLogoutMenu);
            mTransactionListFragment.setArguments(bundle);
            mTransactionListFragment.setUICustomization(mTransactionViewCustomization.getTransactionListUICustomization());
            Navigator.replaceFragment(getChildFragmentManager(), mTransactionListFragment, R.id.fragment_history_container_below, false);
        }
    }

    private void showTransactionDetailsFragment() {

        // A fresh detail fragment each time, given the last details response and the launch flags.
        TransactionDetailFragment detailFragment = mTransactionDetailFragmentProvider.get();
        FragmentFactory.setFragmentWithCustomization(detailFragment,
                mTransactionViewCustomization.getTransactionDetailUICustomization());
        Bundle args = new Bundle();
        args.putParcelable("salesDetails", mTransactionDetailsResponse);
        args.putBoolean("com.cyvenia.mintegrate.request_from_app_switch", mIsFromAppSwitch);
        args.putBoolean("com.cyvenia.mintegrate.show_logout_menu", mIsShowLogoutMenu);
        detailFragment.setArguments(args);

        // In detail-only mode the detail replaces whatever is in the lower container; otherwise it
        // goes in the upper one and the pane closes to show it.
        if (isRequestForTransactionDetail) {
            Navigator.replaceFragment(getChildFragmentManager(),
                    detailFragment, R.id.fragment_history_container_below, true,
                    Navigator.AnimationType.Default);
        } else {
            Navigator.replaceFragment(getChildFragmentManager(),
                    detailFragment, R.id.fragment_history_container_above, true,
                    Navigator.AnimationType.Default);

            mSlidingPaneLayout.closePane(); // bring the detail panel into view
        }
    }


    /**
     * Copies the user's authorized printers into the request and starts a print session; the
     * selection dialog and start of printing come back through the print callbacks.
     */
    private void handlePrintReceipt(String transactionRequestId) {
        PrintReceiptRequest printrcptrequest = new PrintReceiptRequest();
        printrcptrequest.setTransactionRequestId(transactionRequestId);
        printrcptrequest.setAuthToken(mSessionHolder.getAuthToken());
        printrcptrequest.setPrintReceiptCallback(this);

        UserSettingManager usrMgr = UserSettingManager.getInstance();
        List<String> authorizedPrinters = usrMgr.getAuthorizedPrinter();
        if (authorizedPrinters != null && authorizedPrinters.size() != 0) {
            Iterator<String> printerIterator = authorizedPrinters.iterator();
            while (printerIterator.hasNext()) {
                printrcptrequest.getAuthorizedPrinters().add(printerIterator.next());
            }
        }
        try {
            // Tagged before the session starts so its completion is routed to the thank-you path.
            CurrentOperationHolder.setCurrent(CurrentOperationHolder.Operation.CURRENT_OPERATION_PRINT_RECEIPT);
            Session session = Mintegrate.printReceipt(printrcptrequest, this, getActivity());
            if (session != null) {
                mSessionHolder.addSession(this, session);
                session.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ProgressDialogUtil.hideProgress();
            mSessionHolder.closeSession(this);
            CurrentOperationHolder.setCurrent(CurrentOperationHolder.Operation.CURRENT_OPERATION_NONE);
        }
    }

    /**
     * Sends the receipt to the given mobile and email through a session tagged like printing, so
     * success also ends on the thank-you screen.
     */
    private void handleSendReceipt(String transactionRequestId, String mobile, String email) {

        SendReceiptRequest sendrcptrequest = new SendReceiptRequest();
        sendrcptrequest.setAuthToken(mSessionHolder.getAuthToken());
        sendrcptrequest.setTransactionRequestId(transactionRequestId);
        sendrcptrequest.setEmail(email);
        sendrcptrequest.setSMS(mobile);

        try {
            CurrentOperationHolder.setCurrent(CurrentOperationHolder.Operation.CURRENT_OPERATION_PRINT_RECEIPT);
            Session session = Mintegrate.sendReceipt(sendrcptrequest, this, getActivity());
            if (session != null) {
                mSessionHolder.addSession(this, session);
                session.next();
            }

        } catch (MintegrateException e) {
            e.printStackTrace();
            mSessionHolder.closeSession(this);
            CurrentOperationHolder.setCurrent(CurrentOperationHolder.Operation.CURRENT_OPERATION_NONE);
            onSentSmsOrEmail(false);
        }
    }

    @Override
    public void onAllDonePressed() {
        if (mIsFromEasyIntegration) {
            getActivity().onBackPressed();
        } else {
            showTransactionDetailsFragment();
        }
    }

    @Override
    public void onErrorDone() {
    }

    @Override
    public void onStartPrinting() {
        ProgressDialogUtil.hideProgress();
        showLoadingFragment(getString(R.string.printingreceipt));
        toolbar.getMenu().clear();
    }


    @Override
    public void onSentSmsOrEmail(boolean success) {
        KeyboardUtil.hideSoftKeyboard(getActivity());
        // On failure the dialog's OK action shows the details again, built from the last details
        // response.
        if (success) {
            showThankyouFragment();
        } else {
            DialogUtil.showYESNODialog(getActivity(), getString(R.string.error), getString(R.string.receipt_not_sent), getString(R.string.alert_btn_ok), null, new DialogCallBackListener() {

                @Override
                public void run() {
                    showTransactionDetailsFragment();
                }

            }, null, false);
        }
    }

    private void showThankyouFragment() {
        ThankyouFragment fragment = FragmentFactory.setFragmentWithCustomization(new ThankyouFragment(), mTransactionViewCustomization);
        if (isRequestForTransactionDetail) {
            // The thank-you fragment is added with its class name as the back stack name, in the
            // same container rule as the detail fragment.
            Navigator.replaceFragment(getChildFragmentManager(), fragment, R.id.fragment_history_container_below, true, fragment.getClass().getName());
        } else {
            Navigator.replaceFragment(getChildFragmentManager(), fragment, R.id.fragment_history_container_above, true, fragment.getClass().getName());
        }
    }

    private void showLoadingFragment(String loadingMessage) {
        LoadingFragment loading = FragmentFactory.setFragmentWithCustomization(new LoadingFragment(), mTransactionViewCustomization);
        Bundle args = new Bundle();
        // The message is passed under the "loading.text" key; the fragment is added with an empty
        // back stack name.
        args.putString("loading.text", loadingMessage);
        loading.setArguments(args);
        if (isRequestForTransactionDetail) {
            Navigator.replaceFragment(getChildFragmentManager(),
                    loading, R.id.fragment_history_container_below, true, "");
        } else {
            Navigator.replaceFragment(getChildFragmentManager(),
                    loading, R.id.fragment_history_container_above, true, "");
        }
    }

    @Override
    public void onReceiptSent(GetTransactionDetailsResponse item, String mobile, String email, boolean isPrintReceipt) {
        // A send starts only when the contact check passes; an invalid contact leaves the screen
        // unchanged. Printing needs no contact and shows a progress dialog that onStartPrinting
        // later hides.
        if (!isPrintReceipt) {
            if (ReceiptValidator.validateReceiptContact(getActivity(), mobile, email)) {
                showLoadingFragment(getString(R.string.sendingreceipt));
                handleSendReceipt(item.getTransactionRequestId(), mobile, email);
                toolbar.getMenu().clear();
            }
        } else {

            ProgressDialogUtil.showProgress(getActivity(), getResources().getString(R.string.msg_connect_printer));
            handlePrintReceipt(item.getTransactionRequestId());
        }
    }


    @Override
    public void onRequestRefund(GetTransactionDetailsResponse item) {

        // Both amounts are divided by 100 before subtracting. Example: amount "2500" and refunded
        // "1000" give 25.0 - 10.0 = 15.0 as the refundable amount.
        double amount = Double.valueOf(item.getAmount()) / 100;
        double refundedAmount = Double.valueOf(item.getRefundedAmount()) / 100;
        double maxRefundable = amount - refundedAmount;

        Bundle billingTrans = new Bundle();
        // Both request kinds travel under the same bundle key; only the refund request carries the
        // refundable amount and notes.
        if (mRollbackType == UICustomization.RollbackType.REFUND) {
            SubmitRefundRequest request = new SubmitRefundRequest();
            request.setRefundableAmount(CurrencyUtils.convertPureString(maxRefundable));
            request.setNotes(item.getNotes());
            request.setAmount(item.getAmount());
            request.setRefundSourceTransactionRequestId(item.getTransactionRequestId());
            request.setAuthToken(SessionHolder.getInstance().getAuthToken());
            billingTrans.putParcelable("com.cyvenia.mintegrate.refund_request", request);
        } else {
            SubmitVoidRequest request = new SubmitVoidRequest();
            request.setAmount(item.getAmount());
            request.setAuthToken(SessionHolder.getInstance().getAuthToken());
            request.setVoidSourceTransactionRequestId(item.getTransactionRequestId());
            billingTrans.putParcelable("com.cyvenia.mintegrate.refund_request", request);
        }

        // Marks the bundle as coming from transaction history before the host takes over the
        // refund or void flow.
        billingTrans.putBoolean("com.cyvenia.mintegrate.from.trans.history", true);
        if (mCallback != null) {
            mCallback.onDoRefund(billingTrans);
        }

    }

    @Override
    public boolean onBackPress() {
        KeyboardUtil.hideSoftKeyboard(getActivity());
        // In detail-only mode from an app switch the back press is consumed here, so it does not
        // leave the screen.
        if (mIsFromAppSwitch && isRequestForTransactionDetail) {
            return true;
        } else {
            if (!mSlidingPaneLayout.openPane()) {
                mSlidingPaneLayout.openPane();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Clears the shown search text and leaves search mode; the saved search fields are kept.
     */
    public void cancelSearch() {

        mTextViewSearchString.setText("");
        mTransactionListFragment.exitSearchMode();
    }


    @Override
    public void setTitle(String title) {
        tv_central_toolbar_title.setText(title);
    }

    @Override
    public void setTitleColor(int color) {
        tv_central_toolbar_title.setTextColor(color);
    }

    @Override
    public void doAdvancedSearch(AdvanceSearchData searchObj) {

        // The advanced data becomes the pending search and any pending simple string is dropped,
        // so saveSearchData keeps only this search.
        KeyboardUtil.hideSoftKeyboard(getActivity());
        ProgressDialogUtil.showProgress(getActivity(), "Searching...");
        tempAdvancedSearchData = searchObj;
        tempSearchString = null;
        // Passes true and an empty last-item id, the fixed values every new search uses, unlike
        // paging, which passes the list's own values.
        getTransactionHistory(null, true, "", searchObj);
    }

    @Override
    public void doSimpleSearch(String searchStr) {
        KeyboardUtil.hideSoftKeyboard(getActivity());
        ProgressDialogUtil.showProgress(getActivity(), "Searching...");
        // tempAdvancedSearchData is not cleared here; saveSearchData drops it because a simple
        // string is pending.
        tempSearchString = searchStr;
        getTransactionHistory(searchStr, true, "", null);

    }

    @Override
    public void showAdvancedSearch() {
        // The search fragment goes in the upper container, with the same customization object the
        // screen uses.
        AdvancedSearchFragment fragment = mAdvancedSearchFragmentProvider.get();
        FragmentFactory.setFragmentWithCustomization(fragment, mTransactionViewCustomization);
        Navigator.replaceFragment(getChildFragmentManager(), fragment, R.id.fragment_history_container_above, true, Navigator.AnimationType.Default);
        mSlidingPaneLayout.closePane(); // bring the search panel into view
    }

}
