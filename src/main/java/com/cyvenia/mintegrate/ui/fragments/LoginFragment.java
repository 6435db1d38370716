/*
 * Runs the login flow as a container that swaps one child screen at a time into
 * R.id.login_container: splash, sign-in, forgot PIN, its done screen, terms, activation and PIN
 * reset. Two kinds of input drive it: user actions reported by the child fragments through their
 * callback interfaces, and SDK session steps reported through SubmitLoginRequest.LoginCallback.
 * mCurrentLoginState records which screen is showing and decides how back presses, errors and
 * completions are handled. Each SDK session is stored in SessionHolder under this fragment, and
 * the children's answers are fed back into it with next or nextWithParameter. Final results reach
 * the host through mCallback.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.requests.ForgotPINRequest;
import com.cyvenia.mintegrate.core.requests.SubmitLoginRequest;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.core.responses.LoginResponse;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.ui.MintegrateUI;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.LoginViewCustomization;
import com.cyvenia.mintegrate.ui.model.SessionHolder;
import com.cyvenia.mintegrate.ui.utils.DialogCallBackListener;
import com.cyvenia.mintegrate.ui.utils.DialogUtil;
import com.cyvenia.mintegrate.ui.utils.KeyboardUtil;
import com.cyvenia.mintegrate.ui.utils.Navigator;
import com.cyvenia.mintegrate.ui.utils.ProgressDialogUtil;
import com.cyvenia.mintegrate.ui.utils.UILogger;
import com.cyvenia.mintegrate.ui.utils.UserSettingManager;
import com.cyvenia.mintegrate.ui.widget.BackPressListener;
import com.cyvenia.mintegrate.ui.widget.BaseEventListener;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

/**
 * Implements every child screen's callback interface so that all of those screens report back to
 * this one object, which alone decides what is shown next.
 */
public class LoginFragment extends MintParentBaseFragment<LoginFragment.LoginEventListener> implements SubmitLoginRequest.LoginCallback,
        ICustomizable<LoginViewCustomization>, ResetPinFragment.ResetPinCallback, SignInFragment.SignInEventListener,
        SplashFragment.LoginCallback, TermAndConditionFragment.AcceptCallback, UserActivationFragment.UserActivationCallback,
        UserForgetPINFragment.UserForgetPINCallback, ForgetPinDoneFragment.DoneListener, BackPressListener, ToolbarTitleListener {

    /**
     * It can be set through setUICustomization before onCreate; if it is still null there, a
     * default instance is created. onCreateView reads it for the toolbar colour, and each show or
     * wait method takes a sub-customization from it for the child it creates.
     */
    protected LoginViewCustomization mLoginViewCustomization;

    /**
     * The injector fills these in at the start of onCreate. Each one supplies the child fragment
     * for one state; sign-in uses the binding named "default".
     */
    @Inject
    @Named("default")
    Provider<SignInFragment> mSignInFragmentProvider;
    @Inject
    Provider<SplashFragment> mSplashFragmentProvider;
    @Inject
    Provider<ResetPinFragment> mResetPinFragmentProvider;
    @Inject
    Provider<TermAndConditionFragment> mTermAndConditionFragmentProvider;
    @Inject
    Provider<UserActivationFragment> mUserActivationFragmentProvider;
    @Inject
    Provider<UserForgetPINFragment> mUserForgetPINFragmentProvider;

    /**
     * Set by the show and onWaitFor methods, by onForgotPin, onLoginClick and onDone, and by
     * subclasses through setLoginState. onBackPress, onError and onCompletion all branch on it.
     */
    private LoginStates mCurrentLoginState;
    private String TAG = LoginFragment.class.getName();
    private TextView tv_central_toolbar_title;
    /**
     * Read from the "isAppSwitch" argument in onCreate. When it is true, a back press on the
     * sign-in screen is handed to the caller instead of returning to the splash screen.
     */
    private boolean isAppSwitch = false;

    /**
     * Has one value per screen this container can show; Welcome is the splash screen.
     */
    public enum LoginStates
    {
        Welcome,
        SignIn,
        ForgetPin,
        ForgetPinDone,
        TermAndCondition,
        UserActivation,
        UserChangePIN,
        LoginCompletion
    }
    /**
     * Interface which is used by parent activity to get call backs from this class.
     */
    public interface LoginEventListener extends BaseEventListener
    {
        /**
         * Receiving this message means that the login operation has completed successfully.
         */
        void onLoginCompletion(LoginResponse response);

        /**
         * Receiving this message means that the login operation is started. This can be used to disable some UI
         * component like login button.
         */
        void onLoginStart();

        /**
         * Receiving this message means that the login operation is terminated without completion due to cancellation.
         * This can be used to enable UI components like login button.
         */
        void onLoginCancel();

        void onLoginError(MintegrateError.Error error);
    }

    /**
     * Abandons the flow: it closes the session stored for this fragment, tells the host the login
     * was cancelled, and reloads the splash screen unless the splash is already showing.
     */
    protected void backToRootView() {
        SessionHolder.getInstance().closeSession(LoginFragment.this);
        mCallback.onLoginCancel();
        if(mCurrentLoginState != LoginStates.Welcome) {
            showSplashFragment();
        }
    }

    /**
     * Returns the child now in the container. onError uses it so that it does not reload a sign-in
     * screen that is already visible.
     */
    public Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentById(R.id.login_container);
    }

    protected boolean isSessionOpened() {
        return SessionHolder.getInstance().hasLiveSession();
    }

    /**
     * The terms were accepted, so the stored session moves on to its next step. The SDK reports
     * that step through one of the onWaitFor callbacks or through onCompletion.
     */
    @Override
    public void onAccepted() {
        SessionHolder.getInstance().getSession(LoginFragment.this).next();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        UILogger.logWarn(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        showSplashFragment();
    }

    /**
     * Returns true when the caller should handle the back press itself. Traced: SignIn with
     * isAppSwitch false goes to root; SignIn with isAppSwitch true falls to the last branch and
     * returns true; TermAndCondition goes to root; UserActivation and UserChangePIN ask for
     * confirmation first and return false; ForgetPin returns to sign-in; ForgetPinDone is
     * swallowed with false; Welcome returns true.
     */
    @Override
    public boolean onBackPress() {
        boolean result = false;
        if (mCurrentLoginState == LoginStates.SignIn && !isAppSwitch) {
            backToRootView();
        }
        else if(mCurrentLoginState == LoginStates.TermAndCondition){
            backToRootView();
        }
        else if(mCurrentLoginState == LoginStates.UserActivation || mCurrentLoginState == LoginStates.UserChangePIN){
            DialogUtil.showYESNODialog(getActivity(),"Cancel", "Are you sure to cancel activation?",
                    "YES", "NO", new DialogCallBackListener() {
                        @Override
                        public void run() {
                            backToRootView();
                        }
                    }, null, false);
        }
        else if(mCurrentLoginState != LoginStates.ForgetPinDone){
            if(mCurrentLoginState == LoginStates.ForgetPin) {
                showSignInFragment();
            }
            else {
                // Let the caller handle the back press
                result = true;
            }
        }
        return result;
    }

    /**
     * Ends a session step in one of two ways. A LoginResponse loads the user settings and is
     * passed to the host. Any other response, including the null that onDone sends, moves from
     * ForgetPin to the done screen and from any other state back to sign-in.
     */
    @Override
    public void onCompletion(Session session, BaseResponse response) {
        ProgressDialogUtil.hideProgress();
        SessionHolder.getInstance().closeSession(this);
        if(response instanceof LoginResponse){
            LoginResponse logoutResponse = (LoginResponse) response;
            UserSettingManager.init(logoutResponse.getUserSettings());
            if(null != mCallback) {
               mCallback.onLoginCompletion(logoutResponse);
            }
        }
        else{
            // When a forgot-PIN request succeeds, the done screen is shown. It is built through
            // FragmentFactory with the whole login customization, not with a sub-customization.
            if(mCurrentLoginState == LoginStates.ForgetPin) {
                mCurrentLoginState = LoginStates.ForgetPinDone;
                ForgetPinDoneFragment doneFragment = FragmentFactory.setFragmentWithCustomization(new ForgetPinDoneFragment(),
                        mLoginViewCustomization);
                Navigator.replaceFragment(getChildFragmentManager(), doneFragment, R.id.login_container, false, Navigator.AnimationType.Default);
            }else{
                showSignInFragment();
            }
        }
    }

    /**
     * Injection runs before super.onCreate so the providers are ready for any lifecycle code that
     * follows. The default customization created here is what later lookups fall back on when none
     * was supplied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MintegrateUI.getInstance().getInjector().inject(this);
        super.onCreate(savedInstanceState);
        if(mLoginViewCustomization == null)
        {
            mLoginViewCustomization = new LoginViewCustomization();
        }
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if(args != null) {
            isAppSwitch = args.getBoolean("isAppSwitch", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout has its own toolbar. Its background colour is a resource id taken from the
        // action bar customization, and it becomes the action bar so that setTitle and the home
        // arrow act on it.
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.fragment_tool_bar);
        tv_central_toolbar_title = (TextView) view.findViewById(R.id.fragment_tool_bar_title);

        toolbar.setBackgroundColor(getResources().getColor(
                mLoginViewCustomization.getActionBarUICustomization().getActionBarBackgroundColor()));

        setActionBar(toolbar);
        getActionBar().setShowHideAnimationEnabled(true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSessionHolder.closeSession(this);
    }

    /**
     * Called when the user leaves the forgot-PIN done screen. The state is set to SignIn first so
     * that onCompletion(null, null) takes its non-login branch and reopens the sign-in screen.
     */
    @Override
    public void onDone() {
        mCurrentLoginState = LoginStates.SignIn;
        onCompletion(null, null);
    }

    /**
     * Closes the progress dialog and keyboard whatever the state. In SignIn it also closes the
     * session and makes sure the sign-in screen is showing. In ForgetPin it closes the session but
     * leaves the email screen in place. In every other state the session stays open. The host is
     * told about the error in all states when a listener is set.
     */
    @Override
    public void onError(Session session, MintegrateError.Error error) {
        UILogger.logWarn(TAG, "onError: " + error.getMessage());
        KeyboardUtil.hideSoftKeyboard(getActivity());
        ProgressDialogUtil.hideProgress();
        error.getCode();
            switch (mCurrentLoginState) {
                case SignIn:
                    SessionHolder.getInstance().closeSession(this);
                    if(!(getCurrentFragment() instanceof  SignInFragment)){
                        showSignInFragment();
                    }
                break;
                case ForgetPin:
                    SessionHolder.getInstance().closeSession(this);
                break;
                default:
                break;
            }
            if(null != mCallback) {
                mCallback.onLoginError(error);
            }
    }

    @Override
    public void onExceedsMaxRetry() {
    }

    /**
     * Opens the email entry screen for a forgotten PIN. It takes the base login customization,
     * like the terms, activation and reset screens do.
     */
    @Override
    public void onForgotPin() {
        mCurrentLoginState = LoginStates.ForgetPin;
        UserForgetPINFragment forgetPINFragment = mUserForgetPINFragmentProvider.get();
        forgetPINFragment.setUICustomization(mLoginViewCustomization.getLoginBaseUICustomization());
        Navigator.replaceFragment(getChildFragmentManager(), forgetPINFragment, R.id.login_container, false);
    }

    /**
     * Starts a login. The session is stored under this fragment before next() is called, so that
     * later callbacks that look it up with getSession(this) find it.
     */
    @Override
    public void onLogin(String username, String password) {
        try{
            ProgressDialogUtil.showProgress(getActivity(), getString(R.string.txt_sign_in));
            KeyboardUtil.hideSoftKeyboard(getActivity());

            SubmitLoginRequest loginRequest = new SubmitLoginRequest();
            loginRequest.setUserID(username);
            loginRequest.setUserPin(password);

            Session session = Mintegrate.submitLogin(loginRequest, LoginFragment.this, getActivity());
            SessionHolder.getInstance().addSession(LoginFragment.this, session);
            session.next();
        }
        catch (Exception exception){
            UILogger.logWarn(TAG,exception.getMessage());
            ProgressDialogUtil.hideProgress();
            MintegrateError.Error error = new MintegrateError.Error();
            if(exception.getMessage() != null && exception.getMessage().contains("rooted"))
            {
                error.setMessage("Application is not supported on rooted device");
            }
            else
            {
                error.setMessage("Unexpected error occurred, please try again");
            }
            mCallback.onLoginError(error);
            SessionHolder.getInstance().closeSession(this);
        }
    }

    /**
     * The splash screen's login action moves the flow to sign-in and tells the host that a login
     * has begun.
     */
    @Override
    public void onLoginClick() {
        mCurrentLoginState = LoginStates.SignIn;
        if(null != mCallback) {
            mCallback.onLoginStart();
        }
        showSignInFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toolbar's home arrow acts like the back button. The item is reported as handled
        // whatever onBackPress returns.
        if (item.getItemId() == android.R.id.home) {
            KeyboardUtil.hideSoftKeyboard(getActivity());
            onBackPress();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Hands the new PIN to the waiting session step as its parameter; the result comes back
     * through onCompletion or onError.
     */
    @Override
    public void onProceedResetPin(String pin) {
        ProgressDialogUtil.showProgress(getActivity(),"Resetting PIN...");
        SessionHolder.getInstance().getSession(this).nextWithParameter(pin);
    }

    @Override
    public void onProceedUserActivation(String activationCode) {
        ProgressDialogUtil.showProgress(getActivity(),"Activating...");
        KeyboardUtil.hideSoftKeyboard(getActivity());
        SessionHolder.getInstance().getSession(this).nextWithParameter(activationCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notify the SDK of returning to the foreground while a session is still held.
        if(SessionHolder.getInstance().getSession(LoginFragment.this) != null){
           Mintegrate.handleGoingToForeground();
        }
    }

    /**
     * Builds a forgot-PIN request from the auth token held in SessionHolder, with the entered
     * email as the muid, and starts a new session for it. A failure to start is sent through
     * onError with a null session, which closes the session while the state is ForgetPin.
     */
    @Override
    public void onSendEmail(String email) {
        KeyboardUtil.hideSoftKeyboard(getActivity());
        ProgressDialogUtil.showProgress(getActivity(),"Sending request...");
        ForgotPINRequest forgotPINRequest = new ForgotPINRequest();
        forgotPINRequest.setAuthToken(SessionHolder.getInstance().getAuthToken());
        forgotPINRequest.setMuid(email);
        try {
            Session session = Mintegrate.forgotPin(forgotPINRequest, LoginFragment.this, getActivity());
            SessionHolder.getInstance().addSession(this, session);
            session.next();
        }
        catch (Exception exception){
            UILogger.logError(TAG, exception.getMessage());
            MintegrateError.Error error = new MintegrateError.Error();
            error.setMessage("Unexpected error occurred, please try again");
            onError(null, error);
        }
    }

    /**
     * The SDK session has paused until a new PIN is supplied. The reset screen is shown, and its
     * answer comes back through onProceedResetPin.
     */
    @Override
    public void onWaitForChangePIN(Session session) {
        UILogger.logWarn(TAG, "onWaitForChangePIN");
        ProgressDialogUtil.hideProgress();
        mCurrentLoginState = LoginStates.UserChangePIN;
        KeyboardUtil.hideSoftKeyboard(getActivity());
        ResetPinFragment resetPinFragment = mResetPinFragmentProvider.get();
        resetPinFragment.setUICustomization(mLoginViewCustomization.getLoginBaseUICustomization());
        Navigator.replaceFragment(getChildFragmentManager(), resetPinFragment, R.id.login_container, false, Navigator.AnimationType.SlideRightLeft);
    }

    /**
     * The session is waiting for the terms to be accepted; onAccepted resumes it.
     */
    @Override
    public void onWaitForTerms(Session session) {
        ProgressDialogUtil.hideProgress();
        UILogger.logWarn(TAG, "onWaitForTerms");
        mCurrentLoginState = LoginStates.TermAndCondition;
        KeyboardUtil.hideSoftKeyboard(getActivity());
        TermAndConditionFragment termAndConditionFragment = mTermAndConditionFragmentProvider.get();
        termAndConditionFragment.setUICustomization(mLoginViewCustomization.getLoginBaseUICustomization());
        Navigator.replaceFragment(getChildFragmentManager(), termAndConditionFragment, R.id.login_container, false, Navigator.AnimationType.SlideRightLeft);
    }

    /**
     * The session is waiting for an activation code, which onProceedUserActivation passes on with
     * nextWithParameter.
     */
    @Override
    public void onWaitForUserActivation(Session session) {
        UILogger.logWarn(TAG, "onWaitForUserActivation");
        ProgressDialogUtil.hideProgress();
        mCurrentLoginState = LoginStates.UserActivation;
        UserActivationFragment activationFragment = mUserActivationFragmentProvider.get();
        activationFragment.setUICustomization(mLoginViewCustomization.getLoginBaseUICustomization());
        Navigator.replaceFragment(getChildFragmentManager(), activationFragment, R.id.login_container, false, Navigator.AnimationType.SlideRightLeft);
    }

    /**
     * Lets subclasses change the state without swapping the child screen.
     */
    protected void setLoginState(LoginStates state) {
        mCurrentLoginState = state;
    }

    /**
     * Changes the title in toolbar.
     *
     * @param title title to be null where nothing is needed to display
     */
    @Override
    public void setTitle(String title)
    {
        // Writes into the centred title view of this fragment's own toolbar, which onCreateView
        // finds.
        tv_central_toolbar_title.setText(title);
    }

    /**
     * Sets the color of the toolbar title text
     *
     * @param titleColor Reference to color resource for title.
     */
    @Override
    public void setTitleColor(int titleColor)
    {
        tv_central_toolbar_title.setTextColor(titleColor);
    }

    @Override
    public void setUICustomization(LoginViewCustomization uiCustomization) {
        mLoginViewCustomization = uiCustomization;
    }

    /**
     * Shows the sign-in screen with the sign-in customization and hides the keyboard left open by
     * the previous screen. The state is set here, so every path into sign-in agrees on SignIn.
     */
    protected void showSignInFragment() {
        mCurrentLoginState = LoginStates.SignIn;
        KeyboardUtil.hideSoftKeyboard(getActivity());
        SignInFragment signInFragment = mSignInFragmentProvider.get();
        signInFragment.setUICustomization(mLoginViewCustomization.getSignInUICustomization());
        Navigator.replaceFragment(getChildFragmentManager(), signInFragment, R.id.login_container, false);
    }

    /**
     * Subclasses may override this. EasyLoginFragment makes it do nothing, so there the flow opens
     * on sign-in and backToRootView does not change the screen.
     */
    protected void showSplashFragment() {
        mCurrentLoginState = LoginStates.Welcome;
        SplashFragment splashFragment = mSplashFragmentProvider.get();
        splashFragment.setUICustomization(mLoginViewCustomization.getSplashUICustomization());
        Navigator.replaceFragment(getChildFragmentManager(), splashFragment, R.id.login_container, false);
    }
}
