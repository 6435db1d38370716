/*
 * Shows a transaction list behind the easy login screen and runs refunds from it. onCreate reads
 * an optional GetTransactionsRequest. With a stored token startTransactionHistory runs at once;
 * otherwise onLoginCompletion calls it after login. startTransactionHistory passes a
 * TransactionFragment the credentials, the token, the easy-integration flag and, when a request
 * came in, its record count. A refund chosen there pushes a PaymentFragment under the back-stack
 * name "refund", which is popped again when the refund completes; a payment error or a cancelled
 * login closes the activity.
 */
package com.cyvenia.mintegrate.ui.activities;

import android.os.Bundle;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.requests.GetTransactionsRequest;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.core.responses.LoginResponse;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.LoginViewCustomization;
import com.cyvenia.mintegrate.ui.customization.PaymentViewCustomization;
import com.cyvenia.mintegrate.ui.customization.TransactionViewCustomization;
import com.cyvenia.mintegrate.ui.fragments.EasyLoginFragment;
import com.cyvenia.mintegrate.ui.fragments.FragmentFactory;
import com.cyvenia.mintegrate.ui.fragments.LoginFragment;
import com.cyvenia.mintegrate.ui.fragments.PaymentFragment;
import com.cyvenia.mintegrate.ui.fragments.TransactionFragment;
import com.cyvenia.mintegrate.ui.utils.DialogUtil;
import com.cyvenia.mintegrate.ui.utils.Navigator;
import com.cyvenia.mintegrate.ui.utils.SdkAwareStringConverter;
import com.cyvenia.mintegrate.ui.utils.UISharedPreferencesUtil;

public class TransactionHistoryActivity extends BaseMintegrateActivity implements
	LoginFragment.LoginEventListener, PaymentFragment.PaymentEventListener,
	TransactionFragment.TransactionEventListener {

	/**
	 * Only its record count is read, in startTransactionHistory.
	 */
	private GetTransactionsRequest transactionsRequest;
	private LoginViewCustomization loginCustomization;
	private PaymentViewCustomization paymentCustomization;
	private TransactionViewCustomization transactionCustomization;

	private void initCustomizations() {
		loginCustomization = new LoginViewCustomization();

		paymentCustomization = new PaymentViewCustomization();
		transactionCustomization = new TransactionViewCustomization();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// handle incoming request
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Stays null if the extra is absent; startTransactionHistory then passes no record
			// count on.
			transactionsRequest = (GetTransactionsRequest) bundle
					.getParcelable("com.cyvenia.mintegrate.android.request_transactions");
		}

		// Built before startTransactionHistory can run below, because it needs
		// transactionCustomization.
		initCustomizations();

		// Reuses the payment layout and its single fragment container.
		setContentView(R.layout.activity_payment);

		
		// If an auth token is already available, skip the login screen
		if (authToken!=null && !authToken.isEmpty())
			startTransactionHistory(authToken);
		else {
			// With no stored token, the login fragment is shown and onLoginCompletion carries on
			// to the list.
			EasyLoginFragment easyLogin = new EasyLoginFragment();
			Navigator.replaceFragment(getSupportFragmentManager(),
					easyLogin, R.id.activity_payment_container, false, "");
		}



	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, re-applying the inherited credentials to the SDK each time.
		Mintegrate.initialise(this);
		Mintegrate.setApiKeyClientSecretKey(apiKey, clientSecretKey, countryCode);

	}

	@Override
	public void backToTransactionHistory() {
	}

	@Override
	public void onDoNewSale() {
	}

	@Override
	public void onDoRefund(Bundle refundBundle) {
		// The flag is written into the fragment's own bundle object, so the caller's bundle is
		// changed as well; TransactionDetailActivity adds nothing here.
		refundBundle.putBoolean("com.cyvenia.mintegrate.request_from_easy_integration", true); // this flag says the origin of the request is Easy Integration 

		final PaymentFragment paymentFragment = FragmentFactory
				.setFragmentWithCustomization(
						PaymentFragment.newInstance(refundBundle),
						paymentCustomization);
		// Swaps only while the list is showing; a refund request arriving while the payment screen
		// is up is dropped.
		if (getSupportFragmentManager().findFragmentById(
				R.id.activity_payment_container) instanceof TransactionFragment) {
			// The name "refund" matches the popBackStack call in onPaymentCompletion, which brings
			// the list back.
			Navigator.replaceFragment(getSupportFragmentManager(),
					paymentFragment, R.id.activity_payment_container, true,
					"refund");
		}
	}

	@Override
	public void onHomeButtonClicked() {
	}

	private void startTransactionHistory(String token) {
		// put login info
		final Bundle bundle = new Bundle();

		bundle.putString("com.cyvenia.mintegrate.api_key", apiKey);
		bundle.putString("com.cyvenia.mintegrate.client_secret_key", clientSecretKey);
		bundle.putString("com.cyvenia.mintegrate.country_code", countryCode);
		bundle.putString("com.cyvenia.mintegrate.auth_token", token);
		bundle.putBoolean("com.cyvenia.mintegrate.request_from_easy_integration", true);  // this flag says the origin of the request is Easy Integration 

		// Without a request the record-count key is left out of the bundle.
		if (transactionsRequest != null)
			bundle.putInt("com.cyvenia.mintegrate.android.transaction_record_number", transactionsRequest.getNumberofRecords());


		TransactionFragment transactionFragment = FragmentFactory
				.setFragmentWithCustomization(
						TransactionFragment.newInstance(bundle),
						transactionCustomization);
		// Replaces the login fragment, if shown, with the transaction list.
		Navigator.replaceFragment(getSupportFragmentManager(),
				transactionFragment, R.id.activity_payment_container, false, "");
	}

	@Override
	public void onPaymentStart() {

	}

	@Override
	public void onPaymentCompletion(BaseResponse paymentResponse,
			boolean isRefund) {
		// Only a refund pops back to the list; other completions leave the payment fragment
		// showing.
		if (isRefund)
			Navigator.popBackStack(getSupportFragmentManager(),
					"refund");

	}

	@Override
	public void onPaymentError(MintegrateError.Error error, boolean isRefund) {
		// Any payment error ends the activity rather than returning to the list.
		finish();
	}

	@Override
	public void onWaitForSignature(BaseResponse result) {}

	@Override
	public void onWaitForMerchantSignature(BaseResponse result) {}

	@Override
	public void onWaitForSendReceipt(BaseResponse result) {}

	@Override
	public void onWaitForRemoveCard(BaseResponse result) {}

	@Override
	public void onTransactionError(MintegrateError.Error error) {

	}

	@Override
	public void onLoginStart() {

	}

	@Override
	public void onTransactionsCompletion() {

	}

	@Override
	public void onLoginCompletion(LoginResponse loginResponse) {
		// The saved copy is translated and stored with this class's simple name, while
		// startTransactionHistory gets the raw token from the response.
		UISharedPreferencesUtil.saveAuthToken(
				SdkAwareStringConverter.getInstance().translate(
						loginResponse.getAuthToken()), this,
				getClass().getSimpleName());
		
		startTransactionHistory(loginResponse.getAuthToken());
	}

	@Override
	public void onLoginError(MintegrateError.Error error) {
		DialogUtil.showOKDialog(this,
				getResources().getString(R.string.app_name),
				error.getMessage(), "OK", null, false);
	}

	@Override
	public void onLogoutClicked() {

	}

	@Override
	public void onLoginCancel() {
		// Cancelling login ends the activity before any list is shown.
		finish();
	}

}
