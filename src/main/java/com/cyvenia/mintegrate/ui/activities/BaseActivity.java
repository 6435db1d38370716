/*
 * Hosts the side menu and a single content container, builds each screen through FragmentFactory
 * with the matching customization, and routes the screens' callbacks to the next screen. onCreate
 * sets up, in this order, the UI module, injection, the idle timer, the string converter, the
 * customization and the SDK. It then hands the API key, secret key and country code to the SDK and
 * SessionHolder. A successful login stores the token, starts the idle timer and opens a new sale.
 * All three logout paths end in logout(), which shows the login screen.
 */
package com.cyvenia.mintegrate.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.core.responses.LoginResponse;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.ui.MintegrateUI;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.AboutViewCustomization;
import com.cyvenia.mintegrate.ui.customization.LoginViewCustomization;
import com.cyvenia.mintegrate.ui.customization.PaymentViewCustomization;
import com.cyvenia.mintegrate.ui.customization.SettingViewCustomization;
import com.cyvenia.mintegrate.ui.customization.SupportViewCustomization;
import com.cyvenia.mintegrate.ui.customization.TransactionViewCustomization;
import com.cyvenia.mintegrate.ui.fragments.AboutFragment;
import com.cyvenia.mintegrate.ui.fragments.AppSettingsFragment;
import com.cyvenia.mintegrate.ui.fragments.FragmentFactory;
import com.cyvenia.mintegrate.ui.fragments.LoginFragment;
import com.cyvenia.mintegrate.ui.fragments.PaymentFragment;
import com.cyvenia.mintegrate.ui.fragments.RefundFragment;
import com.cyvenia.mintegrate.ui.fragments.SideMenuFragment;
import com.cyvenia.mintegrate.ui.fragments.SupportFragment;
import com.cyvenia.mintegrate.ui.fragments.TransactionFragment;
import com.cyvenia.mintegrate.ui.model.SideMenuItem;
import com.cyvenia.mintegrate.ui.model.SessionHolder;
import com.cyvenia.mintegrate.ui.modules.UIModule;
import com.cyvenia.mintegrate.ui.utils.AutoLogoutListener;
import com.cyvenia.mintegrate.ui.utils.AutoLogoutService;
import com.cyvenia.mintegrate.ui.utils.DialogUtil;
import com.cyvenia.mintegrate.ui.utils.LoginStatusUtil;
import com.cyvenia.mintegrate.ui.utils.Navigator;
import com.cyvenia.mintegrate.ui.utils.SdkAwareStringConverter;
import com.cyvenia.mintegrate.ui.utils.UIConstants;
import com.cyvenia.mintegrate.ui.utils.UISharedPreferencesUtil;
import com.cyvenia.mintegrate.ui.utils.UserSettingManager;
import com.cyvenia.mintegrate.ui.widget.BackPressListener;

import javax.inject.Provider;

/**
 * The app's one activity: a side menu and one content container that holds the screen picked
 * from the menu (log in, new sale, refund, history, settings, support, about). It answers the
 * screens' events, keeps the login state and logs out on request or after the idle time.
 */
public class BaseActivity extends AppCompatActivity implements LoginFragment.LoginEventListener,
        PaymentFragment.PaymentEventListener, TransactionFragment.TransactionEventListener,
        RefundFragment.RefundCallback, AppSettingsFragment.AppSettingEventListener,
        SupportFragment.SupportEventListener, AboutFragment.AboutReaderFragmentEventListener,
        SideMenuFragment.OnSideMenuClickListener, AutoLogoutListener {

    /**
     * Created in initUICustomization during onCreate, so they are null before it and read by every
     * show method after it.
     */
    protected LoginViewCustomization loginViewCustomization;
    protected PaymentViewCustomization paymentViewCustomization;
    protected SupportViewCustomization supportViewCustomization;
    protected TransactionViewCustomization transactionViewCustomization;
    protected AboutViewCustomization aboutViewCustomization;
    protected SettingViewCustomization settingViewCustomization;

    /**
     * Null until the injector runs in onCreate; the Support and About menu items call get() on
     * them.
     */
    Provider<SupportFragment> mSupportFragmentProvider;
    Provider<AboutFragment> mAboutFragmentProvider;

    /**
     * onCreate passes these to the SDK and SessionHolder, and every key bundle copies them. They
     * therefore need to be set before onCreate, for example by a subclass; any left unset go on as
     * null.
     */
    private String apiKey;
    private String secretKey;
    private String countryCode;
    private DrawerLayout drawerLayout;

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Subclasses set their own looks here; the default looks are used otherwise.
     */
    public void initUICustomization() {
        loginViewCustomization = new LoginViewCustomization();
        paymentViewCustomization = new PaymentViewCustomization();
        supportViewCustomization = new SupportViewCustomization();
        transactionViewCustomization = new TransactionViewCustomization();
        aboutViewCustomization = new AboutViewCustomization();
        settingViewCustomization = new SettingViewCustomization();
    }

    /**
     * Preferences are read by subclasses before onCreate, so their keys are set up here.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is attached first, since setFilePath is given this activity.
        super.attachBaseContext(newBase);
        UISharedPreferencesUtil.setFilePath(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The module is registered before getInjector is asked for, and the injection fills the
        // two fragment providers.
        MintegrateUI.getInstance().registerWith(new UIModule());
        MintegrateUI.getInstance().getInjector().inject(this);
        AutoLogoutService.init(getApplicationContext());
        SdkAwareStringConverter.initialize(this);
        // Runs before any screen is built, because every show method passes these customization
        // objects on.
        initUICustomization();

        // The SDK is initialised before it is given the keys.
        Mintegrate.initialise(this);
        Mintegrate.setApiKeyClientSecretKey(apiKey, secretKey, countryCode);
        SessionHolder sessionHolder = SessionHolder.getInstance();
        sessionHolder.setApiKey(apiKey);
        sessionHolder.setClientSecretKey(secretKey);
        sessionHolder.setCountryCode(countryCode);

        setContentView(R.layout.activity_base);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Only on a fresh start, since after a recreation the fragment managers restore the menu
        // and the current screen.
        if (savedInstanceState == null) {
            // The side menu goes through the platform fragment manager and the content through the
            // support one, so getCurrentFragment never sees the menu.
            getFragmentManager().beginTransaction()
                    .replace(R.id.side_menu_container, new SideMenuFragment()).commit();
            showLogin();
        }
    }

    /**
     * A screen that listens for back answers false when it handled the press itself.
     */
    @Override
    public void onBackPressed() {
        // An open drawer takes the press: the drawer closes at once, without animation, and
        // nothing else happens.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START, false);
            return;
        }
        Fragment current = getCurrentFragment();
        // A screen that returns true from onBackPress lets the press go on to the default
        // handling.
        if (current instanceof BackPressListener && !((BackPressListener) current).onBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.activity_base_container);
    }

    /**
     * Each screen replaces the previous one and is tagged with its simple class name; the drawer
     * is closed first.
     */
    private void showContent(Fragment fragment) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START, false);
        }
        Navigator.replaceFragment(getSupportFragmentManager(), fragment, R.id.activity_base_container,
                false, fragment.getClass().getSimpleName());
    }

    /**
     * The keys and token the payment and history screens set up the SDK with.
     */
    private Bundle getKeyBundle() {
        // The token is read from SessionHolder at call time, so bundles built after
        // onLoginCompletion carry it.
        Bundle bundle = new Bundle();
        bundle.putString(UIConstants.ARG_API_KEY, apiKey);
        bundle.putString(UIConstants.ARG_CLIENT_SECRET_KEY, secretKey);
        bundle.putString(UIConstants.ARG_COUNTRY_CODE, countryCode);
        bundle.putString(UIConstants.ARG_AUTH_TOKEN, SessionHolder.getInstance().getAuthToken());
        return bundle;
    }

    protected void showLogin() {
        showContent(FragmentFactory.setFragmentWithCustomization(new LoginFragment(), loginViewCustomization));
    }

    protected void showNewSale(Bundle bundle) {
        // putAll overwrites equal keys, so the keys and token always win over entries in the
        // caller's bundle, such as a bundle from the refund screen.
        bundle.putAll(getKeyBundle());
        showContent(FragmentFactory.setFragmentWithCustomization(PaymentFragment.newInstance(bundle),
                paymentViewCustomization));
    }

    protected void showHistory() {
        TransactionFragment fragment = FragmentFactory.setFragmentWithCustomization(new TransactionFragment(),
                transactionViewCustomization);
        // The arguments are set on the fragment that FragmentFactory returned, after the
        // customization has been applied.
        fragment.setArguments(getKeyBundle());
        showContent(fragment);
    }

    /**
     * Stops the idle timer, calls LoginStatusUtil's silent logout and clears the user settings. It
     * then sends the logout notice and shows the login screen.
     */
    private void logout() {
        AutoLogoutService.getService().stop();
        LoginStatusUtil.logoutWithoutNotification(this);
        UserSettingManager.clearUserSettings();
        LoginStatusUtil.notifyLogout(this);
        showLogin();
    }

    @Override
    public void onLoginCompletion(LoginResponse response) {
        String token = response.getAuthToken();
        // The token goes to SessionHolder for the key bundles. It is also saved, translated, in
        // preferences under the running class's simple name, so a subclass saves under its own
        // name.
        SessionHolder.getInstance().setAuthToken(token);
        UISharedPreferencesUtil.saveAuthToken(SdkAwareStringConverter.getInstance().translate(token), this,
                getClass().getSimpleName());
        LoginStatusUtil.notifyLogin(this);
        // The idle timer is started or restarted only here, after a login.
        AutoLogoutService.getService().startOrRestart();
        showNewSale(new Bundle());
    }

    @Override
    public void onLoginStart() {
    }

    @Override
    public void onLoginCancel() {
    }

    @Override
    public void onLoginError(MintegrateError.Error error) {
        // Shows the error's message in a dialog titled with the app name, with a single OK button.
        DialogUtil.showOKDialog(this, getString(R.string.app_name), error.getMessage(), "OK", null, false);
    }

    @Override
    public void onHomeButtonClicked() {
        // Toggles the drawer without animation.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START, false);
        } else {
            drawerLayout.openDrawer(GravityCompat.START, false);
        }
    }

    @Override
    public void onLogoutClicked() {
        logout();
    }

    @Override
    public void doAutoLogout(BaseResponse response) {
        logout();
    }

    @Override
    public void onSideMenuClick(SideMenuItem.MenuOption option) {
        switch (option) {
            case NewSale:
                showNewSale(new Bundle());
                break;
            // Refund and Void open the same screen, styled with the transaction detail part of the
            // history customization.
            case Refund:
            case Void:
                showContent(FragmentFactory.setFragmentWithCustomization(new RefundFragment(),
                        transactionViewCustomization.getTransactionDetailUICustomization()));
                break;
            case History:
                showHistory();
                break;
            case Settings:
                showContent(FragmentFactory.setFragmentWithCustomization(new AppSettingsFragment(),
                        settingViewCustomization));
                break;
            case Support:
                // The Support screen comes from the injected provider. Its link and contact
                // numbers are read from the support customization at the moment the item is
                // picked.
                SupportFragment support = FragmentFactory.setFragmentWithCustomization(mSupportFragmentProvider.get(),
                        supportViewCustomization);
                Bundle args = new Bundle();
                args.putString(SupportFragment.ONLINE_SUPPORT_URL, supportViewCustomization.getWebLink());
                args.putString(SupportFragment.CONTACT_NUMBER, supportViewCustomization.getContactNumber());
                args.putString(SupportFragment.DISPLAY_CONTACT_NUMBER, supportViewCustomization.getDisplayContactNumber());
                support.setArguments(args);
                showContent(support);
                break;
            case About:
                showContent(FragmentFactory.setFragmentWithCustomization(mAboutFragmentProvider.get(),
                        aboutViewCustomization));
                break;
            case LogOut:
                logout();
                break;
            default:
                // Any option not listed above falls back to the login screen.
                showLogin();
                break;
        }
    }

    @Override
    public void onDoNewSale() {
        showNewSale(new Bundle());
    }

    @Override
    public void onDoRefund(Bundle bundle) {
        // The refund screen's bundle goes on to the payment screen, with the keys and token added
        // by showNewSale.
        showNewSale(bundle);
    }

    @Override
    public void backToTransactionHistory() {
        showHistory();
    }

    /**
     * The refund screen reports each finished request (and its own close) here; it stays shown,
     * and moves on to a sale itself through onDoRefund.
     */
    @Override
    public void onCompletion() {
    }

    @Override
    public void onPaymentStart() {
    }

    @Override
    public void onPaymentCompletion(BaseResponse response, boolean isRefund) {
        // After a refund payment a fresh new sale opens; after a plain sale the payment screen
        // stays.
        if (isRefund) {
            showNewSale(new Bundle());
        }
    }

    @Override
    public void onPaymentError(MintegrateError.Error error, boolean isRefund) {
    }

    @Override
    public void onWaitForMerchantSignature(BaseResponse response) {
    }

    @Override
    public void onWaitForSignature(BaseResponse response) {
    }

    @Override
    public void onWaitForSendReceipt(BaseResponse response) {
    }

    @Override
    public void onWaitForRemoveCard(BaseResponse response) {
    }

    /**
     * Uses the same dialog as for login errors.
     */
    @Override
    public void onTransactionError(MintegrateError.Error error) {
        DialogUtil.showOKDialog(this, getString(R.string.app_name), error.getMessage(), "OK", null, false);
    }

    @Override
    public void onTransactionsCompletion() {
    }

    @Override
    public void onReaderInfoError(MintegrateError.Error error) {
        // Uses the same dialog as for login errors.
        DialogUtil.showOKDialog(this, getString(R.string.app_name), error.getMessage(), "OK", null, false);
    }
}
