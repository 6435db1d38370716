/*
 * Runs a VT payment by validating the request with the access control server and then showing a
 * web page fragment over the host activity. process is driven by state, and Initial moves straight
 * to the MAC step, which sends a "SUBMIT_VT_PAYMENT" validation. On code 200, and only while the
 * handler is still in the MAC step, VTPaymentValidationCallback moves it to the page-loading step
 * and calls process, which adds a WebFragment. reset and cancel both put the handler in the
 * completed state, which process ignores.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;
import android.app.FragmentTransaction;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.dispatch.RequestOperation;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.requests.SubmitVTPaymentRequest;
import com.cyvenia.mintegrate.sdk.dto.EnvironmentRegistry;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;
import com.cyvenia.mintegrate.sdk.webview.WebFragment;

/**
 * VTPaymentHandler class used to create and handle Submit PaymentsRequest
 */
public class VTPaymentHandler implements RequestOperation {
    VTPaymentState state = VTPaymentState.VT_PAYMENT_INITIAL;
    /**
     * Held as the VT payment callback type, so the constructor's cast requires the caller to pass
     * that subtype.
     */
    SubmitVTPaymentRequest.VTPaymentCallback callback;
    Session session;
    private SubmitVTPaymentRequest request;
    private Activity activity;

    /**
     * Constructor
     *
     * @param requestBase SubmitVTPaymentRequest
     * @param callback    VTPaymentCallback
     * @param s           Session
     * @param activity    Activity
     * @throws MintegrateException
     */
    public VTPaymentHandler(RequestBase requestBase, Callback callback, Session s,
                            Activity activity) throws MintegrateException {

        // Runs before the casts, so nulls fail with MintegrateException and a missing environment
        // with IllegalArgumentException before a wrong type can fail with ClassCastException.
        this.checkNotNull(activity, requestBase, callback);
        this.callback = (SubmitVTPaymentRequest.VTPaymentCallback) callback;
        this.request = (SubmitVTPaymentRequest) requestBase;
        this.session = s;
        this.activity = activity;
    }

    /**
     * Package-visible so the validation callback can advance the flow.
     */
    void setState(VTPaymentHandler.VTPaymentState state) {
        this.state = state;
    }

    private void sendValidationRequest(String message) {
        // Each request gets a new callback that holds this handler.
        new ValidationRequest(activity.getPackageName(), message).validate(new VTPaymentValidationCallback(this));
    }

    private void showReceiptFragment() {

        // The fragment is added to the activity's root content view with a fade; commit schedules
        // the transaction rather than running it at once.
        WebFragment fragment = new WebFragment();
        FragmentTransaction fragmentTransaction = activity.getFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(android.R.id.content, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();
    }

    @Override
    public void reset() {
        // Reset puts the handler in the completed state rather than Initial, so process does
        // nothing until the state is set again.
        this.setState(VTPaymentState.VT_PAYMENT_COMPLETED);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void process(Object message) {
        switch (this.state) {
            case VT_PAYMENT_INITIAL:
                // Recurses once, so the MAC branch sends the validation request within the same
                // call.
                setState(VTPaymentState.VT_PAYMENT_MAC);
                process(null);
                break;

            case VT_PAYMENT_MAC:
                sendValidationRequest("SUBMIT_VT_PAYMENT");
                break;
            case VT_PAYMENT_LOADING_PAGE:
                // Reached after VTPaymentValidationCallback sets this state on a 200 validation.
                showReceiptFragment();
                break;
            // VT_PAYMENT_PAGE_LOADED, VT_PAYMENT_SEND_RECEIPT and VT_PAYMENT_COMPLETED do nothing
            // here.
            default:
                break;
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkNotNull(Object... object) throws MintegrateException {

        for (Object o : object) {
            if (o == null)
                throw new MintegrateException(
                        "Object passed to Mintegrate SDK is null");
        }
        // Besides the null checks, an environment must be registered for the current device model,
        // or construction fails with IllegalArgumentException.
        if (null == EnvironmentRegistry.getInstance().getEnvironment(SdkConfig.getDeviceModel()))
            throw new IllegalArgumentException("failed to initialise region configuration");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel() {

        // Same effect as reset: a validation reply that arrives later finds the handler outside
        // the MAC step and is ignored.
        this.setState(VTPaymentState.VT_PAYMENT_COMPLETED);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
    }

    enum VTPaymentState {
        VT_PAYMENT_INITIAL, VT_PAYMENT_MAC, VT_PAYMENT_LOADING_PAGE, VT_PAYMENT_PAGE_LOADED,
        VT_PAYMENT_SEND_RECEIPT, VT_PAYMENT_COMPLETED;

        /**
         * Enum.valueOf throws IllegalArgumentException for an unknown name and
         * NullPointerException for null.
         */
        public static VTPaymentState fromName(String name) {
            return Enum.valueOf(VTPaymentState.class, name);
        }

        /**
         * Returns a fresh copy, so a caller that changes the array affects no one else.
         */
        public static VTPaymentState[] getAllStates() {
            return values().clone();
        }
    }
}
