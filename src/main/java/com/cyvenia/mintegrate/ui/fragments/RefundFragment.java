/*
 * Lets a user look up a past transaction by a 12-character invoice number, then start a refund or
 * void, print a receipt, or send one by SMS or email. Each lookup, print or send starts an SDK
 * session that is registered in the shared session holder. The global current-operation value is
 * set before session.next(), so onCompletion can tell a detail lookup from a receipt result. Child
 * fragments replace one another in a single container: a loading screen, then the transaction
 * detail, then a thank-you screen whose done button shows the detail again. The refund or void
 * request is not submitted here but packed into a bundle for the host callback. The
 * isTransactionDetailShow flag switches the menu and the back and home handling between the
 * invoice form and the detail view.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenia.mintegrate.android.printer.PrinterInfo;
import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.GetTransactionDetailsRequest;
import com.cyvenia.mintegrate.core.requests.PrintReceiptRequest;
import com.cyvenia.mintegrate.core.requests.SendReceiptRequest;
import com.cyvenia.mintegrate.core.requests.SubmitRefundRequest;
import com.cyvenia.mintegrate.core.requests.SubmitVoidRequest;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.ui.MintegrateUI;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.TransactionDetailUICustomization;
import com.cyvenia.mintegrate.ui.customization.UICustomization.RollbackType;
import com.cyvenia.mintegrate.ui.handler.ReceiptSender;
import com.cyvenia.mintegrate.ui.model.SessionHolder;
import com.cyvenia.mintegrate.ui.utils.CurrencyUtils;
import com.cyvenia.mintegrate.ui.utils.CurrentOperationHolder;
import com.cyvenia.mintegrate.ui.utils.DialogCallBackListener;
import com.cyvenia.mintegrate.ui.utils.DialogUtil;
import com.cyvenia.mintegrate.ui.utils.KeyboardUtil;
import com.cyvenia.mintegrate.ui.utils.Navigator;
import com.cyvenia.mintegrate.ui.utils.ProgressDialogUtil;
import com.cyvenia.mintegrate.ui.utils.ReceiptValidator;
import com.cyvenia.mintegrate.ui.utils.UserSettingManager;
import com.cyvenia.mintegrate.ui.widget.BackPressListener;
import com.cyvenia.mintegrate.ui.widget.BaseEventListener;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Serves as the SDK session callback and as the listener for its child detail and thank-you
 * fragments, receipt sending and printer selection, so every result comes back through this one
 * object.
 */
public class RefundFragment extends MintParentBaseFragment<RefundFragment.RefundCallback>
		implements Callback,
		ICustomizable<TransactionDetailUICustomization>,
		ThankyouFragment.DoneCallback,
		TransactionDetailFragment.Callback2,
		ReceiptSender.OnReceiptSentListener,
		BackPressListener,
		ToolbarTitleListener,
		PrintReceiptRequest.PrintReceiptCallback {
	private String TAG = RefundFragment.class.getName();
	private TextView mEditTextInvoiceNumber;
	/**
	 * Filled by injection in onCreate; each get() supplies the detail fragment shown after a
	 * successful lookup.
	 */
	@Inject
	Provider<TransactionDetailFragment>  mTransactionDetailFragmentProvider;
	/**
	 * Holds the last lookup result so that onAllDonePressed can show the same transaction again
	 * after the thank-you screen.
	 */
	private GetTransactionDetailsResponse mTransactionDetailsResponse;
	private ReceiptSender mSendReceiptService;
	private TransactionDetailUICustomization mTransactionDetailUICustomization;
	private View loadingSpinner;
	private View topView;
	private View mFragmentContainer;
	private TextView tv_toolbar_title;
	private TextView mTextViewSpinner;
	/**
	 * REFUND until onCreate reads the rollback type from the global UI customization; that type
	 * picks the toolbar title and decides whether onRequestRefund builds a refund or a void
	 * request.
	 */
	private RollbackType mRollbackType = RollbackType.REFUND;
	/**
	 * True from showTransactionDetailsFragment until back or home closes the detail;
	 * onCreateOptionsMenu, onBackPress and the home button all branch on it.
	 */
	private boolean isTransactionDetailShow = false;

	public RefundFragment() {
	}

	/**
	 * The session is registered and the operation set to GET_ITEM_DETAILS before next(), so that
	 * onCompletion casts the response to GetTransactionDetailsResponse and shows the detail.
	 */
	private void fetchTransactionDetailByInvoice(String invoiceNumber) {
		try {
			GetTransactionDetailsRequest request = new GetTransactionDetailsRequest();
			request.setAuthToken(mSessionHolder.getAuthToken());
			request.setInvoiceNumber(invoiceNumber);

			final Session session = Mintegrate.getTransactionDetails(request, this, getActivity());
			if (session != null) {
				mSessionHolder.addSession(this, session);
				CurrentOperationHolder.setCurrent(CurrentOperationHolder.Operation.CURRENT_OPERATION_GET_ITEM_DETAILS);
				session.next();
			}
		} catch (MintegrateException e) {
			// When the SDK refuses the request, its session is closed and the exception message is
			// shown in an OK dialog.
			mSessionHolder.closeSession(this);
			DialogUtil.showOKDialog(getActivity(),
					getString(R.string.app_name), e.getMessage(),
					getString(R.string.alert_btn_ok), null, false);

			if (e.getMessage().contains("rooted")) {
				e.printStackTrace();
			}
		}
	}

	private void handlePrintReceipt(String transactionRequestId) {
		final PrintReceiptRequest request = new PrintReceiptRequest();
		request.setTransactionRequestId(transactionRequestId);
		request.setAuthToken(mSessionHolder.getAuthToken());

		// Copies each authorized printer from user settings into the request; a null or empty list
		// adds nothing.
		List<String> authorizedPrinter = UserSettingManager.getInstance().getAuthorizedPrinter();
		if (authorizedPrinter != null && authorizedPrinter.size() != 0) {
			for (String printer:authorizedPrinter) {
				request.getAuthorizedPrinters().add(printer);
			}
		}
		try {
			// Set before the SDK call so that a successful print reaches onSentSmsOrEmail(true)
			// through onCompletion; any exception hides the progress dialog, closes the session
			// and resets the operation to NONE.
			CurrentOperationHolder
					.setCurrent(CurrentOperationHolder.Operation.CURRENT_OPERATION_PRINT_RECEIPT);
			final Session session = Mintegrate.printReceipt(request, this,
					getActivity());

			if (session != null) {
				mSessionHolder.addSession(this, session);
				session.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			ProgressDialogUtil.hideProgress();
			mSessionHolder.closeSession(this);
			CurrentOperationHolder
					.setCurrent(CurrentOperationHolder.Operation.CURRENT_OPERATION_NONE);
		}
	}

	private void handleSendReceipt(String transactionRequestId, String sms,
                                   String email) {
		final SendReceiptRequest request = new SendReceiptRequest();
		request.setAuthToken(mSessionHolder.getAuthToken());
		request.setTransactionRequestId(transactionRequestId);
		request.setEmail(email);
		request.setSMS(sms);

		try {
			// Reuses the PRINT_RECEIPT operation, so a successful send also ends in the thank-you
			// screen through onCompletion.
			CurrentOperationHolder
					.setCurrent(CurrentOperationHolder.Operation.CURRENT_OPERATION_PRINT_RECEIPT);

			final Session session = Mintegrate.sendReceipt(request, this,
					getActivity());
			if (session != null) {
				mSessionHolder.addSession(this, session);
				session.next();
			}
		} catch (MintegrateException e) {
			e.printStackTrace();
			mSessionHolder.closeSession(this);
			CurrentOperationHolder
					.setCurrent(CurrentOperationHolder.Operation.CURRENT_OPERATION_NONE);
			// On failure the spinner is hidden and onSentSmsOrEmail(false) shows the not-sent
			// dialog.
			loadingSpinner.setVisibility(View.INVISIBLE);
			onSentSmsOrEmail(false);
		}
	}

	private void hideLoadingFragment(){
		Fragment loadingFragment = getChildFragmentManager().findFragmentById(R.id.fragment_history_container_above);
		// Removes the container's fragment only when it is a LoadingFragment, so a detail or
		// thank-you fragment there is left in place.
		if (loadingFragment instanceof LoadingFragment){
			Navigator.remove(getChildFragmentManager(), loadingFragment);
		}
	}

	public static RefundFragment newInstance(Bundle bundle) {
		RefundFragment fragment = new RefundFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private void resetActionBar() {
		// setTitle ignores its argument, and invalidating the menu reruns onCreateOptionsMenu so
		// the refund action returns once the detail flag is cleared.
		setTitle("");

		getActionBar().setHomeAsUpIndicator(R.drawable.icon_navigation);
		getActionBar().invalidateOptionsMenu();
	}

	private void showLoadingFragment(String loadingText) {
		LoadingFragment loadingFragment = FragmentFactory.setFragmentWithCustomization(new LoadingFragment(), mTransactionDetailUICustomization);
		Bundle bundle = new Bundle();
		// The text reaches LoadingFragment under the "loading.text" argument key.
		bundle.putString("loading.text", loadingText);
		loadingFragment.setArguments(bundle);
		Navigator.replaceFragment(getChildFragmentManager(), loadingFragment, R.id.fragment_history_container_above, true, "");
	}

	private void showLoadingSpinner(String loadingText) {
		loadingSpinner.setVisibility(View.VISIBLE);
		// A null text keeps the spinner's previous label; home-as-up stays disabled while the
		// spinner shows.
		if (loadingText != null) {
			mTextViewSpinner.setText(loadingText);
		}
		getActionBar().setDisplayHomeAsUpEnabled(false);
	}

	private void showThankyouFragment() {
		Navigator.replaceFragment(getChildFragmentManager(), new ThankyouFragment(), R.id.fragment_history_container_above, true, Navigator.AnimationType.Default);
	}

	private void showTransactionDetailsFragment(GetTransactionDetailsResponse gtdr) {
		// The flag is set before navigation so the menu and the back handling treat the screen as
		// the detail view; the response travels as a Parcelable under "salesDetails".
		isTransactionDetailShow = true;
		loadingSpinner.setVisibility(View.GONE);
		TransactionDetailFragment fragment = mTransactionDetailFragmentProvider.get();
		FragmentFactory.setFragmentWithCustomization(fragment, mTransactionDetailUICustomization);
		Bundle bundle = new Bundle();
		bundle.putParcelable("salesDetails", gtdr);
		fragment.setArguments(bundle);
		Navigator.replaceFragmentWithPopback(getChildFragmentManager(), fragment, R.id.fragment_history_container_above, Navigator.AnimationType.Default, Navigator.AnimationType.Default);
	}

	@Override
	public void onAllDonePressed() {
		showTransactionDetailsFragment(mTransactionDetailsResponse);
	}

	@Override
	public boolean onBackPress() {
		// Returns false after closing the detail and restoring the invoice form, and true when the
		// form was already showing.
		if (isTransactionDetailShow) {
			isTransactionDetailShow = false;
			resetActionBar();
			Fragment loadingFragment = getChildFragmentManager().findFragmentById(R.id.fragment_history_container_above);
			Navigator.remove(getChildFragmentManager(), loadingFragment);
			topView.setVisibility(View.VISIBLE);
			return false;
		}

		return true;
	}

	@Override
	public void onCompletion(Session paramSession, BaseResponse paramBaseResponse) {
		// Results that arrive while the fragment is not visible are ignored.
		if (!isVisible())
			return ;
		hideLoadingFragment();
		ProgressDialogUtil.hideProgress();
		loadingSpinner.setVisibility(View.INVISIBLE);
		mFragmentContainer.setVisibility(View.VISIBLE);
		// Close the current session
		mSessionHolder.closeSession(this);

		// Routes by the operation recorded when the request started: a lookup stores and shows the
		// detail, while a print or send shows the thank-you screen.
		if (CurrentOperationHolder.getCurrent() == CurrentOperationHolder.Operation.CURRENT_OPERATION_GET_ITEM_DETAILS) {
			mTransactionDetailsResponse = (GetTransactionDetailsResponse) paramBaseResponse;
			showTransactionDetailsFragment(mTransactionDetailsResponse);
		} else if (CurrentOperationHolder.getCurrent() == CurrentOperationHolder.Operation.CURRENT_OPERATION_PRINT_RECEIPT) {
			onSentSmsOrEmail(true);
		}

		// The host is notified after each handled completion, whatever the operation.
		if (mCallback != null) {
			mCallback.onCompletion();
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		// Injection runs before super.onCreate so the detail provider is ready, and the rollback
		// type is read before any title is set.
		MintegrateUI.getInstance().getInjector().inject(this);
		mRollbackType = MintegrateUI.getInstance().getUICustomization().getRollbackType();

		super.onCreate(bundle);
		// Default used when setUICustomization was not called first; onCreateView reads the
		// toolbar color from it.
		if (mTransactionDetailUICustomization == null) {
			mTransactionDetailUICustomization = new TransactionDetailUICustomization();
		}
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		if (isTransactionDetailShow) {
			// While the detail shows, the refund action is removed so the invoice cannot be
			// resubmitted over it.
			menu.clear();
		} else {
			menuInflater.inflate(R.menu.payment_refund_menu, menu);

			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeAsUpIndicator(R.drawable.icon_navigation);
		}
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		View rootView = layoutInflater.inflate(R.layout.fragment_refund_transaction_detail, viewGroup, false);

		mEditTextInvoiceNumber = (EditText) rootView.findViewById(R.id.ed_refund_invoice_number);
		((InputMethodManager)getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(mEditTextInvoiceNumber, InputMethodManager.SHOW_IMPLICIT);
		loadingSpinner = rootView.findViewById(R.id.loadingSpinner);
		topView  = rootView.findViewById(R.id.top_view);
		mFragmentContainer = rootView.findViewById(R.id.fragment_history_container_above);
		tv_toolbar_title = (TextView) rootView.findViewById(R.id.fragment_tool_bar_title);
		mTextViewSpinner = (TextView) rootView.findViewById(R.id.fragment_refund_spinner_text);
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.fragment_refund_toolbar);

		setActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.icon_navigation);
		toolbar.setBackgroundColor(getResources().getColor(mTransactionDetailUICustomization.getActionBarUICustomization().getActionBarBackgroundColor()));

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Closing the session here keeps no SDK session tied to a destroyed view, and the host is
		// told the screen is finished.
		mSessionHolder.closeSession(this);

		if (mCallback != null) {
			mCallback.onCompletion();
		}
		super.onDestroyView();
	}

	@Override
	public void onError(Session paramSession,
			MintegrateError.Error paramError) {
		ProgressDialogUtil.hideProgress();
		resetActionBar();
		hideLoadingFragment();
		loadingSpinner.setVisibility(View.INVISIBLE);
		mFragmentContainer.setVisibility(View.VISIBLE);
		topView.setVisibility(View.VISIBLE);

		mSessionHolder.closeSession(this);
		switch (paramError.getCode()) {
		// Codes 50001 to 50003 show the SDK message as a toast; any other code shows a dialog,
		// with the typed invoice appended when the debug code is 503, e.g. message + " " +
		// invoice.
		case 50001:
		case 50002:
		case 50003:
			Toast.makeText(getActivity(), paramError.getMessage(), Toast.LENGTH_LONG).show();
			break;

		default:
			String msg = paramError.getMessage();
			if (paramError.getDebugDetails() != null && paramError.getDebugDetails().getCode() == 503) {
				msg = paramError.getMessage() +" "
				+ mEditTextInvoiceNumber.getText().toString();
			}
			DialogUtil.showOKDialog(getActivity(), "Error", msg, getString(R.string.alert_btn_ok), null, false);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int menuindex = menuItem.getItemId();

		KeyboardUtil.hideSoftKeyboard(getActivity());
		if (menuindex == R.id.toolbar_menu_refund) {
			String invoiceNumber = mEditTextInvoiceNumber.getText().toString();
			// Only exactly 12 characters pass; an 11-character entry shows the error and keeps the
			// form. Otherwise the loading screen is shown and the form hidden before the lookup
			// starts.
			if (invoiceNumber.equals("") || invoiceNumber.length() != 12) {
				DialogUtil.showOKDialog(getActivity(), "Error", getString(R.string.error_insufficient_invoice_number), getString(R.string.alert_btn_ok), null, false);
				return true;
			}

			showLoadingFragment(getString(R.string.loading));
			topView.setVisibility(View.GONE);
			fetchTransactionDetailByInvoice(invoiceNumber);
		} else if (menuindex == android.R.id.home) {
			// Same closing steps as onBackPress; with no detail showing, home goes to the host's
			// onHomeButtonClicked instead.
			if (isTransactionDetailShow) {
				isTransactionDetailShow = false;
				resetActionBar();
				Fragment loadingFragment = getChildFragmentManager().findFragmentById(R.id.fragment_history_container_above);
				Navigator.remove(getChildFragmentManager(), loadingFragment);
				topView.setVisibility(View.VISIBLE);

			} else if (mCallback != null) {
				mCallback.onHomeButtonClicked();
			}
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onReceiptSent(final GetTransactionDetailsResponse trans, String sms,
                              String email, boolean isPrintReceipt) {
		// Print requests skip contact validation; sends need an SMS or email accepted by
		// ReceiptValidator, then the container is hidden and a spinner shown while sending.
		if (isPrintReceipt || ReceiptValidator.validateReceiptContact(getActivity(), sms, email)) {
			if (!isPrintReceipt)
			{
				if (ReceiptValidator.validateReceiptContact(getActivity(), sms,	email)) {
					mFragmentContainer.setVisibility(View.INVISIBLE);
					showLoadingSpinner("Sending receipt......");
					handleSendReceipt(trans.getTransactionRequestId(), sms, email);
				}
			} else {
				// The connecting progress dialog stays up until onStartPrinting, printer selection
				// cancel or a print failure hides it.
				ProgressDialogUtil.showProgress(getActivity(), getResources().getString(R.string.msg_connect_printer));
				handlePrintReceipt(trans.getTransactionRequestId());
			}
		}
	}

	@Override
	public void onRequestRefund(GetTransactionDetailsResponse gtdr) {
		// Refundable amount is (amount minus refunded) / 100.0; e.g. amount "1500" and refunded
		// "500" give 10.0, which CurrencyUtils formats. Only the refund request carries it.
		double rebatablerefunedAmount = (Double.valueOf(gtdr.getAmount()) - Double.valueOf(gtdr.getRefundedAmount())) / 100.0;
		Bundle bundle = new Bundle();
		if (mRollbackType == RollbackType.REFUND) {
			SubmitRefundRequest submitRefundRequest = new SubmitRefundRequest();
			submitRefundRequest.setRefundableAmount(CurrencyUtils.convertPureString(rebatablerefunedAmount));
			submitRefundRequest.setAmount(gtdr.getAmount());
			submitRefundRequest.setNotes(gtdr.getNotes());
			submitRefundRequest.setRefundSourceTransactionRequestId(gtdr.getTransactionRequestId());
			submitRefundRequest.setAuthToken(SessionHolder.getInstance().getAuthToken());
			// Both request types go under the same key, and the history flag is added, so the host
			// handles refund and void alike through onDoRefund.
			bundle.putParcelable("com.cyvenia.mintegrate.refund_request", submitRefundRequest);
		} else {
			SubmitVoidRequest submitVoidRequest = new SubmitVoidRequest();
			submitVoidRequest.setAmount(gtdr.getAmount());
			submitVoidRequest.setAuthToken(SessionHolder.getInstance().getAuthToken());
			submitVoidRequest.setVoidSourceTransactionRequestId(gtdr.getTransactionRequestId());
			bundle.putParcelable("com.cyvenia.mintegrate.refund_request", submitVoidRequest);
		}

		bundle.putBoolean("com.cyvenia.mintegrate.from.trans.history", true);		
		if (mCallback != null) {
			mCallback.onDoRefund(bundle);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle("");
		// The action bar's own title is hidden; the toolbar TextView shows Refund or Void instead.
		getActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	public void onSentSmsOrEmail(boolean isSent) {
		KeyboardUtil.hideSoftKeyboard(getActivity());

		if (isSent) {
			showThankyouFragment();
		} else {
			// The not-sent dialog's OK restores the container hidden while sending.
			DialogUtil.showYESNODialog(getActivity(),
					getString(R.string.error),
					getString(R.string.receipt_not_sent),
					getString(R.string.alert_btn_ok), null,
					new DialogCallBackListener() {
						public void run() {
							mFragmentContainer.setVisibility(View.VISIBLE);
						}
					}, null, false);
		}
	}

	@Override
	public void onStartPrinting() {
		// Swaps the connecting progress dialog for the inline spinner and hides the container
		// while printing runs.
		mFragmentContainer.setVisibility(View.INVISIBLE);
		showLoadingSpinner("Printing receipt......");
		ProgressDialogUtil.hideProgress();
	}

	@Override
	public void onWaitForPrinterSelection(final Session session,
			final ArrayList<PrinterInfo> printers) {
		// The model names keep the order of the printers list, so the dialog's index selects the
		// matching PrinterInfo.
		final CharSequence[] printerModels = new CharSequence[printers.size()];
		for (int x = 0; x < printerModels.length; x++) {
			printerModels[x] = printers.get(x).getPrinterModel();
		}

		DialogUtil.showOptionDialog(getActivity(),
				"Pick a printer", printerModels,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PrinterInfo printer = printers.get(which);
						session.nextWithParameter(printer);
					}
				}, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancel sends a request flagged as cancelled through the session and then
						// closes the session registered for this fragment.
						ProgressDialogUtil.hideProgress();
						PrintReceiptRequest request = new PrintReceiptRequest();
						request.setCancelPrintReceipt(true);
						session.nextWithParameter(request);
						mSessionHolder.getSession(RefundFragment.this).close();
					}

				});

	}

	@Override
	public void setTitle(String title) {
		// The argument is ignored; the title follows the rollback type.
		if (mRollbackType == RollbackType.REFUND) {
			tv_toolbar_title.setText("Refund");
		} else {
			tv_toolbar_title.setText("Void");
		}
	}

	@Override
	public void setTitleColor(int color) {
		tv_toolbar_title.setTextColor(color);
	}

	@Override
	public void setUICustomization(TransactionDetailUICustomization customization) {
		mTransactionDetailUICustomization = customization;
	};


	/**
	 * onDoRefund receives the bundle built in onRequestRefund; onCompletion follows each handled
	 * SDK result and the destruction of the view.
	 */
	public interface RefundCallback extends BaseEventListener {
		void onCompletion();
		void onDoRefund(Bundle bundle);
	}
}
