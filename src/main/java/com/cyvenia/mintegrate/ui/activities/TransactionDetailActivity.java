/*
 * Shows one transaction's details behind the easy login screen and runs refunds started from that
 * screen. onCreate takes a GetTransactionDetailsRequest from the intent. With a stored token
 * startTransactionDetail runs at once; otherwise onLoginCompletion calls it after login.
 * startTransactionDetail writes the token into the request and hands it, the credentials and two
 * flags to a TransactionFragment. A refund from that fragment pushes a PaymentFragment under the
 * back-stack name "refund", which onPaymentCompletion pops to return to the details; a payment
 * error or a cancelled login closes the activity.
 */
package com.cyvenia.mintegrate.ui.activities;

import android.os.Bundle;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.requests.GetTransactionDetailsRequest;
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

public class TransactionDetailActivity extends BaseMintegrateActivity implements
	LoginFragment.LoginEventListener, PaymentFragment.PaymentEventListener,
	TransactionFragment.TransactionEventListener {

    /**
     * Read from the intent in onCreate and changed by startTransactionDetail, which sets the auth
     * token on it before bundling; it is dereferenced there without a null check, so it must be
     * present by then.
     */
    private GetTransactionDetailsRequest transactionDetailRequest;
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
	    // Uses the same key that startTransactionDetail uses to pass the request on to
	    // TransactionFragment.
	    transactionDetailRequest = (GetTransactionDetailsRequest) bundle
		    .getParcelable("com.cyvenia.mintegrate.android.request_transaction_detail");
	}

	// Must come before the token check, since startTransactionDetail may run right away and uses
	// transactionCustomization.
	initCustomizations();

	// Reuses the payment layout; its activity_payment_container hosts every fragment this activity
	// shows.
	setContentView(R.layout.activity_payment);

	// If an auth token is already available, skip the login screen
	if (authToken!=null && !authToken.isEmpty())
	    startTransactionDetail(authToken);
	else {
	    // With no stored token, the login fragment is shown and onLoginCompletion continues the
	    // flow.
	    EasyLoginFragment easyLogin = new EasyLoginFragment();
	    Navigator.replaceFragment(getSupportFragmentManager(),
		    easyLogin, R.id.activity_payment_container, false, "");
	}


    }

    @Override
    protected void onResume() {
	super.onResume();
	// Repeated on every resume, so the SDK is set up again with the inherited credentials whenever
	// the activity returns.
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
	// The refund bundle is used exactly as the transaction fragment supplied it; no keys are added
	// here.
	final PaymentFragment paymentFragment = FragmentFactory
		.setFragmentWithCustomization(
			PaymentFragment.newInstance(refundBundle),
			paymentCustomization);
	// Swaps only while the container shows the TransactionFragment; if a refund is requested while
	// the payment screen is already up, the new fragment is dropped.
	if (getSupportFragmentManager().findFragmentById(
		R.id.activity_payment_container) instanceof TransactionFragment) {
	    // The true flag and the name "refund" pair with the popBackStack call in
	    // onPaymentCompletion, which returns to the details screen.
	    Navigator.replaceFragment(getSupportFragmentManager(),
		    paymentFragment, R.id.activity_payment_container, true,
		    "refund");
	}
    }

    @Override
    public void onHomeButtonClicked() {
    }

    private void startTransactionDetail(String token) {
	// put login info
	final Bundle bundle = new Bundle();

	// put transaction detail request
	transactionDetailRequest.setAuthToken(token);
	// The request object carries the token, and the separate auth_token string below carries it
	// too.
	bundle.putParcelable("com.cyvenia.mintegrate.android.request_transaction_detail",
		transactionDetailRequest);
	// Set only here; TransactionHistoryActivity builds its bundle for the same fragment without
	// this key.
	bundle.putBoolean("com.cyvenia.mintegrate.android.request_is_transaction_detail", true);
	bundle.putBoolean("com.cyvenia.mintegrate.request_from_easy_integration", true); // this flag says the origin of the request is Easy Integration 
	bundle.putString("com.cyvenia.mintegrate.api_key", apiKey);
	bundle.putString("com.cyvenia.mintegrate.client_secret_key", clientSecretKey);
	bundle.putString("com.cyvenia.mintegrate.country_code", countryCode);
	bundle.putString("com.cyvenia.mintegrate.auth_token", token);

	TransactionFragment transactionFragment = FragmentFactory
		.setFragmentWithCustomization(
			TransactionFragment.newInstance(bundle),
			transactionCustomization);
	Navigator.replaceFragment(getSupportFragmentManager(),
		transactionFragment, R.id.activity_payment_container, false, "");
    }

    @Override
    public void onPaymentStart() {

    }

    @Override
    public void onPaymentCompletion(BaseResponse paymentResponse,
	    boolean isRefund) {
	// Only a refund pops back to the details; a completed non-refund payment leaves the payment
	// fragment in place.
	if (isRefund)
	    Navigator.popBackStack(getSupportFragmentManager(),
		    "refund");

    }

    @Override
    public void onPaymentError(MintegrateError.Error error, boolean isRefund) {
	// Any payment error, refund or not, closes the whole activity instead of returning to the
	// details.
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

	UISharedPreferencesUtil.saveAuthToken(
		SdkAwareStringConverter.getInstance().translate(
			loginResponse.getAuthToken()), this,
		getClass().getSimpleName());
	// Unlike PaymentActivity, startTransactionDetail does not copy the token into the inherited
	// authToken field.
	startTransactionDetail(loginResponse.getAuthToken());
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
	// Cancelling login ends the activity without showing any transaction.
	finish();
    }

}
