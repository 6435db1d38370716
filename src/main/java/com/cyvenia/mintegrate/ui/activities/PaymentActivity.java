/*
 * Runs a payment or refund request handed in through the launching intent. If no auth token is
 * held, it shows the easy login screen first, then a payment fragment in a single container.
 * Either onCreate calls startPayment directly, or onLoginCompletion calls it once login succeeds.
 * startPayment packs the inherited credentials, the token and the request into a bundle for
 * PaymentFragment. That fragment reports back through the listener callbacks: completion returns
 * the response to the caller with RESULT_OK and closes the activity, while a payment error or a
 * cancelled login just closes it.
 */
package com.cyvenia.mintegrate.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.requests.SubmitPaymentRequest;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.core.responses.LoginResponse;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.LoginViewCustomization;
import com.cyvenia.mintegrate.ui.customization.PaymentViewCustomization;
import com.cyvenia.mintegrate.ui.fragments.EasyLoginFragment;
import com.cyvenia.mintegrate.ui.fragments.FragmentFactory;
import com.cyvenia.mintegrate.ui.fragments.LoginFragment;
import com.cyvenia.mintegrate.ui.fragments.PaymentFragment;
import com.cyvenia.mintegrate.ui.utils.DialogUtil;
import com.cyvenia.mintegrate.ui.utils.Navigator;
import com.cyvenia.mintegrate.ui.utils.SdkAwareStringConverter;
import com.cyvenia.mintegrate.ui.utils.UISharedPreferencesUtil;

public class PaymentActivity extends BaseMintegrateActivity implements LoginFragment.LoginEventListener,
                                                                       PaymentFragment.PaymentEventListener {

    /**
     * Set only in onCreate from the intent extra, and left null when the launch intent has no
     * extras; its runtime type decides which bundle key startPayment uses.
     */
    private RequestBase request = null;
    private LoginViewCustomization loginCustomization;
    private PaymentViewCustomization paymentCustomization;

    private void initCustomizations() {
	loginCustomization = new LoginViewCustomization();

	paymentCustomization = new PaymentViewCustomization();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// handle incoming request
	Bundle bundle = getIntent().getExtras();
	if (bundle != null) {
	    // The cast accepts any RequestBase subtype; payment and refund are told apart later by
	    // checking for SubmitPaymentRequest.
	    request = (RequestBase) bundle
		    .getParcelable("com.cyvenia.mintegrate.payment");
	}

	// Built before the token check below, because startPayment may run straight away and needs
	// paymentCustomization for the fragment.
	initCustomizations();

	setContentView(R.layout.activity_payment);


	// If an auth token is already available, skip the login screen
	if (authToken!=null && !authToken.isEmpty())
	    startPayment(authToken);
	else {
	    // Without a token the easy login fragment fills the container; a successful login comes
	    // back through onLoginCompletion, which then calls startPayment.
	    EasyLoginFragment easyLogin = new EasyLoginFragment();
	    Navigator.replaceFragment(getSupportFragmentManager(),
		    easyLogin, R.id.activity_payment_container, false, "");
	}



    }

    @Override
    protected void onResume() {
	super.onResume();
	// Runs on every resume, so the SDK is initialised and given the inherited credentials each
	// time the activity returns to the foreground, not only after onCreate.
	Mintegrate.initialise(this);
	Mintegrate.setApiKeyClientSecretKey(apiKey, clientSecretKey, countryCode);
    }

    @Override
    public void onHomeButtonClicked() {

    }

    @Override
    public void onLoginStart() {

    }

    @Override
    public void onLoginCompletion(LoginResponse loginResponse) {

	// The saved copy goes through SdkAwareStringConverter and is stored with this class's simple
	// name, while startPayment below receives the token exactly as the login response returned it.
	UISharedPreferencesUtil.saveAuthToken(
		SdkAwareStringConverter.getInstance().translate(
			loginResponse.getAuthToken()), this,
		getClass().getSimpleName());

	startPayment(loginResponse.getAuthToken());
    }

    @Override
    public void onLoginError(MintegrateError.Error error) {
	DialogUtil.showOKDialog(this,
		getResources().getString(R.string.app_name),
		error.getMessage(), "OK", null, false);
    }

    private void startPayment(String token) {
	// Records the token in the inherited field whether it came from onCreate or from a fresh
	// login.
	authToken = token;

	// put login info
	final Bundle paymentBundle = new Bundle();
	paymentBundle.putString("com.cyvenia.mintegrate.api_key", apiKey);
	paymentBundle.putString("com.cyvenia.mintegrate.client_secret_key", clientSecretKey);
	paymentBundle.putString("com.cyvenia.mintegrate.country_code", countryCode);
	paymentBundle.putString("com.cyvenia.mintegrate.auth_token", authToken);
	
	paymentBundle.putBoolean("com.cyvenia.mintegrate.request_from_easy_integration", true);  // this flag says the origin of the request is Easy Integration 

	// put payment info
	if (request instanceof SubmitPaymentRequest) {
	    paymentBundle
		    .putParcelable("com.cyvenia.mintegrate.payment_request",
			    request);
	} else {
	    paymentBundle.putParcelable("com.cyvenia.mintegrate.refund_request",
		    request);
	}

	PaymentFragment paymentFragment = FragmentFactory
		.setFragmentWithCustomization(
			PaymentFragment.newInstance(paymentBundle),
			paymentCustomization);
	// Replaces whatever fills the container, such as the login fragment, with the payment
	// fragment.
	Navigator.replaceFragment(getSupportFragmentManager(), paymentFragment,
		R.id.activity_payment_container, false, "");
    }

    @Override
    public void onPaymentStart() {}

    @Override
    public void onPaymentCompletion(BaseResponse paymentResponse,
	    boolean isRefund) {
	// A response of any other type leaves the extra null, yet the result code is still RESULT_OK.
	SubmitPaymentResponse response = null;
	if (paymentResponse instanceof SubmitPaymentResponse) {
	    response = (SubmitPaymentResponse) paymentResponse;
	}
	Intent resultIntent = new Intent();
	resultIntent.putExtra("com.cyvenia.mintegrate.payment_response", response);
	setResult(RESULT_OK, resultIntent);
	finish();
    }

    @Override
    public void onPaymentError(MintegrateError.Error error, boolean isRefund) {
	// No result is set, so the caller receives the platform default RESULT_CANCELED with no data.
	finish();
    }

    @Override
    public void backToTransactionHistory() {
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
    public void onLogoutClicked() {

    }

    @Override
    public void onLoginCancel() {
	// Closing here also leaves the result at RESULT_CANCELED.
	finish();
    }

}
