/*
 * Drives the card payment, refund and void flow in one child container, swapping child screens as
 * the SDK session calls back. A request comes either from the fragment arguments (app switch or
 * easy integration) or from the calculator. processPayment applies any surcharge, submitPayment
 * and submitRefund validate and confirm the request, and proceedPayment or proceedRefund start the
 * SDK session. Most SDK callbacks that carry a Session store it in the shared SessionHolder and
 * show the matching step, such as reader connection, wait for card, authentication, signature,
 * PIN, merchant signature or receipt. User actions on those steps are passed back through
 * nextWithParameter, cancel or close on that stored session. Outcomes reach the host through the
 * activity's PaymentEventListener and the base class callback, while currentState, the fallback
 * flags and the amount strings are shared state read by the show helpers and the error handler.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenia.mintegrate.android.printer.PrinterInfo;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.models.ApplicationSelectionItem;
import com.cyvenia.mintegrate.core.models.UserSetting;
import com.cyvenia.mintegrate.core.requests.CardDetectionModeController;
import com.cyvenia.mintegrate.core.requests.PrintReceiptRequest;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.requests.SendReceiptRequest;
import com.cyvenia.mintegrate.core.requests.SubmitPaymentRequest;
import com.cyvenia.mintegrate.core.requests.SubmitRefundRequest;
import com.cyvenia.mintegrate.core.requests.SubmitVoidRequest;
import com.cyvenia.mintegrate.core.requests.VerifySignatureRequest;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.ui.MintegrateUI;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.PaymentViewCustomization;
import com.cyvenia.mintegrate.ui.customization.UICustomization;
import com.cyvenia.mintegrate.ui.model.PaymentResultHolder;
import com.cyvenia.mintegrate.ui.model.SessionHolder;
import com.cyvenia.mintegrate.ui.utils.AutoLogoutService;
import com.cyvenia.mintegrate.ui.utils.CurrencyUtils;
import com.cyvenia.mintegrate.ui.utils.CurrentOperationHolder;
import com.cyvenia.mintegrate.ui.utils.DialogCallBackListener;
import com.cyvenia.mintegrate.ui.utils.DialogUtil;
import com.cyvenia.mintegrate.ui.utils.KeyboardUtil;
import com.cyvenia.mintegrate.ui.utils.Navigator;
import com.cyvenia.mintegrate.ui.utils.ProgressDialogUtil;
import com.cyvenia.mintegrate.ui.utils.UILogger;
import com.cyvenia.mintegrate.ui.utils.UISharedPreferencesUtil;
import com.cyvenia.mintegrate.ui.utils.UserSettingManager;
import com.cyvenia.mintegrate.ui.utils.WindowHelper;
import com.cyvenia.mintegrate.ui.widget.BackPressListener;
import com.cyvenia.mintegrate.ui.widget.BaseEventListener;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The fragment that handles Mintegrate payments.
 * <p/>
 * The fragment has many different UI states.
 */

public class PaymentFragment extends MintParentBaseFragment<PaymentFragment.PaymentEventListener>
        implements PrintReceiptRequest.PrintReceiptCallback, SubmitPaymentRequest.PaymentCallback,
        SubmitRefundRequest.RefundWithMerchantSignatureCallback,
        SubmitVoidRequest.VoidCallback,
        ICustomizable<PaymentViewCustomization>,
        MerchantSignatureFragment.MerchantSignatureListener,
        SendReceiptFragment.ReceiptCallback, SignatureFragment.SignatureCallback,
        ThankyouFragment.DoneCallback, VerifySignatureFragment.VerifySignatureCallback,
        WaitForCardFragment.PaymentModeListener, ApplicationSelectionFragment.ApplicationSelectionListener,
        TransactionErrorFragment.ErrorClosedListener, BackPressListener,ToolbarTitleListener {

    /**
     * Last error to report. It is set by onError, by a failed submit in proceedPayment or
     * proceedRefund, or by declining a duplicate transaction, and onErrorClosed passes it to the
     * host when the flow was not opened from transaction history.
     */
    private MintegrateError.Error mError;
    private static int mNumberofTrials = 0;
    private static final String TAG = PaymentFragment.class.getName();

    private PaymentEventListener mPaymentEventListener;

    /**
     * Read from the global UI customization in onCreate. REFUND makes proceedRefund submit a
     * refund and display the refundable amount negated; any other value makes it submit a void.
     * onActivityCreated also uses it to choose between prefilling the calculator and starting at
     * once.
     */
    private UICustomization.RollbackType mRollbackType;

    /**
     * Controller handed over by onPrepareToWaitForCard. It tells the wait-for-card screen whether
     * contactless is supported and receives mode changes from onPaymentModeChanged, which ignores
     * them while this is still null.
     */
    private CardDetectionModeController mPaymentMode;

    /**
     * Shared holder, keyed by this fragment, of the live SDK session, the auth token and the keys.
     * Later user actions look the session up here, so the session callbacks store it before
     * showing their step.
     */
    private SessionHolder mSessionHolder;

    /**
     * Dagger providers for the child screens. onCreate injects them before any is used, and each
     * get() yields an instance that a show method then customizes and places in the container.
     */
    @Inject
    Provider<CalculatorFragment> mCalculatorFragmentProvider;

    @Inject
    Provider<AuthenticationFragment> mAuthenticationFragmentProvider;

    @Inject
    Provider<ReaderConnectionFragment> mReaderConnectionFragmentProvider;

    @Inject
    Provider<SignatureFragment> mSignatureFragmentProvider;

    @Inject
    Provider<VerifySignatureFragment> mVerifySignatureFragmentProvider;

    @Inject
    Provider<ThankyouFragment> mThankyouFragmentProvider;

    @Inject
    Provider<MerchantSignatureFragment> mMerchantSignatureFragmentProvider;

    @Inject
    Provider<SendReceiptFragment> mSendReceiptFragmentProvider;

    @Inject
    Provider<WaitForCardFragment> mWaitForCardFragmentProvider;

    /**
     * Response of the current transaction, set at the signature, send-receipt and completion steps
     * and handed to the host on completion. It is reset to null when a new payment or refund
     * starts and after an error that falls to the default branch.
     */
    private SubmitPaymentResponse mPaymentResponse = null;
    private GetTransactionDetailsResponse mRefundTransactionDetails = null;
    /**
     * True when the arguments carried a refund request. It chooses refund or payment in
     * onActivityCreated, selects negative amount display, and is reported with every completion
     * and error.
     */
    protected boolean mIsRefund = false;
    private PaymentViewCustomization mPaymentViewCustomization;
    /**
     * Set by errors 10007 and 10006 respectively, and cleared when a transaction is processed or
     * the user backs out of waiting. Either flag marks the wait-for-card screen as a fallback, and
     * the back flag decides whether error 10010 asks for swipe or chip.
     */
    private boolean mIsFallForward = false;
    private boolean mIsFallBack = false;
    /**
     * Request parceled into the arguments for app switch and easy integration. onActivityCreated
     * starts from it when it has an amount, and the merchant signature steps read its refundable
     * amount and refund source id.
     */
    private RequestBase mInputRequestBase;
    /**
     * Set from the arguments in onActivityCreated. When true, cancels, closed errors and rejected
     * amounts go back to transaction history instead of to the calculator or the host error
     * callback.
     */
    private boolean isFromTransDetails = false;
    /**
     * Upper bound in cents for the surcharge checked in submitPayment. A surcharge of 100000 is
     * rejected, and the message shows the bound divided by 100, that is 999.99.
     */
    private double MAX_SURCHARGE_ALLOWED = 99999;
    /**
     * Prefill for the calculator: amount, refund flag and source transaction id. It is built when
     * a refund from history or a cancelled merchant signature returns to the calculator, and
     * reused when the user backs out of waiting for the reader or card.
     */
    private GetTransactionsResponse.TransactionSummary summary = null;
    /**
     * Entry mode flags from the arguments. Either one makes processPayment take mInputRequestBase
     * instead of the calculator's request and skips the amount confirmation dialog.
     */
    private boolean mIsFromAppSwitch = false;
    private boolean mIsEasyIntegration = false;
    /**
     * Forwarded to the reader connection screen when that screen is given an error string.
     */
    private boolean mIsShowLogoutMenu = false;
    /**
     * Display strings. mCurrentAmount is the formatted total, with a leading minus for refunds,
     * shown on the step screens. mSaleAmount is the amount in cents before surcharge and
     * mSurchargeAmount the surcharge in cents; both go to the wait-for-card screen.
     */
    private String mCurrentAmount = "";
    private String mSurchargeAmount = "";
    private String mSaleAmount = "";
    private TextView tv_central_toolbar_title;
    /**
     * Step the flow is on. onTouch does not restart auto logout during TMS download or
     * authentication, and onError and onWaitForReaderConnection check onWaitingForReader to avoid
     * showing the reader screen twice.
     */
    private enum PaymentState {onCalculator, onWaitingForReader, onWaitingForCard, onTMS, onAuthentication,
        onApplicationSelection, onWaitingForSignature, onWaitingForPin, onSendReceipt};
    private PaymentState currentState = PaymentState.onCalculator;
    /**
     * Ordinal of RequestBase.CARD_DETECTION_MODE. It is taken from the default payment mode
     * preference when a transaction starts, forced to chip by some reader errors and changed by
     * onPaymentModeChanged, then read by onPrepareToWaitForCard to choose the instruction and card
     * type.
     */
    private int mCurrentPaymentMode = 0;
    /**
     * Set by errors 10023 and 10024, which switch to chip, and passed to the wait-for-card screen.
     * It is cleared by the swipe and chip fallbacks and at each processPayment.
     */
    private boolean isContactlessFallback = false;
    /**
     * Loaded from the auto-print preference in processPayment. When set, onWaitForSendReceipt
     * sends a print request at once, and onStartPrinting shows a progress dialog instead of the
     * loading screen and clears the flag so later prints use the loading screen. Errors 50001 to
     * 50003 clear it as well.
     */
    private boolean mPerformAutoPrint = false;

    /**
     * Reports a cancellation by the user to the integrating app.
     */
    private void backToIntegrator() {
        // Builds code 10014 with the cancel message and hands it to the host's error callback with
        // the refund flag. It is used from the home button while on the calculator, or while
        // waiting for the reader or card, in app switch mode.
        MintegrateError.Error error = new MintegrateError.Error();
        error.setCode(10014);
        error.setMessage("Transaction cancelled by user.");
        mCallback.onPaymentError(error, mIsRefund);
    }

    /**
     * Get the currently visible fragment of this fragment.
     */
    private Fragment getCurrentFragment() {
        // The child currently in the payment container. The show methods compare it by type to
        // skip re-showing the same screen.
        return getChildFragmentManager().findFragmentById(R.id.payment_container);
    }
    /**
     * Format currency from the cents value to the decimal value for displaying
     *
     * @param centicents the string representing cents value
     * @return the string representing decimal value
     */
    private String getDecimalFromCent(String centicents) {
        // Prefixes the customization's currency symbol to the cent string converted to its decimal
        // form. For example, "1050" becomes the symbol followed by the decimal form of 1050 cents.
        return mPaymentViewCustomization.getCurrencySymbol() + CurrencyUtils.convertCentToDecimalString(centicents);
    }

    /**
     * Called when back is pressed in calculator mode.
     */
    private boolean handleGoBack(){
        // Returns true when this fragment consumed the back press. In app switch the host gets
        // code 10014 without a message; in refund mode the host gets a completion with no
        // response; otherwise false leaves the back press to the caller.
        boolean isBackHandled;

        if (mIsFromAppSwitch) {
            MintegrateError.Error error = new MintegrateError.Error();
            error.setCode(10014);
            mCallback.onPaymentError(error, mIsRefund);

            isBackHandled = true;
        } else if (mIsRefund) {
            mCallback.onPaymentCompletion(null, mIsRefund);

            isBackHandled = true;
        } else {
            isBackHandled = false;
        }
        return  isBackHandled;
    }

    private void onMerchantSignatureReceived(String signature) {
        // Restores portrait orientation, stores the merchant signature in the shared result holder
        // and resumes the stored session with it. Without a stored session the signature is only
        // kept in the holder.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        PaymentResultHolder.setMerchantSignature(signature);
        // Send response to signature request
        if (mSessionHolder.getSession(this) != null) {
            mSessionHolder.getSession(this).nextWithParameter(signature);
        }
    }

    private void onVerifiedSignature(String signature) {
        // Shows a processing dialog that stays until a later step or onError hides it. It keeps
        // the customer signature in the result holder as the verified signature and resumes the
        // stored session with it.
        ProgressDialogUtil.showProgress(getActivity(), getString(R.string.processing));
        PaymentResultHolder.setVerifiedSignature(signature);
        // Send response to signature request
        if (mSessionHolder.getSession(this) != null) {
            mSessionHolder.getSession(this).nextWithParameter(signature);
        }
    }

    private void onVoidPressed() {

        // Restores portrait orientation, cancels the stored session if there is one, and switches
        // to the cancelling loading screen.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (mSessionHolder.getSession(this) != null) {
            mSessionHolder.getSession(this).cancel();
        }
        showLoadingFragment(getString(R.string.cancelling));
    }

    /**
     * Displays merchant signature fragment on the main screen
     *
     * @param refundDetails
     */
    private void parcelAndShowMerchantSignFragment(GetTransactionDetailsResponse refundDetails) {
        // Wraps the transaction details under the transaction key; showMerchantSignatureFragment
        // adds the amount to the same bundle.
        Bundle bundle = new Bundle();
        bundle.putParcelable("transaction", refundDetails);
        showMerchantSignatureFragment(bundle);
    }

    /**
     * Displays customer signature fragment on the main screen
     *
     * @param transaction
     * @param signatureRequired
     */
    private void parcelAndShowSignFragment(SubmitPaymentResponse transaction,
                                           String signatureRequired) {

        // The signature key is added only when a signature string is given. onWaitForSignature
        // passes null, so its bundle carries just the transaction.
        Bundle bundle = new Bundle();
        bundle.putParcelable("transaction", transaction);

        if (signatureRequired != null)
            bundle.putString("signature", signatureRequired);

        showSignatureFragment(bundle);

    }

    /**
     * Perform payment on the given Sale request
     *
     * @param request
     */
    private void proceedPayment(SubmitPaymentRequest request) {
        // Resets per-attempt state before the SDK call, so a response from an earlier transaction
        // is not reported for this one.
        mNumberofTrials = 0;
        mPaymentResponse = null;
        showLoadingFragment(getString(R.string.connecting));
        request.setAuthToken(mSessionHolder.getAuthToken());
        // The card detection mode is the enum value at the stored default payment mode index, and
        // the same index is kept in mCurrentPaymentMode for onPrepareToWaitForCard. The stored
        // preference must therefore be a valid index into the enum.
        request.setCardDetectionMode(RequestBase.CARD_DETECTION_MODE.values()[UISharedPreferencesUtil.getDefaultPaymentMode(getActivity())]);

        mCurrentPaymentMode = UISharedPreferencesUtil.getDefaultPaymentMode(getActivity().getApplicationContext());

        Session session = null;
        try {
            // Only a non-null session is announced to the host, stored under this fragment and
            // marked as a payment operation so onCompletion accepts its response. Only after that
            // is it started with next().
            session = Mintegrate.submitPayment(request, this, getActivity());

            if (session != null) {
                UILogger.logWarn(TAG, "proceedPayment: " + session);
                if (mCallback != null) {
                    mCallback.onPaymentStart();
                }

                mSessionHolder.addSession(this, session);
                CurrentOperationHolder.setCurrent(CurrentOperationHolder.Operation.CURRENT_OPERATION_SUBMIT_PAYMENT);
                session.next();
            }

        } catch (MintegrateException e) {
            e.printStackTrace();

            // Every MintegrateException is shown on the error screen, and its message is kept so
            // that closing the screen reports it to the caller.
            mError = new MintegrateError.Error();
            mError.setMessage(e.getMessage());
            showErrorFragment(null, e.getMessage(), true, true);
        }

    }

    /**
     * Perform refund on the given Refund request
     *
     * @param request
     */
    private void proceedRefund(RequestBase request) {
        // Runs the same sequence as proceedPayment for refunds and voids, and also computes the
        // displayed amount. For REFUND it is the refundable amount negated; otherwise it is the
        // plain amount. The operation is marked as a refund, so onCompletion still treats the
        // response as a SubmitPaymentResponse.
        mNumberofTrials = 0;
        mPaymentResponse = null;
        showLoadingFragment(getString(R.string.loading));
        request.setAuthToken(mSessionHolder.getAuthToken());
        request.setCardDetectionMode(RequestBase.CARD_DETECTION_MODE.values()[UISharedPreferencesUtil.getDefaultPaymentMode(getActivity())]);
        mCurrentAmount = ((mRollbackType == UICustomization.RollbackType.REFUND) ? "-" + getDecimalFromCent(request.getRefundableAmount()) :
                getDecimalFromCent(request.getAmount()));
        mCurrentPaymentMode = UISharedPreferencesUtil.getDefaultPaymentMode(getActivity().getApplicationContext());

        Session session = null;
        try {
            // The request must be a SubmitRefundRequest when the rollback type is REFUND and a
            // SubmitVoidRequest otherwise, because it is cast accordingly.
            if (mRollbackType == UICustomization.RollbackType.REFUND) {
                session = Mintegrate.submitRefund((SubmitRefundRequest) request, this, getActivity());
            } else {
                session = Mintegrate.submitVoid((SubmitVoidRequest) request, this, getActivity());
            }

            if (session != null) {
                if (mCallback != null) {
                    mCallback.onPaymentStart();
                }
                mSessionHolder.addSession(this, session);
                CurrentOperationHolder.setCurrent(CurrentOperationHolder.Operation.CURRENT_OPERATION_SUBMIT_REFUND);
                session.next();
            }
        } catch (MintegrateException e) {
            e.printStackTrace();
            mError = new MintegrateError.Error();
            mError.setMessage(e.getMessage());
            showErrorFragment(null, e.getMessage(), true, true);
        }
    }

    /**
     * Builds the request from the calculator or from the input request, applies the surcharge
     * and submits it.
     */
    private void processPayment() {
        // Clears fallback state, so a new transaction starts in the mode chosen by the preference.
        mIsFallForward = false;
        mIsFallBack = false;
        isContactlessFallback = false;

        final RequestBase inputData;
        // Entry requests come from the arguments. When opened from history, the calculator is
        // expected to be current, and its amount and refundable amount overwrite the input
        // request's.
        if (mIsFromAppSwitch || mIsEasyIntegration){
            inputData = mInputRequestBase;

            if(isFromTransDetails){
                CalculatorFragment currentFragment = (CalculatorFragment) getCurrentFragment();
                inputData.setRefundableAmount(currentFragment.getPaymentRequest().getRefundableAmount());
                inputData.setAmount(currentFragment.getPaymentRequest().getAmount());
            }
        }
        else {
            // Otherwise the calculator builds the request; an IllegalArgumentException from it
            // aborts with nothing submitted.
            CalculatorFragment currentFragment = (CalculatorFragment) getCurrentFragment();
            try {
                inputData = currentFragment.getPaymentRequest();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return;
            }
        }

        // Clears the signature and response left in the result holder by an earlier transaction.
        PaymentResultHolder.setVerifiedSignature("");
        PaymentResultHolder.setSubmitPaymentResponse((SubmitPaymentResponse) null);

        mPerformAutoPrint = UISharedPreferencesUtil.getAutoPrint(getActivity());
        // Payments get a surcharge in cents added to the amount when the surcharge setting is
        // enabled. With AMOUNT, a value of 50 on 1000 gives surcharge 50 and amount 1050. With
        // PERCENTAGE, 2.5 on 1000 gives round(2.5 * 1000 / 100) = 25 and amount 1025. When the
        // setting is absent or disabled, the surcharge is "0". mSaleAmount keeps the amount from
        // before the surcharge.
        int surchargeAmount;
        if (inputData instanceof SubmitPaymentRequest) {
            SubmitPaymentRequest request = (SubmitPaymentRequest) inputData;
            mSaleAmount = request.getAmount();
            UserSetting setting = UserSettingManager.getInstance().getPropertyValue(UserSettingManager.PROPERTY_SURCHARGE);

            if (setting != null && setting.isEnabled()) {
                String surcharge = String.valueOf(setting.getValue());
                int currentAmount = Integer.valueOf(inputData.getAmount());
                if (setting.getSubType() == UserSetting.SubType.AMOUNT) {
                    surchargeAmount = Integer.valueOf(surcharge);
                    request.setSurchargeAmount(surcharge);
                    request.setAmount(String.valueOf(surchargeAmount + currentAmount));
                } else if (setting.getSubType() == UserSetting.SubType.PERCENTAGE) {
                    surchargeAmount = (int) Math.round(Double.parseDouble(surcharge) * Double.valueOf(inputData.getAmount()) / 100);
                    request.setSurchargeAmount(String.valueOf(surchargeAmount));
                    request.setAmount(String.valueOf(surchargeAmount + currentAmount));
                }
            } else {
                request.setSurchargeAmount("0");
            }

            mSurchargeAmount = request.getSurchargeAmount();
            submitPayment(request);
        } else if (inputData instanceof SubmitRefundRequest) {
            SubmitRefundRequest request = (SubmitRefundRequest) inputData;
            request.setNotes(inputData.getNotes());
            request.setRefundableAmount(inputData.getRefundableAmount());
            request.setRefundSourceTransactionRequestId(((SubmitRefundRequest) inputData).getRefundSourceTransactionRequestId());
            submitRefund(request);
        }
    }

    /**
     * Show application selection UI
     *
     */
    private void showApplicationSelectionFragment(ArrayList<ApplicationSelectionItem> applicationItems)
    {
        currentState = PaymentState.onApplicationSelection;
        // Builds the selection screen with the card's applications in its arguments; the choice
        // returns through onRequestRespondAppSelection.
        ApplicationSelectionFragment fragment = new ApplicationSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("applicationItems", applicationItems);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    /**
     * Show the authentication fragment unless it is already shown.
     */
    private void showAuthenticationFragment() {
        // The state and the stopped auto logout are set even when the authentication screen is
        // already shown, so auto logout stays off while processing, and onTouch does not restart
        // it in this state.
        currentState = PaymentState.onAuthentication;
        AutoLogoutService.getService().stop();
        if (getCurrentFragment() instanceof AuthenticationFragment) {
            return;
        }

        // The authentication screen shows the amount and refund flag, and later receives reader
        // status text through onReaderStatusMessageReceived.
        Bundle bundle = new Bundle();
        bundle.putString("amount", mCurrentAmount);
        bundle.putBoolean("isRefund", mIsRefund);

        AuthenticationFragment authenticationFragment = mAuthenticationFragmentProvider.get();
        authenticationFragment.setArguments(bundle);
        authenticationFragment.setUICustomization(mPaymentViewCustomization.getVerificationUICustomization());
        showFragment(authenticationFragment);
    }

    /**
     * Show the calculator fragment, prefilled from the given summary if there is one.
     */
    private void showCalculatorFragment(GetTransactionsResponse.TransactionSummary summary) {
        // Returns early when a calculator is already shown, so a summary passed in at that point
        // is not applied.
        currentState = PaymentState.onCalculator;
        if (getCurrentFragment() instanceof CalculatorFragment) {
            return;
        }
        CalculatorFragment fragment = mCalculatorFragmentProvider.get();
        FragmentFactory.setFragmentWithCustomization(fragment, mPaymentViewCustomization.getCalculatorCustomization());
        Bundle bundle = new Bundle();

        // A summary prefills the amount, refund mode and source transaction id, for example for a
        // refund opened from history. The app switch flag is passed in every case.
        if (summary != null) {
            bundle.putString("initialAmount", summary.getAmount());
            bundle.putBoolean("refund", summary.getIsRefund());
            bundle.putString("transaction_request_id", summary.getTransactionRequestId());
        }
        bundle.putBoolean("com.cyvenia.mintegrate.request_from_app_switch",
                mIsFromAppSwitch);

        fragment.setArguments(bundle);

        showFragment(fragment);
    }

    private void showCardReaderNotConnectedFragment(String errorString) {
        // This method always replaces the container, using the state-loss variant, and sets
        // onWaitingForReader so that onWaitForReaderConnection and error 20000 do not show it
        // again.
        currentState = PaymentState.onWaitingForReader;
        ReaderConnectionFragment fragment = mReaderConnectionFragmentProvider.get();
        fragment.setUICustomization(mPaymentViewCustomization.getInstructionUICustomization());

        // Arguments are attached only when an error string is given. onWaitForReaderConnection
        // passes an empty string, which is not null and so still attaches them.
        if (errorString != null) {
            Bundle bundle = new Bundle();
            bundle.putString("errorString", errorString);
            bundle.putBoolean("isRefund", mIsRefund);
            bundle.putString("amount", mCurrentAmount);
            bundle.putBoolean("com.cyvenia.mintegrate.show_logout_menu", mIsShowLogoutMenu);
            fragment.setArguments(bundle);
        }

        // For easy integration refunds shown in a floating window, the window is resized to the
        // floating dimensions before the screen is placed.
        if (mIsEasyIntegration && mIsRefund) {
            if (WindowHelper.isFloatingWindow(getActivity())) {
                WindowHelper.applyFloatingLayout(getActivity(),
                        R.dimen.ui_windows_floating_width,
                        R.dimen.ui_windows_floating_height);
            }
        }
        Navigator.replaceFragmentWithStateLoss(getChildFragmentManager(), fragment, R.id.payment_container);
    }

    private void showErrorFragment(String errorStatus, String errorStatusDetails, boolean isErrorClosedTriggered, Boolean showButton) {
        UILogger.logWarn(TAG, "showErrorFragment");
        // True closes the stored session now. With false the session stays open until
        // onErrorClosed closes it when the user dismisses the screen.
        if (isErrorClosedTriggered) {
            mSessionHolder.closeSession(this);
        }
        TransactionErrorFragment errorFragment = new TransactionErrorFragment();

        errorFragment = FragmentFactory.setFragmentWithCustomization(errorFragment, mPaymentViewCustomization);

        //Put the parameters values
        Bundle bundle = new Bundle();
        bundle.putString("statusDetails", errorStatusDetails);
        // A null or empty status falls back to the title "Transaction Error".
        if (errorStatus != null && !errorStatus.isEmpty()) {
            bundle.putString("status", errorStatus);
        } else {
            bundle.putString("status", "Transaction Error");
        }
        bundle.putBoolean("showButton", showButton);
        errorFragment.setArguments(bundle);

        // Placed with the state-loss replace, the same one used for the reader connection screen.
        showFragmentWithStateLoss(errorFragment);
    }

    /**
     * Show loading fragment. Use this method when the UI should stay responsive while
     * the operation is running.
     *
     * @param textToDisplay the text to display.
     */
    private void showLoadingFragment(String textToDisplay) {
        // Returns when a loading screen is already shown, so its text is not updated. For example,
        // cancelling from the connecting screen keeps showing the connecting text.
        if (getCurrentFragment() instanceof LoadingFragment) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("loading.text", textToDisplay);

        LoadingFragment loadingFragment = new LoadingFragment();

        // Apply colours and layout.
        loadingFragment = FragmentFactory.setFragmentWithCustomization(loadingFragment, mPaymentViewCustomization);

        loadingFragment.setArguments(bundle);

        Navigator.replaceFragment(getChildFragmentManager(), loadingFragment, R.id.payment_container, false, "");
    }

    /**
     * Show merchant signature fragment
     *
     * @param bundle
     */
    private void showMerchantSignatureFragment(Bundle bundle) {
        // Restarts auto logout because the flow now waits on the user.
        currentState = PaymentState.onWaitingForSignature;
        AutoLogoutService.getService().startOrRestart();
        MerchantSignatureFragment fragment = mMerchantSignatureFragmentProvider.get();
        fragment.setUICustomization(mPaymentViewCustomization.getMerchantSignatureUICustomization());
        // The amount shown is the input request's refundable amount, so this path needs
        // mInputRequestBase to be set.
        bundle.putString("amount", CurrencyUtils.convertCurrencyToPlain(mInputRequestBase.getRefundableAmount()));

        // Easy integration in a floating window uses the landscape floating size; both branches
        // then place the screen the same way.
        if (mIsEasyIntegration) {
            if (WindowHelper.isFloatingWindow(getActivity())) {
                WindowHelper.applyFloatingLayout(getActivity(),
                        R.dimen.ui_windows_floating_landscape_width,
                        R.dimen.ui_windows_floating_landscape_height);
            }

            fragment.setArguments(bundle);
            showFragment(fragment);
        } else {
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    }

    /**
     * Show the fragment that allows the user to specify how to send or print the receipt.
     */
    private void showSendReceiptFragment(SubmitPaymentResponse response) {
        // Forces portrait orientation and restarts auto logout for the receipt step.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        currentState = PaymentState.onSendReceipt;
        AutoLogoutService.getService().startOrRestart();

        SendReceiptFragment receiptFragment = mSendReceiptFragmentProvider.get();
        receiptFragment.setUICustomization(mPaymentViewCustomization.getAcknowledgementUICustomization());
        Bundle bundle = new Bundle();

        // Without a response the receipt screen gets no arguments at all. With one it gets the
        // response, the entry mode flags, the amount and the refund flag.
        if (response != null) {
            bundle.putParcelable("submit_response", response);
            bundle.putBoolean("com.cyvenia.mintegrate.request_from_app_switch", mIsFromAppSwitch);
            bundle.putBoolean("com.cyvenia.mintegrate.request_from_easy_integration", mIsEasyIntegration);
            bundle.putString("amount", mCurrentAmount);
            bundle.putBoolean("isRefund", mIsRefund);

            receiptFragment.setArguments(bundle);
        }
        showFragment(receiptFragment);
    }

    /**
     * Show the fragment that displays the signature to the user and asks the user to accept it or
     * reject it.
     *
     * @param bundle
     */
    private void showSignatureFragment(Bundle bundle) {

        // The bundle built by parcelAndShowSignFragment gets the displayed amount added before it
        // becomes the arguments.
        currentState = PaymentState.onWaitingForSignature;
        AutoLogoutService.getService().startOrRestart();
        SignatureFragment fragment = mSignatureFragmentProvider.get();
        fragment.setUICustomization(mPaymentViewCustomization.getSignatureUICustomization());
        bundle.putString("amount", mCurrentAmount);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    /**
     * Show the fragment that asks the user for their PIN (for cards that need it)
     */
    private void showSignatureVerificationFragment() {
        // Hides the processing dialog shown by onVerifiedSignature before moving on to the PIN
        // step.
        ProgressDialogUtil.hideProgress();

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        currentState = PaymentState.onWaitingForPin;
        AutoLogoutService.getService().startOrRestart();
        Bundle bundle = new Bundle();
        bundle.putString("amount", mCurrentAmount);
        bundle.putBoolean("isRefund", mIsRefund);
        VerifySignatureFragment fragment = mVerifySignatureFragmentProvider.get();
        fragment.setArguments(bundle);

        // Removes the current child and adds the PIN screen tagged with its class name, instead of
        // using the plain replace in showFragment.
        Fragment oldFragment = getChildFragmentManager().findFragmentById(R.id.payment_container);

        Navigator.removeAndAddFragment(getChildFragmentManager(), oldFragment, fragment,
                R.id.payment_container, false, fragment.getClass().getName());
    }
    private  void  showTMSDownLoadFragment(String text, float progress)
    {
        // Shows reader update download progress. Auto logout is stopped and onTouch does not
        // restart it in this state. The float progress is truncated, so 42.9 becomes 42.
        currentState=PaymentState.onTMS;
        AutoLogoutService.getService().stop();
        if (getCurrentFragment() instanceof AuthenticationFragment) {
            return;
        }
        DownloadFragment fragment=new DownloadFragment();
        int downloadprogress=(int)progress;
        fragment.progress=downloadprogress;
        fragment.text=text;
        showFragment(fragment);
    }

    /**
     * Show the thank you fragment that gives the 'All done' button, allowing the user to finish the
     * payment they just completed.
     */
    private void showThankyouFragment() {
        // Shown once; a second completion while the thank you screen is up changes nothing.
        if (getCurrentFragment() instanceof ThankyouFragment) {
            return;
        }

        ThankyouFragment fragment = mThankyouFragmentProvider.get();
        FragmentFactory.setFragmentWithCustomization(fragment, mPaymentViewCustomization);
        fragment.setTitle("Receipt");
        showFragment(fragment);
    }

    /**
     * Show the fragment that tells the user to scan a card.
     *
     * @param instruction text to show on how to scan the card (swipe, dip, tap).
     * @param cardType     type of the card that we are waiting for.
     */
    private void showWaitForCardFragment(String instruction, WaitForCardFragment.CardType cardType) {
        // If a wait-for-card screen is already shown, it is updated in place with the new
        // instruction and card type and then refreshed, so fallback errors do not rebuild it. The
        // fallback argument is true when either fallback flag is set. Otherwise a new screen gets
        // the amounts, refund flag and contactless support from mPaymentMode, which
        // onPrepareToWaitForCard must already have set.
        currentState = PaymentState.onWaitingForCard;
        AutoLogoutService.getService().startOrRestart();
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.payment_container);
        if (currentFragment instanceof WaitForCardFragment) {
            ((WaitForCardFragment) currentFragment).setInstructionMessage(instruction);

            ((WaitForCardFragment) currentFragment).setCardType(cardType, mIsFallBack | mIsFallForward, isContactlessFallback);
            ((WaitForCardFragment) currentFragment).refresh();

        } else {
            WaitForCardFragment fragment = mWaitForCardFragmentProvider.get();
            fragment.setUICustomization(mPaymentViewCustomization.getWaitForCardUICustomization());
            Bundle bundle = new Bundle();
            bundle.putString("instructionString", instruction);
            bundle.putString("amount", mCurrentAmount);
            bundle.putString("sale_amount", mSaleAmount);
            bundle.putString("sale_surcharge", mSurchargeAmount);
            bundle.putBoolean("isRefund", mIsRefund);
            bundle.putBoolean("contactless_supported", mPaymentMode.isContactlessSupported());
            bundle.putBoolean("com.cyvenia.mintegrate.request_from_app_switch",
                    mIsFromAppSwitch);
            fragment.setArguments(bundle);
            fragment.setCardType(cardType, mIsFallBack | mIsFallForward, isContactlessFallback);

            showFragment(fragment);
        }
    }
    /**
     * submit payment
     * @param request
     */
    private void submitPayment(final SubmitPaymentRequest request) {
        // The displayed amount includes any surcharge, since processPayment has already raised the
        // request amount.
        mCurrentAmount = getDecimalFromCent(request.getAmount());

        // The zero check uses mSaleAmount, the amount before surcharge. "0" gives 0.0 and shows
        // the missing amount dialog; "1000" gives 10.0 and continues.
        Double totalAmount = Double.parseDouble(mSaleAmount)/100.0;
        if(totalAmount<=0)
        {
            DialogUtil.showOKDialog(getActivity(), getString(R.string.app_name), getString(R.string.payment_data_entry_missing_amount_message), getString(R.string.alert_btn_ok), null, false);
        }
        else {
            // Passes when the transaction limit setting is absent or disabled, or when the limit
            // is at least the request amount including surcharge. Otherwise the final else branch
            // reports that the limit is exceeded.
            UserSetting setting = UserSettingManager.getInstance().getPropertyValue(UserSettingManager.PROPERTY_TRANSACTION_LIMIT);
            if (!(setting != null && setting.isEnabled()) || Double.valueOf(CurrencyUtils.convertCurrencyToPlain((String) setting.getValue())) >= Double.valueOf(CurrencyUtils.convertCurrencyToPlain(request.getAmount()))) {

                // surchargeAmount becomes a display string. AMOUNT values are the cent value shown
                // as a decimal with a "$" prefix; PERCENTAGE values get a "%" suffix, so 2.5
                // becomes "2.5%".
                setting = UserSettingManager.getInstance().getPropertyValue(UserSettingManager.PROPERTY_SURCHARGE);
                String surchargeAmount = "";
                String valueText = "$";
                if (setting != null) {
                    if (setting.getSubType() == UserSetting.SubType.PERCENTAGE) {
                        valueText = "%";
                    }

                    if (setting.getSubType() == UserSetting.SubType.AMOUNT) {
                        surchargeAmount = valueText + CurrencyUtils.convertCentToDecimalString(setting.getValue().toString());
                    } else {
                        surchargeAmount = setting.getValue().toString() + valueText;
                    }

                    // This check runs whenever the setting exists, enabled or not. A disabled
                    // setting left the request surcharge at "0", which passes.
                    if (Integer.valueOf(request.getSurchargeAmount()) > MAX_SURCHARGE_ALLOWED) {
                        DialogUtil.showOKDialog(getActivity(), getString(R.string.invalid_surcharge), String.format(getString(R.string.payment_data_entry_surcharge_greater_than_supported), MAX_SURCHARGE_ALLOWED / 100), getString(R.string.alert_btn_ok), new DialogCallBackListener() {
                            // On OK, a flow opened from history returns there, and app switch
                            // reports code 60000 to the host. In standalone use the dialog just
                            // closes and the current screen stays.
                            @Override
                            public void run() {
                                if (isFromTransDetails) {
                                    mCallback.backToTransactionHistory();
                                } else if (mIsFromAppSwitch) {
                                    MintegrateError.Error error = new MintegrateError.Error();
                                    error.setCode(60000);
                                    error.setMessage(getString(R.string.payment_data_entry_surcharge_greater_than_supported));
                                    mCallback.onPaymentError(error, mIsRefund);
                                }
                            }
                        }, false);
                        return;
                    }
                }

                // Totals above 1E07 in their converted plain form are rejected. With a surcharge
                // enabled, the message names the surcharge string and the displayed total;
                // otherwise a generic message is shown. The OK handling is the same as for the
                // surcharge bound.
                if (Double.valueOf(CurrencyUtils.convertCurrencyToPlain(request.getAmount())) > 1E07) {
                    if (setting != null && setting.isEnabled()) {
                        StringBuilder message = new StringBuilder();
                        message.append(String.format(getString(R.string.payment_data_entry_amount_with_surcharge_greater_than_supported),
                                surchargeAmount,
                                mCurrentAmount));

                        DialogUtil.showOKDialog(getActivity(), getString(R.string.invalid_amount), message.toString(), getString(R.string.alert_btn_ok), new DialogCallBackListener() {
                            @Override
                            public void run() {
                                if (isFromTransDetails) {
                                    mCallback.backToTransactionHistory();
                                } else if (mIsFromAppSwitch) {
                                    MintegrateError.Error error = new MintegrateError.Error();
                                    error.setCode(60000);
                                    error.setMessage(getString(R.string.payment_data_entry_surcharge_greater_than_supported));
                                    mCallback.onPaymentError(error, mIsRefund);
                                }
                            }
                        }, false);
                    } else {
                        DialogUtil.showOKDialog(getActivity(), getString(R.string.invalid_amount), getString(R.string.payment_data_entry_amount_greater_than_supported_without_currency), getString(R.string.alert_btn_ok), new DialogCallBackListener() {
                            @Override
                            public void run() {
                                if (isFromTransDetails) {
                                    mCallback.backToTransactionHistory();
                                } else if (mIsFromAppSwitch) {
                                    MintegrateError.Error error = new MintegrateError.Error();
                                    error.setCode(60000);
                                    error.setMessage(getString(R.string.payment_data_entry_surcharge_greater_than_supported));
                                    mCallback.onPaymentError(error, mIsRefund);
                                }
                            }
                        }, false);
                    }
                } else {
                    // Amount confirmation is asked only in standalone use with the confirm-amount
                    // preference on. Entry from app switch or easy integration submits at once.
                    boolean easyIntegrationFlag;
                    easyIntegrationFlag = mIsFromAppSwitch || mIsEasyIntegration;

                    if (!easyIntegrationFlag && UISharedPreferencesUtil.getConfirmAmount(getActivity())) {
                        final String title = getResources().getString(R.string.confirm_payment_title);
                        String message = "" ;
                        // With an enabled, nonzero surcharge the prompt shows the surcharge string
                        // and the cent total divided by 100, so 1025 becomes 10.25. Otherwise it
                        // shows the currency, the sign and the pre-surcharge totalAmount.
                        if ((setting != null && setting.isEnabled()) && (Integer.valueOf(request.getSurchargeAmount()) != 0)) {
                            message =  String.format(getString(R.string.surcharge_added_confirm_prompt),
                                                surchargeAmount,
                                                 (Float.valueOf(Float.valueOf(CurrencyUtils.convertCurrencyToPlain(request.getAmount())) / 100F)));
                        } else {
                            message=getResources().getString(R.string.confirm_payment_message_prefix)+
                                    mPaymentViewCustomization.getCalculatorCustomization().getCurrency()+" "+
                                    getResources().getString(R.string.currency_sign)+
                                    CurrencyUtils.formatCurrencyWithoutSymbol(totalAmount);

                        }

                        // proceedPayment runs only on the positive button; the negative button
                        // only closes the dialog.
                        DialogUtil.showYESNODialog(getActivity(),
                                title,
                                message,
                                getResources()
                                        .getString(mPaymentViewCustomization.getCalculatorCustomization().getLabelDialogOK()),
                                getResources().getString(R.string.alert_btn_cancel), new DialogCallBackListener() {
                                    @Override
                                    public void run() {
                                        proceedPayment(request);
                                    }
                                }, null, false
                        );
                    } else {
                        proceedPayment(request);
                    }
                }
            } else {
                // Limit exceeded: a flow opened from history returns there, and app switch reports
                // code 10008 with the limit message.
                DialogUtil.showOKDialog(getActivity(), getString(R.string.invalid_amount), getString(R.string.exceeds_max_trans_limit), getString(R.string.alert_btn_ok), new DialogCallBackListener() {
                    @Override
                    public void run() {
                        if (isFromTransDetails) {
                            mCallback.backToTransactionHistory();
                        } else if (mIsFromAppSwitch) {
                            MintegrateError.Error error = new MintegrateError.Error();
                            error.setCode(10008);
                            error.setMessage(getString(R.string.exceeds_max_trans_limit));
                            mCallback.onPaymentError(error, mIsRefund);
                        }
                    }
                }, false);
            }
        }
    }
    /**
     * submit refund
     * @param request
     */
    private void submitRefund(final SubmitRefundRequest request) {

        // Amounts are cents converted to decimals, so "2500" gives 25.0. A refundable amount of
        // zero or less shows the missing amount dialog.
        Double AmountRequested = Double.parseDouble(request.getAmount())/100.0;
        Double AmountAvailable = Double.parseDouble(request.getRefundableAmount())/100.0;
        if (AmountAvailable <= 0) {
            DialogUtil.showOKDialog(getActivity(),
                    getString(R.string.payment_data_entry_missing_amount_title),
                    getString(R.string.payment_data_entry_missing_amount_message),
                    getString(R.string.alert_btn_ok), null, false);
        } else if ((AmountAvailable - AmountRequested) > 0) {
            DialogUtil.showOKDialog(getActivity(), getString(R.string.payment_data_entry_invalid_refund_amount_title),
                    getResources().getString(R.string.payment_data_entry_invalid_refund_amount_message_prefix)+" "+
                    getResources().getString(R.string.currency_sign)+CurrencyUtils.formatCurrencyWithoutSymbol(AmountRequested),
                    getString(R.string.alert_btn_ok), null, false);
        }else {
            getResources().getString(R.string.confirm_refund_title);
            String refundMessage = getResources().getString(R.string.confirm_refund_message_prefix)+
                    mPaymentViewCustomization.getCalculatorCustomization().getCurrency()+" "+
                    getResources().getString(R.string.currency_sign) + CurrencyUtils.formatCurrencyWithoutSymbol(AmountRequested);

            // Confirms the refund the same way a payment is confirmed; proceedRefund runs only
            // when the user accepts.
            DialogUtil.showYESNODialog(
                    getActivity(),
                    "Confirm refund",
                    refundMessage,
                    getResources().getString(mPaymentViewCustomization.getCalculatorCustomization().getLabelDialogOK()),
                    getResources().getString(R.string.alert_btn_cancel), new DialogCallBackListener() {
                        @Override
                        public void run() {
                            proceedRefund(request);
                        }
                    }, null, false
            );
        }
    }

    /**
     * This method handles the case Transaction (Sale or Refund) cancelled on Merchant signature screen
     */
    private void transactionCancelledOnMerchantSignature() {
        // Restores portrait orientation and closes any stored session before routing the user
        // away.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (mSessionHolder.getSession(this) != null) {
            mSessionHolder.closeSession(this);
        }

        // History and app switch callers are told of the cancel. In standalone use the calculator
        // is shown again, prefilled from the refund request, so this branch expects
        // mInputRequestBase to be a SubmitRefundRequest.
        if (isFromTransDetails) {
            mCallback.backToTransactionHistory();
        } else if (mIsFromAppSwitch) {
            MintegrateError.Error error = new MintegrateError.Error();
            error.setCode(10014);
            error.setMessage("Transaction cancelled by user.");
            mCallback.onPaymentError(error, mIsRefund);
        } else {
            String refundTransactionId = ((SubmitRefundRequest) mInputRequestBase).getRefundSourceTransactionRequestId();

            summary = new GetTransactionsResponse.TransactionSummary();
            summary.setAmount(((SubmitRefundRequest) mInputRequestBase).getRefundableAmount());
            summary.setIsRefund(mIsRefund);
            summary.setTransactionRequestId(refundTransactionId);

            showCalculatorFragment(summary);
        }
    }

    /**
     * The arguments carry the entry mode flags, the payment or refund request and the optional API
     * keys that onCreate reads.
     */
    public static PaymentFragment newInstance(Bundle bundle) {
        PaymentFragment paymentFragment = new PaymentFragment();
        paymentFragment.setArguments(bundle);

        return paymentFragment;
    }

    @Override
    protected void closeSession() {
        // Closes this fragment's session through the shared holder instance, the same one kept in
        // mSessionHolder.
        SessionHolder.getInstance().closeSession(this);
    }

    /**
     * Returns the last payment response, if any.
     *
     * @return
     */
    @Override
    protected BaseResponse getResponse() {
        return (mPaymentResponse != null) ? mPaymentResponse : null;
    }

    /**
     * Starts the payment or refund flow from the input request, or shows the calculator when
     * there is no amount to process.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The amount that decides whether to start at once is the amount for payments and voids
        // and the refundable amount for refunds. Any other request type leaves it empty.
        String amount = "";
        if (mInputRequestBase instanceof SubmitPaymentRequest) {
            amount = mInputRequestBase.getAmount();
        } else if (mInputRequestBase instanceof SubmitRefundRequest) {
            amount = mInputRequestBase.getRefundableAmount();
        } else if (mInputRequestBase instanceof SubmitVoidRequest) {
            amount = mInputRequestBase.getAmount();
        }

        // With no input request or an empty amount, the calculator is shown, prefilled only if
        // summary has been set.
        if(mInputRequestBase != null && !amount.equals("")) {
            isFromTransDetails = getArguments().getBoolean("com.cyvenia.mintegrate.from.trans.history", false);
            // From history, a REFUND rollback prefills the calculator with the amount and source
            // transaction id. Any other rollback type passes the input request straight to
            // proceedRefund, which submits it as a void.
            if (isFromTransDetails) {
                if (mRollbackType == UICustomization.RollbackType.REFUND) {
                    String refundTransactionId = ((SubmitRefundRequest) mInputRequestBase).getRefundSourceTransactionRequestId();

                    summary = new GetTransactionsResponse.TransactionSummary();
                    summary.setAmount(amount);
                    summary.setIsRefund(mIsRefund);
                    summary.setTransactionRequestId(refundTransactionId);

                    showCalculatorFragment(summary);
                } else {
                    proceedRefund(mInputRequestBase);
                }
            } else {
                // Outside history, refunds start at once through proceedRefund, and payments go
                // through processPayment with its surcharge and confirmation checks.
                if (amount.length() > 0) {
                    if(mIsRefund){
                        proceedRefund(mInputRequestBase);
                    }
                    else {
                        processPayment();
                    }
                }
            }
        } else {
            showCalculatorFragment(summary);
        }
    }

    /**
     * Called when 'All done' button is pressed in the ThankyouFragment
     */
    @Override
    public void onAllDonePressed() {
        // The host gets the response first. Only in standalone sale mode does a fresh calculator,
        // without any summary prefill, then replace the thank you screen.
        if (mPaymentEventListener != null) {
            mPaymentEventListener.onPaymentCompletion(mPaymentResponse, mIsRefund);
            // show calculator fragment if not either app switch or refund mode
            if (!(mIsFromAppSwitch || mIsRefund)) {
                CalculatorFragment calculatorFragment = mCalculatorFragmentProvider.get();
                FragmentFactory.setFragmentWithCustomization(calculatorFragment, mPaymentViewCustomization.getCalculatorCustomization());
                Navigator.replaceFragment(getChildFragmentManager(), calculatorFragment, R.id.payment_container, false, "");
            }
        }
    }

    /**
     * When attached to the activity, check whether the activity implements the interface
     * and store it for further use.
     *
     * @param activity The host activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time when the host activity does not implement PaymentEventListener,
            // rather than at the first callback.
            mPaymentEventListener = (PaymentEventListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement PaymentEventListener");
        }
    }

    @Override
    public boolean onBackPress() {
        boolean isBackHandled = false;
        // While waiting for the reader or card, back closes the session and clears the fallback
        // flags. App switch stops there; otherwise the host gets an empty completion and the
        // calculator returns, prefilled from summary when it is set. On the PIN screen, a
        // cancelling VerifySignatureRequest goes to the session and the signature screen is
        // rebuilt from the result holder. On the receipt screen, the send buttons are shown again.
        Fragment currentFragment = getCurrentFragment();

        if (currentFragment instanceof CalculatorFragment) {
            isBackHandled = !handleGoBack();
        } else if (currentFragment instanceof ReaderConnectionFragment || currentFragment instanceof WaitForCardFragment) {

            mIsFallForward = false;
            mIsFallBack = false;
            SessionHolder.getInstance().closeSession(this);

            if (mIsFromAppSwitch) {
                isBackHandled = true;
            } else {
                mCallback.onPaymentCompletion(null,false);

                CalculatorFragment calculatorFragment = mCalculatorFragmentProvider.get();
                calculatorFragment.setUICustomization(mPaymentViewCustomization.getCalculatorCustomization());
                if (summary != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("initialAmount", summary.getAmount());
                    bundle.putBoolean("refund", summary.getIsRefund());
                    bundle.putString("transaction_request_id", summary.getTransactionRequestId());
                    calculatorFragment.setArguments(bundle);
                }
                currentState = PaymentState.onCalculator;
                Navigator.replaceFragment(getChildFragmentManager(), calculatorFragment, R.id.payment_container, false, "");
            }
        } else if (currentFragment instanceof VerifySignatureFragment) {
            VerifySignatureRequest verifySignatureRequest = new VerifySignatureRequest();
            verifySignatureRequest.setCancelling(true);
            mSessionHolder.getSession(this).nextWithParameter(verifySignatureRequest);
            Bundle bundle = new Bundle();
            bundle.putParcelable("transaction", PaymentResultHolder.getSubmitPaymentResponse());
            String signature = PaymentResultHolder.getSignature();

            if (signature != null)
                bundle.putString("signature", signature);

            bundle.putString("amount", mCurrentAmount);
            SignatureFragment fragment = mSignatureFragmentProvider.get();
            fragment.setUICustomization(mPaymentViewCustomization.getSignatureUICustomization());
            fragment.setArguments(bundle);

            Fragment oldFragment = getChildFragmentManager().findFragmentById(R.id.payment_container);

            Navigator.removeAndAddFragment(getChildFragmentManager(), oldFragment, fragment,
                    R.id.payment_container, false, fragment.getClass().getName());
        } else if (currentFragment instanceof SendReceiptFragment) {
            SendReceiptFragment sendReceiptFragment = (SendReceiptFragment) currentFragment;
            sendReceiptFragment.showSendReceiptButtons();
        }
        return isBackHandled;
    }

    /**
     * Called when there are two or more applications on the card and we need to select a single application for the transaction to continue.
     * {@link Session#nextWithParameter(Object)} is to be used after an Application selection by the user in the UI.
     *
     * @param session      - The session used in the next API call
     * @param applicationItems a list of the applications in the card.
     */
    @Override
    public void onCardApplicationSelection(Session session, ArrayList<ApplicationSelectionItem> applicationItems)
    {
        // Stores the session so that onRequestRespondAppSelection can pass the chosen application
        // to it.
        mSessionHolder.addSession(this, session);
        showApplicationSelectionFragment(applicationItems);
    }

    /**
     * Called when an operation completes
     *
     * @param session
     * @param response
     */
    @Override
    public void onCompletion(Session session, BaseResponse response) {
        // The session is closed first. Only payment and refund operations, as marked by
        // proceedPayment and proceedRefund, store the response as a SubmitPaymentResponse and show
        // the thank you screen.
        UILogger.logWarn(TAG, "onTransactionsCompletion");
        mSessionHolder.closeSession(this);
        if (CurrentOperationHolder.Operation.CURRENT_OPERATION_SUBMIT_PAYMENT == CurrentOperationHolder.getCurrent() ||
                CurrentOperationHolder.Operation.CURRENT_OPERATION_SUBMIT_REFUND == CurrentOperationHolder.getCurrent()) {
            mPaymentResponse = (SubmitPaymentResponse) response;
            showThankyouFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Call the Dagger Injection.
        MintegrateUI.getInstance().getInjector().inject(this);
        // Injection and the rollback type are set up before super.onCreate and before any provider
        // is used.
        mRollbackType = MintegrateUI.getInstance().getUICustomization().getRollbackType();
        super.onCreate(savedInstanceState);
        mSessionHolder = SessionHolder.getInstance();

        // A customization given to setUICustomization before onCreate is kept; otherwise defaults
        // are created.
        if (mPaymentViewCustomization == null)
            mPaymentViewCustomization = new PaymentViewCustomization();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String apiKey = bundle.getString("com.cyvenia.mintegrate.api_key");
            String clientSecretKey = bundle.getString("com.cyvenia.mintegrate.client_secret_key");
            String countryCode = bundle.getString("com.cyvenia.mintegrate.country_code");
            String useAuthToken = bundle.getString("com.cyvenia.mintegrate.auth_token");
            SessionHolder sessionHolder = SessionHolder.getInstance();

            mIsFromAppSwitch = getArguments().getBoolean("com.cyvenia.mintegrate.request_from_app_switch", false);
            mIsEasyIntegration = getArguments().getBoolean("com.cyvenia.mintegrate.request_from_easy_integration", false);
            mIsShowLogoutMenu = getArguments().getBoolean("com.cyvenia.mintegrate.show_logout_menu", false);

            // If both keys are present, the payment request wins. With neither key,
            // mInputRequestBase stays null and onActivityCreated shows the calculator.
            if (getArguments().containsKey("com.cyvenia.mintegrate.payment_request")) {
                mInputRequestBase = (RequestBase) getArguments().getParcelable("com.cyvenia.mintegrate.payment_request");
                mIsRefund = false;
            } else if (getArguments().containsKey("com.cyvenia.mintegrate.refund_request")) {
                mInputRequestBase = (RequestBase) getArguments().getParcelable("com.cyvenia.mintegrate.refund_request");
                mIsRefund = true;
            }
            // For app switch and easy integration the displayed amount is fixed now. For example,
            // a refund with refundable amount 2500 shows a minus sign before the currency symbol
            // and the decimal amount.
            if ((mIsFromAppSwitch || mIsEasyIntegration)) {
                if (mIsRefund) {
                    mCurrentAmount = "-" + getDecimalFromCent(mInputRequestBase.getRefundableAmount());
                } else {
                    mCurrentAmount = getDecimalFromCent(mInputRequestBase.getAmount());
                }
            }

            // Keys are applied to the holder and the SDK only when both the API key and the client
            // secret are present; the auth token and country code are copied along with them
            // without checks.
            if ((apiKey != null && clientSecretKey != null)) {
                sessionHolder.setApiKey(apiKey);
                sessionHolder.setClientSecretKey(clientSecretKey);
                sessionHolder.setAuthToken(useAuthToken);
                sessionHolder.setCountryCode(countryCode);
                Mintegrate.setApiKeyClientSecretKey(sessionHolder.getApiKey(), sessionHolder.getClientSecretKey(), sessionHolder.getCountryCode());
            }
        }

        // Auto logout starts with the fragment; onTouch restarts it later.
        AutoLogoutService.getService().startOrRestart();

        // Lets onOptionsItemSelected receive the home button and the toolbar menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the layout, keeps the title view used by setTitle and setTitleColor, and
        // colours the toolbar from the action bar customization.
        View fragmentView = inflater.inflate(R.layout.fragment_payment, container, false);
        tv_central_toolbar_title= (TextView)fragmentView.findViewById(R.id.fragment_tool_bar_title);
        Toolbar toolbar = (Toolbar) fragmentView.findViewById(R.id.fragment_payment_tool_bar);
        setActionBar(toolbar);
        getActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundColor(getResources().getColor(mPaymentViewCustomization.getActionBarUICustomization().getActionBarBackgroundColor()));

        return fragmentView;
    }

    /**
     * Close the session when the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        UILogger.logWarn(TAG, "onDestroyView");
        super.onDestroyView();
        // Closes this fragment's session together with its view.
        mSessionHolder.closeSession(this);
    }

    /**
     * Perform cleanup of the view, note that {@link PaymentFragment#onDestroyView()} will always
     * be called before this so any destroying listeners can also be there.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host listener; onAllDonePressed and onReceiptDone check it for null before
        // use.
        mPaymentEventListener = null;
    }

    /**
     * Called when duplicate transaction is found and asks for confirmation to proceed with the operation
     *
     * @param session
     */
    @Override
    public void onDuplicateTransactionFound(final Session session) {
        // Stores the session and dismisses any open dialog before asking. Proceeding calls next()
        // on the session. Declining closes it, records code 10014 with the cancel message as
        // mError, and shows the error screen, which also closes the stored session.
        mSessionHolder.addSession(this, session);
        DialogUtil.dismissDialog();
        DialogUtil.showYESNODialog(getActivity(),
                getString(R.string.dialog_duplicate_transaction_found_title), getString(R.string.dialog_duplicate_transaction_found_message),
                getString(R.string.alert_btn_proceed), getString(R.string.cancel),
                new DialogCallBackListener() {
                    @Override
                    public void run() {
                        session.next();
                    }
                },
                new DialogCallBackListener() {
                    @Override
                    public void run() {
                        session.close();
                        MintegrateError.Error error = new MintegrateError.Error();
                        error.setCode(10014);
                        error.setMessage("Transaction cancelled by user.");
                        mError = error;
                        showErrorFragment(null, getString(R.string.transaction_cancelled), true, true);
                    }
                }, false);
    }

    @Override
    public void onError(Session session, MintegrateError.Error error) {
        // Logs the code, message and debug details, keeps the error for onErrorClosed, and picks a
        // reaction by code.
        UILogger.logWarn(TAG, "Error Code: " + error.getCode());
        UILogger.logWarn(TAG, "Error Message: " + error.getMessage());
        UILogger.logWarn(TAG, "Debug code:" + (error.getDebugDetails() == null ? "" : error.getDebugDetails().getCode()));
        UILogger.logWarn(TAG, "Debug message:" + (error.getDebugDetails() == null ? "" : error.getDebugDetails().getMessage()));
        Fragment currentFragment = getCurrentFragment();
        this.mError=error;

        switch (error.getCode()) {
            // These codes show the error screen without closing the session; onErrorClosed closes
            // it when the user dismisses the screen.
            case 10001:
            case 10011:
            case 10013:
            case 10014:
            case 10018:
            case 10021:
            case 10028:
            case 10030:
            case 10034:
            case 70003:
                showErrorFragment(null, error.getMessage(), false, true);
                break;

            case 10003:
                // On the PIN screen the fragment is told that verification failed. On any other
                // screen this code only hides the progress dialog.
                if (currentFragment instanceof VerifySignatureFragment) {
                    VerifySignatureFragment fragment = (VerifySignatureFragment) currentFragment;
                    fragment.VerificationFailed();
                }
                break;
            case 10006:
                // Fall back to swipe
                mIsFallBack = true;
                isContactlessFallback = false;
                DialogUtil.showOKDialog(getActivity(), getString(R.string.app_name), error.getMessage(),
                        getString(R.string.alert_btn_ok), null, false);

                String instruction = getString(R.string.device_instruction_swipe_card);
                showWaitForCardFragment(instruction, WaitForCardFragment.CardType.MagStripCard);
                break;
            case 10007:
                // Fall forward to chip
                mIsFallForward = true;
                isContactlessFallback = false;
                DialogUtil.showOKDialog(getActivity(), getString(R.string.app_name), error.getMessage(),
                        getString(R.string.alert_btn_ok), null, false);

                instruction = getString(R.string.device_instruction_insert_card);
                showWaitForCardFragment(instruction, WaitForCardFragment.CardType.ChipCard);
                break;
            case 10010:
                DialogUtil.showOKDialog(getActivity(), getString(R.string.app_name), error.getMessage(),
                        getString(R.string.alert_btn_ok), null, false);
                instruction = getString(R.string.device_instruction_insert_card);

                // After the dialog, waiting resumes: it asks for swipe if a swipe fallback
                // happened earlier in this transaction, and otherwise for chip.
                if (mIsFallBack) {
                    instruction = getString(R.string.device_instruction_swipe_card);

                    showWaitForCardFragment(instruction, WaitForCardFragment.CardType.MagStripCard);
                } else {
                    showWaitForCardFragment(instruction, WaitForCardFragment.CardType.ChipCard);
                }
                break;
            case 10015:
                // Shows the card wait timeout text under the cancelled title instead of the
                // error's own message.
                showErrorFragment(getString(R.string.transaction_cancelled_title), (getString(R.string.device_instruction_wait_for_card_timeout)), false, true);
                break;
            case 10023:
                DialogUtil.showOKDialog(getActivity(), getString(R.string.app_name), error.getMessage(),
                        getString(R.string.alert_btn_ok), null, false);

                // Switches the remembered mode to chip and marks a contactless fallback, so the
                // wait screen asks to insert or swipe. 10023 also shows the message in a dialog;
                // 10024 does not.
                mCurrentPaymentMode = RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_CHIP.ordinal();
                isContactlessFallback = true;

                showWaitForCardFragment(getString(R.string.device_instruction_insert_or_swipe_card), WaitForCardFragment.CardType.ChipCard);
                break;
            case 10024:
                mCurrentPaymentMode = RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_CHIP.ordinal();
                isContactlessFallback = true;
                showWaitForCardFragment(getString(R.string.device_instruction_insert_or_swipe_card), WaitForCardFragment.CardType.ChipCard);
                break;
            case 10025:
                DialogUtil.showOKDialog(getActivity(), getString(R.string.app_name), error.getMessage(),
                        getString(R.string.alert_btn_ok), null, false);
                // Switches to chip like 10023 but without the contactless fallback mark, and asks
                // only to insert the card.
                mCurrentPaymentMode = RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_CHIP.ordinal();
                showWaitForCardFragment(getString(R.string.device_instruction_insert_card), WaitForCardFragment.CardType.ChipCard);
                break;
            case 10026:
                mCurrentPaymentMode = RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_CHIP.ordinal();
                // Error screen without a button, and without closing the session.
                showErrorFragment(null, error.getMessage(), false, false);
                break;
            case 10027:
                showErrorFragment(null, getString(R.string.transaction_cancelled_merchant_sign_timeout), false, true);
                break;
            case 10032:
                DialogUtil.showOKDialog(getActivity(), getString(R.string.app_name), error.getMessage(), getString(R.string.alert_btn_ok), null, false);
                showWaitForCardFragment(getString(R.string.device_instruction_insert_or_swipe_card), WaitForCardFragment.CardType.ChipCard);
                break;
            case 20000:
                // Prefers the debug message for display. On the signature, authentication, PIN or
                // application selection screens, the error screen is shown and closes the session.
                // Elsewhere the reader connection screen shows the message, unless the flow is
                // already waiting for the reader.
                String errorToDisplay = (error.getDebugDetails() != null ? error.getDebugDetails().getMessage() : error.getMessage());

                if (currentFragment instanceof SignatureFragment || currentFragment instanceof AuthenticationFragment
                        || currentFragment instanceof VerifySignatureFragment || currentFragment instanceof ApplicationSelectionFragment) {

                    showErrorFragment(null, error.getMessage(), true, true);
                } else if (currentState != PaymentState.onWaitingForReader) {
                    showCardReaderNotConnectedFragment(errorToDisplay);
                }
                break;

            /* Show these errors as a toast and skip auto print. */
            case 50001:
            case 50002:
            case 50003:
                // The message appears as a toast and auto print is turned off, so onStartPrinting
                // uses the loading screen; the current screen stays.
                mPerformAutoPrint = false;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                break;

            case 70001:
                // Returns at once, so this code neither changes the screen nor hides the progress
                // dialog.
                return;

            default:
                showErrorFragment(null, error.getMessage(), true, true);
                mPaymentResponse = null;
                break;

        }
        // Every code except 70001 ends here with any progress dialog hidden.
        ProgressDialogUtil.hideProgress();
    }

    /**
     * Called when the error dialog should be closed
     */
    @Override
    public void onErrorClosed() {
        UILogger.logWarn(TAG, "onErrorClosed");

        // Closes the session here as well, which covers error screens shown without closing it.
        // History callers return to history; others get mError with the refund flag.
        mSessionHolder.closeSession(this);

        if (isFromTransDetails) {
            mCallback.backToTransactionHistory();
        } else {
            mCallback.onPaymentError(mError, mIsRefund);
        }
    }

    /**
     * Called when cancel is pressed on the merchant signature screen
     */
    @Override
    public void onMerchantSignatureCancel() {

        // Only the positive button cancels the transaction; the negative one leaves the merchant
        // signature screen as it is.
        DialogUtil.showYESNODialog(getActivity(), getString(R.string.cancel_transaction_confirm_title),
                getString(R.string.cancel_transaction_confirm_message), getString(R.string.alert_btn_ok), getString(R.string.alert_btn_cancel), new DialogCallBackListener() {
                    @Override
                    public void run() {
                        transactionCancelledOnMerchantSignature();
                    }
                },
                null, false);
    }

    /**
     * Called when next is pressed on the merchant signature screen
     */
    @Override
    public void onMerchantSignatureNext() {
        // Reads the signature from the current child, so the merchant signature screen must be the
        // one shown.
        MerchantSignatureFragment fragment = (MerchantSignatureFragment) getCurrentFragment();
        onMerchantSignatureReceived(fragment.getSignature());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Hides the keyboard before any navigation.
        KeyboardUtil.hideSoftKeyboard(getActivity());

        if (itemId == android.R.id.home) {
            Fragment currentFragment = getCurrentFragment();

            // Home on the calculator: a flow opened from history returns there, app switch reports
            // the user cancel, and otherwise the host handles home.
            if (currentFragment instanceof CalculatorFragment) {
                if (isFromTransDetails) {
                    mCallback.backToTransactionHistory();
                    return true;
                } else if (mIsFromAppSwitch) {
                    backToIntegrator();
                    return true;
                } else if (mCallback != null) {
                    mCallback.onHomeButtonClicked();
                }

            } else if (currentFragment instanceof ReaderConnectionFragment || currentFragment instanceof WaitForCardFragment) {

                // Leaving the reader or card wait closes the session. Standalone use then gets an
                // empty completion and a calculator prefilled from summary, the same as the back
                // key.
                SessionHolder.getInstance().closeSession(this);

                if (isFromTransDetails) {
                    mCallback.backToTransactionHistory();
                    return true;
                } else if (mIsFromAppSwitch) {
                    backToIntegrator();
                    return true;
                }else {
                    mCallback.onPaymentCompletion(null, false);
                    CalculatorFragment calculatorFragment = mCalculatorFragmentProvider.get();
                    calculatorFragment.setUICustomization(mPaymentViewCustomization.getCalculatorCustomization());

                    if (summary != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("initialAmount", summary.getAmount());
                        bundle.putBoolean("refund", summary.getIsRefund());
                        bundle.putString("transaction_request_id", summary.getTransactionRequestId());
                        calculatorFragment.setArguments(bundle);
                    }
                    currentState = PaymentState.onCalculator;
                    Navigator.replaceFragment(getChildFragmentManager(), calculatorFragment, R.id.payment_container, false, "");
                }
            }  else if (currentFragment instanceof VerifySignatureFragment) {
                // Same PIN cancel path as the back key: a cancelling request goes to the session,
                // then the signature screen is rebuilt from the result holder.
                VerifySignatureRequest verifySignatureRequest = new VerifySignatureRequest();
                verifySignatureRequest.setCancelling(true);
                mSessionHolder.getSession(this).nextWithParameter(verifySignatureRequest);
                Bundle bundle = new Bundle();
                bundle.putParcelable("transaction", PaymentResultHolder.getSubmitPaymentResponse());
                String signature = PaymentResultHolder.getSignature();

                if (signature != null)
                    bundle.putString("signature", signature);

                bundle.putString("amount", mCurrentAmount);
                SignatureFragment fragment = mSignatureFragmentProvider.get();
                fragment.setUICustomization(mPaymentViewCustomization.getSignatureUICustomization());
                fragment.setArguments(bundle);

                Fragment oldFragment = getChildFragmentManager().findFragmentById(R.id.payment_container);

                Navigator.removeAndAddFragment(getChildFragmentManager(), oldFragment, fragment,
                        R.id.payment_container, false, fragment.getClass().getName());
            } else if (currentFragment instanceof SendReceiptFragment) {
                SendReceiptFragment sendReceiptFragment = (SendReceiptFragment) currentFragment;
                sendReceiptFragment.showSendReceiptButtons();
            } else {
                if (mCallback != null) {
                    mCallback.onHomeButtonClicked();
                }
            }

            return true;
        } else if (itemId == R.id.toolbar_menu_pay) {
            // Pay builds and submits the request from the calculator or the input request.
            processPayment();
            return true;
        } else if (itemId == R.id.toolbar_menu_logout) {
            mCallback.onLogoutClicked();
            return true;
        } else if (itemId == R.id.toolbar_menu_done || itemId == R.id.toolbar_menu_new_sale) {
            // Done and new sale ask the user to confirm finishing without sending a receipt. Yes
            // runs onReceiptDone; cancel keeps the receipt screen.
            DialogUtil.showYESNODialog(
                    getActivity(),
                    getString(R.string.app_name),
                    getString(R.string.dont_send_receipt_receipt),
                    getString(R.string.alert_btn_yes),
                    getString(R.string.alert_btn_cancel),
                    new DialogCallBackListener() {
                        @Override
                        public void run() {
                            onReceiptDone();
                        }
                    },
                    new DialogCallBackListener() {
                        @Override
                        public void run() {
                            //Do nothing
                        }
                    }, false
            );
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Called when payment mode is changed at run time
     *
     * @param currentMode the newly selected card detection mode
     */
    @Override
    public void onPaymentModeChanged(RequestBase.CARD_DETECTION_MODE currentMode) {

        // Ignored until onPrepareToWaitForCard has provided the controller. After that, both the
        // remembered ordinal and the controller follow the user's choice.
        if(mPaymentMode!=null) {
            mCurrentPaymentMode = currentMode.ordinal();
            mPaymentMode.setCardDetectionMode(currentMode);
        }

    }



    /**
     * Payment request is initiated and transaction is ready to send to the processor
     *
     * @param session
     */
    @Override
    public void onPaymentProgress(Session session) {
        // Stores the session and shows authentication while the transaction is sent;
        // onRefundProgress and onVoidProgress do the same.
        mSessionHolder.addSession(this, session);

        showAuthenticationFragment();

    }

    /**
     * Called when OK is tapped when user exceeds max retry count
     */
    @Override
    public void onPinExceedsMaxRetry() {


        // The only button first shows the cancelling screen, then cancels the stored session if
        // there is one.
        DialogUtil.showOKDialog(getActivity(), getString(R.string.cancel_transaction_confirm_title),
                getString(R.string.cancel_transaction), getString(R.string.alert_btn_ok),
                new DialogCallBackListener() {
                    @Override
                    public void run() {
                        showLoadingFragment(getString(R.string.cancelling));
                        if (mSessionHolder.getSession(PaymentFragment.this) != null) {
                            mSessionHolder.getSession(PaymentFragment.this).cancel();
                        }
                    }
                }, false);
    }

    /**
     * Called when verify is tapped with encrypted PIN
     *
     * @param encryptedPin
     * @param isLastAttempt whether this is the last allowed attempt
     */
    @Override
    public void onPinVerification(String encryptedPin, boolean isLastAttempt) {

        // Without a stored session nothing happens and no dialog appears. Otherwise a verifying
        // dialog is shown and the encrypted PIN goes to the session with the last-attempt flag.
        if (mSessionHolder.getSession(this) != null) {
            ProgressDialogUtil.showProgress(getActivity(), getString(R.string.verifying_pin));
            VerifySignatureRequest verifySignatureRequest = new VerifySignatureRequest();
            verifySignatureRequest.setCancelling(false);
            verifySignatureRequest.setPin(encryptedPin);
            verifySignatureRequest.setLastAttempt(isLastAttempt);
            mSessionHolder.getSession(this).nextWithParameter(verifySignatureRequest);
        }
    }

    /**
     * Called when it is waiting for card to be inserted.
     *
     * @param session
     */
    @Override
    public void onPrepareToWaitForCard(Session session, CardDetectionModeController mode) {
        // Chip asks to insert or swipe. Contactless asks to present the card only if the
        // controller supports it, and otherwise uses the chip instruction. ALL shows the all-mode
        // instruction. Any other ordinal shows no new screen.
        mSessionHolder.addSession(this, session);
        mPaymentMode = mode;
            if(mCurrentPaymentMode==RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_CHIP.ordinal()){
                showWaitForCardFragment(getString(R.string.device_instruction_insert_or_swipe_card), WaitForCardFragment.CardType.ChipCard);
            }
            else if(mCurrentPaymentMode==RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_CONTACTLESS.ordinal()){
                if(mPaymentMode.isContactlessSupported()){
                    showWaitForCardFragment(getString(R.string.device_instruction_present_card), WaitForCardFragment.CardType.Contactless);
                }
                else {
                    showWaitForCardFragment(getString(R.string.device_instruction_insert_or_swipe_card), WaitForCardFragment.CardType.ChipCard);
                }
            }
            else if(mCurrentPaymentMode==RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_ALL.ordinal()) {
                showWaitForCardFragment(getString(R.string.device_instruction_all_mode), WaitForCardFragment.CardType.AllMode);
            }

    }

    /**
     * Called when the phone is connected to the reader.
     *
     * @param session
     */
    @Override
    public void onReaderConnected(Session session) {
        Fragment fragment = getCurrentFragment();

        // Only trigger the connected state if we are on the disconnected fragment, we don't want it
        // triggered from other states.
        if (fragment instanceof ReaderConnectionFragment) {
            ((ReaderConnectionFragment) fragment).setConnectedState();
            // After the reader screen is marked connected, it is replaced by a processing loading
            // screen.
            showLoadingFragment("Processing...");
        }
    }

    /**
     * Status message will be sent from reader
     */
    @Override
    public void onReaderStatusMessageReceived(String message) {
        Fragment fragment = getCurrentFragment();
        // Status messages are shown only on the authentication screen; onWaitForRemoveCard uses
        // this for its remove-card prompt.
        if (fragment instanceof AuthenticationFragment) {
            AuthenticationFragment authenticationFragment = (AuthenticationFragment) fragment;
            authenticationFragment.updateStatus(message);
        }
    }

    /**
     * Closes the session and finishes the receipt step.
     */
    @Override
    public void onReceiptDone() {
        // Closes the session and reports the response to the host. Only in standalone sale mode
        // does it return to a fresh calculator; unlike onAllDonePressed, easy integration is also
        // excluded.
        if (mSessionHolder.getSession(this) != null) {
            mSessionHolder.closeSession(this);
        }
        if (mPaymentEventListener != null) {
            mPaymentEventListener.onPaymentCompletion(mPaymentResponse, mIsRefund);
        }
        // show calculator fragment if not either app switch, easy integration or refund mode
        if (!(mIsFromAppSwitch || mIsEasyIntegration || mIsRefund)) {
            CalculatorFragment calculatorFragment = mCalculatorFragmentProvider.get();
            calculatorFragment.setUICustomization(mPaymentViewCustomization.getCalculatorCustomization());
            Navigator.replaceFragment(getChildFragmentManager(), calculatorFragment, R.id.payment_container, false, "");
        }
    }

    /**
     * Called when the user wants to send an email or SMS receipt to the
     * cardholder, or to print the receipt.
     *
     * @param email the email address to send the receipt to.
     * @param sms   the phone number to send the receipt to as an SMS.
     */
    @Override
    public void onReceiptSent(String email, String sms, boolean isPrintRequest) {
        // Email and SMS go out as a SendReceiptRequest behind the sending loading screen. A print
        // request shows a connect-printer dialog, sets this fragment as the print callback and
        // copies each authorized printer from the user settings; an empty or missing list adds
        // none.
        RequestBase requestBase;
        if(!isPrintRequest) {
             showLoadingFragment(getString(R.string.sendingreceipt));

             requestBase = new SendReceiptRequest();
             requestBase.setAuthToken(mSessionHolder.getAuthToken());

             ((SendReceiptRequest) requestBase).setEmail(email);
             ((SendReceiptRequest) requestBase).setSMS(sms);
        }
        else {
             ProgressDialogUtil.showProgress(getActivity(), getString(R.string.msg_connect_printer));
             requestBase = new PrintReceiptRequest();
             requestBase.setAuthToken(mSessionHolder.getAuthToken());

             ((PrintReceiptRequest) requestBase).setPrintReceiptCallback(this);
             UserSettingManager userSetting = UserSettingManager.getInstance();
             List<String> authorizedPrinters = userSetting.getAuthorizedPrinter();
            if(authorizedPrinters!=null && authorizedPrinters.size()!=0) {
                for (String authorizedPrinter : authorizedPrinters) {
                    ((PrintReceiptRequest) requestBase).getAuthorizedPrinters().add(authorizedPrinter);
                }
            }
        }

        // The request reaches the SDK only through the stored session.
        if(mSessionHolder.getSession(this)!=null)
            mSessionHolder.getSession(this).nextWithParameter(requestBase);
    }

    /**
     * Refund request is initiated and transaction is ready to send to the processor
     *
     * @param session
     */
    @Override
    public void onRefundProgress(Session session) {
        UILogger.logWarn(TAG, "onRefundProgress");
        mSessionHolder.addSession(this, session);

        showAuthenticationFragment();
    }

    /**
     * Called when in a card with multiple applications, when the application is selected
     *
     * @param item is the Application Selection Item that we are sending to the session.
     */
    @Override
    public void onRequestRespondAppSelection(ApplicationSelectionItem item) {

        // Passes a new item with only the AID and label copied, then shows authentication. With no
        // stored session, only a warning is logged and the selection screen stays.
        ApplicationSelectionItem selectedItem = new ApplicationSelectionItem();
        selectedItem.setAidICC(item.getAidICC());
        selectedItem.setApplicationLabel(item.getApplicationLabel());

        if (mSessionHolder.getSession(this) != null) {
            UILogger.logWarn(TAG, "Calling nextWithParameter");
            mSessionHolder.getSession(this).nextWithParameter(selectedItem);
            showAuthenticationFragment();
        }
        else{
            UILogger.logWarn(TAG, "Session is null");
        }
    }

    /**
     * Called when printing is started
     */
    @Override
    public void onStartPrinting() {
        // Hides the connect-printer dialog. An automatic print shows a printing dialog over the
        // receipt screen and clears the flag; a manual print shows the printing loading screen.
        ProgressDialogUtil.hideProgress();

        if(mPerformAutoPrint) {
            mPerformAutoPrint = false;
            ProgressDialogUtil.showProgress(getActivity(), getString(R.string.printingreceipt));
        } else {
            showLoadingFragment(getString(R.string.printingreceipt));
        }
    }

    @Override
    public void onTouch() {
        UILogger.logWarn(TAG, "start Or reset AutoLogout");
        // Touches restart the auto logout timer, except during download and authentication, where
        // it was stopped.
        if (currentState != PaymentState.onTMS && currentState != PaymentState.onAuthentication)
            AutoLogoutService.getService().startOrRestart();
    }

    /**
     * updating the reader
     * @param onTMS the update status text
     * @param progressMgr the update progress
     */
    @Override
    public void onUpdatingReader(String onTMS,float progressMgr) {
        // Moves through three steps. On the reader screen it shows a checking loading screen; on a
        // loading screen it switches to the download screen; on the download screen it updates
        // progress and text, truncating 42.9 to 42. Any other screen ignores the update.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof ReaderConnectionFragment) {
            showLoadingFragment("Checking for updates...");
        }else if(fragment instanceof LoadingFragment)
        {
            showTMSDownLoadFragment(onTMS,progressMgr);
        }
        else if(fragment instanceof DownloadFragment)
        {
            ( (DownloadFragment) fragment).setDownloadProgress((int) progressMgr);
            ( (DownloadFragment) fragment).setDownloadText(onTMS);
        }
    }


    /**
     * Called when verify is pressed on the signature screen
     */
    @Override
    public void onVerify() {
        // Reads the customer signature from the current signature screen and resumes the session
        // with it.
        SignatureFragment fragment = (SignatureFragment) getCurrentFragment();
        onVerifiedSignature(fragment.getSignature());
    }

    /**
     * Called when void is pressed; asks for confirmation before cancelling
     */
    @Override
    public void onVoid() {
        // Cancelling needs confirmation; only the positive button runs onVoidPressed.
        DialogUtil.showYESNODialog(getActivity(), getString(R.string.cancel_transaction_confirm_title),
                getString(R.string.cancel_transaction_confirm_message), getString(R.string.alert_btn_ok), getString(R.string.alert_btn_cancel), new DialogCallBackListener() {
                    @Override
                    public void run() {
                        onVoidPressed();
                    }
                },
                null, false);
    }

    /**
     * Void request is initiated and transaction is ready to send to the processor
     *
     * @param session
     */
    @Override
    public void onVoidProgress(Session session) {
        UILogger.logWarn(TAG, "onVoidProgress");
        mSessionHolder.addSession(this, session);

        showAuthenticationFragment();
    }

    /**
     * Called to waiting for merchant signature
     */
    @Override
    public void onWaitForMerchantSignature(final Session session, GetTransactionDetailsResponse refundTransactionDetailsResponse) {
        // Keeps the refund details in the result holder and shows the merchant signature screen
        // before telling the host.
        mSessionHolder.addSession(this, session);
        mRefundTransactionDetails = refundTransactionDetailsResponse;
        PaymentResultHolder.setTransactionDetailsResponse(mRefundTransactionDetails);
        parcelAndShowMerchantSignFragment(mRefundTransactionDetails);

        if (mCallback != null) {
            mCallback.onWaitForMerchantSignature(refundTransactionDetailsResponse);
        }
    }

    /**
     * Called when the user has to select the printer if multiple printers are available.
     * The selected printer, or null on cancel, is passed to {@link Session#nextWithParameter(Object)}.
     *
     * @param session  the session being used.
     * @param printers the list of printers.
     */
    @Override
    public void onWaitForPrinterSelection(final Session session, final ArrayList<PrinterInfo> printers) {
        // Lists the printer models in the same order as printers, so the tapped index maps
        // straight back to its PrinterInfo.
        CharSequence[] items = new CharSequence[printers.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = printers.get(i).getPrinterModel();
        }
        DialogUtil.showOptionDialog(getActivity(), "Pick a printer", items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Get the selected printer
                        PrinterInfo printerInfo = printers.get(which);
                        // Assign printer to session
                        session.nextWithParameter(printerInfo);
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ProgressDialogUtil.hideProgress();
                        // Send null to session to indicate that selection was canceled by user.
                        session.nextWithParameter(null);
                    }
                }
        );
    }

    /**
     * State where it waits for the reader connection.
     *
     * @param session the session that you can next off when the reader gets connected.
     */
    @Override
    public void onWaitForReaderConnection(Session session) {
        // Shows the reader screen with an empty error string, unless the flow is already waiting
        // for the reader.
        if (currentState != PaymentState.onWaitingForReader) {
            showCardReaderNotConnectedFragment("");
        }
    }

    /**
     * Called to wait for the card to be removed
     */
    @Override
    public void onWaitForRemoveCard(Session session, SubmitPaymentResponse paymentResponse) {
        // Shows the remove-card prompt on the authentication screen if it is current, then passes
        // the response to the host.
        onReaderStatusMessageReceived(getString(R.string.text_please_remove_card));
        if (mCallback != null) {
            mCallback.onWaitForRemoveCard(paymentResponse);
        }
    }

    /**
     * Called when receipt mode is Send Receipt
     */
    @Override
    public void onWaitForSendReceipt(Session session, SubmitPaymentResponse paymentResponse) {
        // With auto print on, a print request goes out at once, before the response is stored and
        // the receipt screen is shown. The receipt screen then sits under the printing dialog.
        ProgressDialogUtil.hideProgress();

        // if auto print is on, perform print receipt request as soon as we get Send Receipt response
        if(mPerformAutoPrint) {
            ProgressDialogUtil.showProgress(getActivity(), getString(R.string.msg_connect_printer));

            PrintReceiptRequest request = new PrintReceiptRequest();
            request.setAutoPrint(true);
            request.setPrintReceiptCallback(this);
            UserSettingManager userSetting = UserSettingManager.getInstance();
            List<String> authorizedPrinters = userSetting.getAuthorizedPrinter();

            if(authorizedPrinters!=null && authorizedPrinters.size()!=0) {
                for (String authorizedPrinter : authorizedPrinters) {
                    request.getAuthorizedPrinters().add(authorizedPrinter);
                }
            }

            session.nextWithParameter(request);
        }

        mPaymentResponse = paymentResponse;
        mSessionHolder.addSession(this, session);

        // Turns off any custom action bar view before showing the receipt step; a decline reason
        // is only logged.
        getActionBar().setDisplayShowCustomEnabled(false);
        if (mPaymentResponse.getDeclineReason() != null) {
            UILogger.logWarn(TAG, "Decline reason: " + mPaymentResponse.getDeclineReason());
        }
        showSendReceiptFragment(paymentResponse);

        if (mCallback != null) {
            mCallback.onWaitForSendReceipt(paymentResponse);
        }
    }

    /**
     * Called when a transaction requires a signature
     */
    @Override
    public void onWaitForSignature(Session session, SubmitPaymentResponse paymentResponse) {
        // The response is kept both here and in the result holder, which the PIN cancel paths use
        // to rebuild the signature screen.
        mSessionHolder.addSession(this, session);
        mPaymentResponse = paymentResponse;
        PaymentResultHolder.setSubmitPaymentResponse(mPaymentResponse);
        // Show the signature fragment
        parcelAndShowSignFragment(paymentResponse, null);

        if (mCallback != null) {
            mCallback.onWaitForSignature(paymentResponse);
        }
    }

    @Override
    public void onWaitForSignatureVerification(Session session) {
        // Stores the session for onPinVerification and the PIN cancel paths.
        mSessionHolder.addSession(this, session);
        showSignatureVerificationFragment();
    }

    @Override
    public void setTitle(String title) {
        // Works only after onCreateView has found the title view.
        tv_central_toolbar_title.setText(title);
    }

    @Override
    public void setTitleColor(int titleColor) {
        tv_central_toolbar_title.setTextColor(titleColor);
    }

    @Override
    public void setUICustomization(PaymentViewCustomization customization) {
        // If called before onCreate, onCreate keeps this customization instead of creating
        // defaults.
        mPaymentViewCustomization = customization;
    }

    protected void showFragment(Fragment fragment){
        // Places the fragment in the payment container without a back stack entry, hiding the
        // keyboard first.
        showFragment(fragment, R.id.payment_container, false);
    }

    protected void showFragment(Fragment fragment, int container, boolean isAddToBackStackRequired){
        KeyboardUtil.hideSoftKeyboard(getActivity());
        Navigator.replaceFragment(getChildFragmentManager(), fragment, container, isAddToBackStackRequired, "");
    }

    protected void showFragmentWithStateLoss(Fragment fragment){
        showFragmentWithStateLoss(fragment, R.id.payment_container, false);
    }

    /**
     * State-loss variant of showFragment, used for error screens.
     */
    protected void showFragmentWithStateLoss(Fragment fragment, int container, boolean isAddToBackStackRequired){
        KeyboardUtil.hideSoftKeyboard(getActivity());
        Navigator.replaceFragmentWithStateLoss(getChildFragmentManager(),fragment, container);
    }

    /**
     * Host callbacks for the payment steps. Each wait method receives the step's response as the
     * step begins, completion and error carry the refund flag, and backToTransactionHistory is
     * used when the flow was opened from history.
     */
    public interface PaymentEventListener extends BaseEventListener {
        void onPaymentStart();

        void onWaitForMerchantSignature(BaseResponse response);

        void onWaitForSignature(BaseResponse response);

        void onWaitForSendReceipt(BaseResponse response);

        void onWaitForRemoveCard(BaseResponse response);

        void onPaymentCompletion(BaseResponse response, boolean isRefund);

        void onPaymentError(MintegrateError.Error error, boolean isRefund);

        void backToTransactionHistory();
    }
}
