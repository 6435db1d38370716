/*
 * Binds each abstract UI type used by the screens to a concrete default class, so Dagger can
 * supply the default screens wherever those types are injected. Every method is unscoped and
 * builds a new object on each call, so each injection or factory get() yields a fresh fragment or
 * helper rather than a shared one. The two SignInFragment bindings are told apart only by their
 * @Named qualifier. To swap a screen, change the class constructed in the matching method; the new
 * class must still be assignable to the declared return type.
 */
package com.cyvenia.mintegrate.ui.modules;

import com.cyvenia.mintegrate.ui.defaultUI.login.ChangePinFragment2;
import com.cyvenia.mintegrate.ui.defaultUI.login.DefaultSignInFragment;
import com.cyvenia.mintegrate.ui.defaultUI.login.DefaultSplashFragment;
import com.cyvenia.mintegrate.ui.defaultUI.login.DefaultTermsFragment;
import com.cyvenia.mintegrate.ui.defaultUI.login.ForgetPinFragment;
import com.cyvenia.mintegrate.ui.defaultUI.login.NewUserActivationFragment;
import com.cyvenia.mintegrate.ui.defaultUI.about.DefaultAboutFragment;
import com.cyvenia.mintegrate.ui.defaultUI.appSwitch.AppSwitchSigninFragment;
import com.cyvenia.mintegrate.ui.defaultUI.history.DefaultTransactionListFragment;
import com.cyvenia.mintegrate.ui.defaultUI.history.AdvancedSearchDateRangeFragment;
import com.cyvenia.mintegrate.ui.defaultUI.history.SalesDetailFragment;
import com.cyvenia.mintegrate.ui.defaultUI.listitem.SalesHistoryHeaderView;
import com.cyvenia.mintegrate.ui.defaultUI.listitem.SalesHistoryItemView;
import com.cyvenia.mintegrate.ui.defaultUI.payment.AuthenticationProgressFragment;
import com.cyvenia.mintegrate.ui.defaultUI.payment.DefaultMerchantSignatureFragment;
import com.cyvenia.mintegrate.ui.defaultUI.payment.CalculatorAmountFragment;
import com.cyvenia.mintegrate.ui.defaultUI.payment.ReaderNotConnectedFragment;
import com.cyvenia.mintegrate.ui.defaultUI.payment.SendReceiptNewFragment;
import com.cyvenia.mintegrate.ui.defaultUI.payment.CustomerSignatureFragment;
import com.cyvenia.mintegrate.ui.defaultUI.payment.VerifySignatureStretchFragment;
import com.cyvenia.mintegrate.ui.defaultUI.payment.WaitForCardAnimationFragment;
import com.cyvenia.mintegrate.ui.defaultUI.settings.AppSettingsFragment2;
import com.cyvenia.mintegrate.ui.defaultUI.settings.NewPinFragment;
import com.cyvenia.mintegrate.ui.defaultUI.support.DefaultSupportFragment;
import com.cyvenia.mintegrate.ui.defaultUI.utils.DefaultDialogCreator;
import com.cyvenia.mintegrate.ui.fragments.AboutFragment;
import com.cyvenia.mintegrate.ui.fragments.AdvancedSearchFragment;
import com.cyvenia.mintegrate.ui.fragments.AuthenticationFragment;
import com.cyvenia.mintegrate.ui.fragments.CalculatorFragment;
import com.cyvenia.mintegrate.ui.fragments.ChangePinFragment;
import com.cyvenia.mintegrate.ui.fragments.MerchantSignatureFragment;
import com.cyvenia.mintegrate.ui.fragments.ReaderConnectionFragment;
import com.cyvenia.mintegrate.ui.fragments.ResetPinFragment;
import com.cyvenia.mintegrate.ui.fragments.SendReceiptFragment;
import com.cyvenia.mintegrate.ui.fragments.SettingOptionsFragment;
import com.cyvenia.mintegrate.ui.fragments.SignInFragment;
import com.cyvenia.mintegrate.ui.fragments.SignatureFragment;
import com.cyvenia.mintegrate.ui.fragments.SplashFragment;
import com.cyvenia.mintegrate.ui.fragments.SupportFragment;
import com.cyvenia.mintegrate.ui.fragments.TermAndConditionFragment;
import com.cyvenia.mintegrate.ui.fragments.ThankyouFragment;
import com.cyvenia.mintegrate.ui.fragments.TransactionDetailFragment;
import com.cyvenia.mintegrate.ui.fragments.TransactionListFragment;
import com.cyvenia.mintegrate.ui.fragments.UserActivationFragment;
import com.cyvenia.mintegrate.ui.fragments.UserForgetPINFragment;
import com.cyvenia.mintegrate.ui.fragments.VerifySignatureFragment;
import com.cyvenia.mintegrate.ui.fragments.WaitForCardFragment;
import com.cyvenia.mintegrate.ui.model.SalesHistoryItem;
import com.cyvenia.mintegrate.ui.model.SalesHistoryItemHeader;
import com.cyvenia.mintegrate.ui.utils.IDialogCreator;

import dagger.Provides;

import javax.inject.Named;

@dagger.Module
public class UIModule {

    /**
     * Yields a DefaultAboutFragment wherever AboutFragment is requested; the factory for this
     * binding calls this method on every get().
     */
    @Provides public AboutFragment provideAboutFragment() {
        return new DefaultAboutFragment();
    }

    /**
     * The advanced search screen is the date-range variant; callers see only the
     * AdvancedSearchFragment type.
     */
    @Provides public AdvancedSearchFragment provideAdvancedSearchFragment() {
        return new AdvancedSearchDateRangeFragment();
    }

    /**
     * Qualified "appswitch": requesting SignInFragment under this name gives the app-switch
     * sign-in screen instead of the default one.
     */
    @Provides @Named("appswitch") public SignInFragment provideAppSwitchSignInFragment() {
        return new AppSwitchSigninFragment();
    }

    @Provides public AuthenticationFragment provideAuthenticationFragment() {
        return new AuthenticationProgressFragment();
    }

    @Provides public CalculatorFragment provideCalculatorFragment() {
        return new CalculatorAmountFragment();
    }

    /**
     * Note the crossing names: ChangePinFragment resolves to NewPinFragment from the settings
     * package, while ResetPinFragment resolves to ChangePinFragment2 from the login package.
     */
    @Provides public ChangePinFragment provideChangePinFragment() {
        return new NewPinFragment();
    }

    /**
     * Qualified "default": the ordinary sign-in screen. Neither named binding matches a plain,
     * unqualified SignInFragment request.
     */
    @Provides @Named("default") public SignInFragment provideDefaultSignInFragment() {
        return new DefaultSignInFragment();
    }

    /**
     * UserForgetPINFragment is served by ForgetPinFragment from the login package.
     */
    @Provides public UserForgetPINFragment provideForgetPINFragment() {
        return new ForgetPinFragment();
    }

    /**
     * Dialogs are built through IDialogCreator; a new DefaultDialogCreator is made for each
     * injection rather than one shared instance.
     */
    @Provides public IDialogCreator provideIDialogCreator() {
        return new DefaultDialogCreator();
    }

    @Provides public MerchantSignatureFragment provideMerchantSignatureFragment() {
        return new DefaultMerchantSignatureFragment();
    }

    @Provides public ReaderConnectionFragment provideReaderConnectionFragment() {
        return new ReaderNotConnectedFragment();
    }

    @Provides public ResetPinFragment provideResetPinFragment() {
        return new ChangePinFragment2();
    }

    /**
     * Model list items are bound to classes from the listitem package, so an injected
     * SalesHistoryItem is a SalesHistoryItemView, and each injection creates a new row object.
     */
    @Provides public SalesHistoryItem provideSalesHistoryItem() {
        return new SalesHistoryItemView();
    }

    /**
     * Header rows likewise come out as SalesHistoryHeaderView instances, one new object per
     * request.
     */
    @Provides public SalesHistoryItemHeader provideSalesHistoryItemHeader() {
        return new SalesHistoryHeaderView();
    }

    /**
     * The settings options screen is AppSettingsFragment2; the method name speaks of security
     * options, but the bound type is SettingOptionsFragment.
     */
    @Provides public SettingOptionsFragment provideSecurityOptionsFragment() {
        return new AppSettingsFragment2();
    }

    @Provides public SendReceiptFragment provideSendRceiptFragment() {
        return new SendReceiptNewFragment();
    }

    @Provides public SignatureFragment provideSignatureFragment() {
        return new CustomerSignatureFragment();
    }

    @Provides public SplashFragment provideSplashFragment() {
        return new DefaultSplashFragment();
    }

    @Provides public SupportFragment provideSupportFragment() {
        return new DefaultSupportFragment();
    }

    @Provides public TermAndConditionFragment provideTermAndConditionFragment() {
        return new DefaultTermsFragment();
    }

    /**
     * Unlike the other bindings, this one constructs the declared type itself rather than a
     * separate default class.
     */
    @Provides public ThankyouFragment provideThankyouFragment() {
        return new ThankyouFragment();
    }

    @Provides public TransactionDetailFragment provideTransactionDetailFragment() {
        return new SalesDetailFragment();
    }

    @Provides public TransactionListFragment provideTransactionListFragment() {
        return new DefaultTransactionListFragment();
    }

    @Provides public UserActivationFragment provideUserActivationFragment() {
        return new NewUserActivationFragment();
    }

    /**
     * Signature verification uses the stretch variant of the screen.
     */
    @Provides public VerifySignatureFragment provideVerifySignatureFragment() {
        return new VerifySignatureStretchFragment();
    }

    @Provides public WaitForCardFragment provideWaitForCardFragment() {
        return new WaitForCardAnimationFragment();
    }
}
