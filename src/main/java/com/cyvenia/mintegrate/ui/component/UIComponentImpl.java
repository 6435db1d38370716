/*
 * Wires the UI screens to the objects they need. A builder supplies a UIModule. initialize turns
 * that module into one javax.inject Provider per fragment or list item, then groups those
 * providers into Dagger MembersInjector instances, one per type that can be injected. Callers get
 * a component through create() or builder().setUIModule(...).build(), then call the matching
 * inject overload on an activity or fragment, which hands the object to its stored injector. Every
 * provider and injector is assigned once, inside initialize, and only read afterwards, so each
 * inject call on one component draws from the same providers.
 */
package com.cyvenia.mintegrate.ui.component;

import com.cyvenia.mintegrate.ui.activities.BaseActivity;
import com.cyvenia.mintegrate.ui.activities.BaseActivityInjector;
import com.cyvenia.mintegrate.ui.defaultUI.appSwitch.AppSwitchLoginFragment;
import com.cyvenia.mintegrate.ui.defaultUI.appSwitch.AppSwitchLoginFragmentInjector;
import com.cyvenia.mintegrate.ui.fragments.AboutFragment;
import com.cyvenia.mintegrate.ui.fragments.AdvancedSearchFragment;
import com.cyvenia.mintegrate.ui.fragments.AppSettingsFragment;
import com.cyvenia.mintegrate.ui.fragments.AppSettingsFragmentInjector;
import com.cyvenia.mintegrate.ui.fragments.AuthenticationFragment;
import com.cyvenia.mintegrate.ui.fragments.CalculatorFragment;
import com.cyvenia.mintegrate.ui.fragments.ChangePinFragment;
import com.cyvenia.mintegrate.ui.fragments.LoginFragment;
import com.cyvenia.mintegrate.ui.fragments.MerchantSignatureFragment;
import com.cyvenia.mintegrate.ui.fragments.PaymentFragment;
import com.cyvenia.mintegrate.ui.fragments.ReaderConnectionFragment;
import com.cyvenia.mintegrate.ui.fragments.RefundFragment;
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
import com.cyvenia.mintegrate.ui.fragments.TransactionFragment;
import com.cyvenia.mintegrate.ui.fragments.TransactionListFragment;
import com.cyvenia.mintegrate.ui.fragments.UserActivationFragment;
import com.cyvenia.mintegrate.ui.fragments.UserForgetPINFragment;
import com.cyvenia.mintegrate.ui.fragments.VerifySignatureFragment;
import com.cyvenia.mintegrate.ui.fragments.WaitForCardFragment;
import com.cyvenia.mintegrate.ui.fragments.LoginFragmentInjector;
import com.cyvenia.mintegrate.ui.fragments.PaymentFragmentInjector;
import com.cyvenia.mintegrate.ui.fragments.RefundFragmentMembersInjector;
import com.cyvenia.mintegrate.ui.fragments.TransactionFragmentMembersInjector;
import com.cyvenia.mintegrate.ui.fragments.TransactionListFragmentMembersInjector;
import com.cyvenia.mintegrate.ui.model.SalesHistoryItem;
import com.cyvenia.mintegrate.ui.model.SalesHistoryItemHeader;
import com.cyvenia.mintegrate.ui.modules.UIModule;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideAboutFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideAdvancedSearchFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideAppSwitchSignInFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideAuthenticationFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideCalculatorFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideChangePinFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideDefaultSignInFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideForgetPINFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideMerchantSignatureFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideReaderConnectionFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideResetPinFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideSalesHistoryItemFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideSalesHistoryItemHeaderFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideSecurityOptionsFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideSendRceiptFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideSignatureFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideSplashFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideSupportFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideTermAndConditionFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideThankyouFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideTransactionDetailFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideTransactionListFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideUserActivationFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideVerifySignatureFragmentFactory;
import com.cyvenia.mintegrate.ui.modules.UIModule_ProvideWaitForCardFragmentFactory;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

/**
 * Every field below is filled by initialize. The constructor is private, so within this class only
 * UIComponentBuilder.build creates instances.
 */
public final class UIComponentImpl implements UIComponent {
  /**
   * The Support and About providers are consumed only by baseActivityInjector.
   */
  private Provider<SupportFragment> supportFragmentProvider;
  private Provider<AboutFragment> aboutFragmentProvider;
  private MembersInjector<BaseActivity> baseActivityInjector;
  /**
   * The header and item providers feed transactionListFragmentInjector, not any fragment provider.
   */
  private Provider<SalesHistoryItemHeader> salesHistoryItemHeaderProvider;
  private Provider<SalesHistoryItem> salesHistoryItemProvider;
  private MembersInjector<TransactionListFragment> transactionListFragmentInjector;
  /**
   * Both this field and defaultSignInFragmentProvider are Provider<SignInFragment> but come from
   * different UIModule factories. This one goes only to appSwitchLoginFragmentInjector and the
   * other only to loginFragmentInjector, so swapping them would hand each screen the other
   * factory's provider.
   */
  private Provider<SignInFragment> appSwitchSignInFragmentProvider;
  private MembersInjector<AppSwitchLoginFragment> appSwitchLoginFragmentInjector;
  /**
   * The nine providers from here down to thankyouFragmentProvider are consumed together by
   * paymentFragmentInjector.
   */
  private Provider<CalculatorFragment> calculatorFragmentProvider;
  private Provider<ReaderConnectionFragment> readerConnectionFragmentProvider;
  private Provider<WaitForCardFragment> waitForCardFragmentProvider;
  private Provider<AuthenticationFragment> authenticationFragmentProvider;
  private Provider<SendReceiptFragment> sendReceiptFragmentProvider;
  private Provider<VerifySignatureFragment> verifySignatureFragmentProvider;
  private Provider<SignatureFragment> signatureFragmentProvider;
  private Provider<MerchantSignatureFragment> merchantSignatureFragmentProvider;
  private Provider<ThankyouFragment> thankyouFragmentProvider;
  private MembersInjector<PaymentFragment> paymentFragmentInjector;
  /**
   * The six providers from here down to resetPinFragmentProvider feed loginFragmentInjector.
   */
  private Provider<SplashFragment> splashFragmentProvider;
  private Provider<SignInFragment> defaultSignInFragmentProvider;
  private Provider<UserForgetPINFragment> forgetPinFragmentProvider;
  private Provider<TermAndConditionFragment> termAndConditionFragmentProvider;
  private Provider<UserActivationFragment> userActivationFragmentProvider;
  private Provider<ResetPinFragment> resetPinFragmentProvider;
  private MembersInjector<LoginFragment> loginFragmentInjector;
  private Provider<AdvancedSearchFragment> advancedSearchFragmentProvider;
  /**
   * This one Provider object is shared: both transactionFragmentInjector and
   * refundFragmentInjector receive it.
   */
  private Provider<TransactionDetailFragment> transactionDetailFragmentProvider;
  /**
   * Provided TransactionListFragment instances go to transactionFragmentInjector. Injection into a
   * TransactionListFragment itself goes through transactionListFragmentInjector instead.
   */
  private Provider<TransactionListFragment> transactionListFragmentProvider;
  private MembersInjector<TransactionFragment> transactionFragmentInjector;
  private Provider<ChangePinFragment> changePinFragmentProvider;
  private Provider<SettingOptionsFragment> securityOptionsFragmentProvider;
  private MembersInjector<AppSettingsFragment> appSettingsFragmentInjector;
  private MembersInjector<RefundFragment> refundFragmentInjector;

  /**
   * When built through the builder, build() has already defaulted uiModule, so initialize never
   * sees a null module. The assert only runs when JVM assertions are enabled; otherwise a null
   * builder fails with a NullPointerException on the first builder.uiModule read in initialize.
   */
  private UIComponentImpl(UIComponentBuilder builder) {  
    assert builder != null;
    initialize(builder);
  }
  
  /**
   * Returns a fresh builder with no module set, independent of any earlier builder.
   */
  public static UIComponentBuilder builder() {
    return new UIComponentBuilder();
  }

  /**
   * Order matters here. Each injector's create call reads the provider fields at the moment it
   * runs, so every provider must be assigned above the injector that uses it. Moving an injector
   * line above its providers would pass null in their place. Every factory receives the same
   * builder.uiModule instance.
   */
  private void initialize(final UIComponentBuilder builder) {  
    this.calculatorFragmentProvider = UIModule_ProvideCalculatorFragmentFactory.create(builder.uiModule);
    this.readerConnectionFragmentProvider = UIModule_ProvideReaderConnectionFragmentFactory.create(builder.uiModule);
    this.waitForCardFragmentProvider = UIModule_ProvideWaitForCardFragmentFactory.create(builder.uiModule);
    this.authenticationFragmentProvider = UIModule_ProvideAuthenticationFragmentFactory.create(builder.uiModule);
    this.sendReceiptFragmentProvider = UIModule_ProvideSendRceiptFragmentFactory.create(builder.uiModule);
    this.verifySignatureFragmentProvider = UIModule_ProvideVerifySignatureFragmentFactory.create(builder.uiModule);
    this.signatureFragmentProvider = UIModule_ProvideSignatureFragmentFactory.create(builder.uiModule);
    this.merchantSignatureFragmentProvider = UIModule_ProvideMerchantSignatureFragmentFactory.create(builder.uiModule);
    this.thankyouFragmentProvider = UIModule_ProvideThankyouFragmentFactory.create(builder.uiModule);
    // The first argument is a no-op MembersInjector; the other nine are the payment-flow providers
    // assigned just above.
    this.paymentFragmentInjector = PaymentFragmentInjector.create(MembersInjectors.noOp(), calculatorFragmentProvider, readerConnectionFragmentProvider, waitForCardFragmentProvider, authenticationFragmentProvider, sendReceiptFragmentProvider, verifySignatureFragmentProvider, signatureFragmentProvider, merchantSignatureFragmentProvider, thankyouFragmentProvider);
    this.splashFragmentProvider = UIModule_ProvideSplashFragmentFactory.create(builder.uiModule);
    this.defaultSignInFragmentProvider = UIModule_ProvideDefaultSignInFragmentFactory.create(builder.uiModule);
    this.forgetPinFragmentProvider = UIModule_ProvideForgetPINFragmentFactory.create(builder.uiModule);
    this.termAndConditionFragmentProvider = UIModule_ProvideTermAndConditionFragmentFactory.create(builder.uiModule);
    this.userActivationFragmentProvider = UIModule_ProvideUserActivationFragmentFactory.create(builder.uiModule);
    this.resetPinFragmentProvider = UIModule_ProvideResetPinFragmentFactory.create(builder.uiModule);
    // loginFragmentInjector is reused below by appSwitchLoginFragmentInjector, so it has to be
    // created before that line.
    this.loginFragmentInjector = LoginFragmentInjector.create(MembersInjectors.noOp(), splashFragmentProvider, defaultSignInFragmentProvider, forgetPinFragmentProvider, termAndConditionFragmentProvider, userActivationFragmentProvider, resetPinFragmentProvider);
    this.advancedSearchFragmentProvider = UIModule_ProvideAdvancedSearchFragmentFactory.create(builder.uiModule);
    this.transactionDetailFragmentProvider = UIModule_ProvideTransactionDetailFragmentFactory.create(builder.uiModule);
    this.transactionListFragmentProvider = UIModule_ProvideTransactionListFragmentFactory.create(builder.uiModule);
    // Reuses transactionDetailFragmentProvider, which refundFragmentInjector also receives a few
    // lines later.
    this.transactionFragmentInjector = TransactionFragmentMembersInjector.create(MembersInjectors.noOp(), advancedSearchFragmentProvider, transactionDetailFragmentProvider, transactionListFragmentProvider);
    this.changePinFragmentProvider = UIModule_ProvideChangePinFragmentFactory.create(builder.uiModule);
    this.securityOptionsFragmentProvider = UIModule_ProvideSecurityOptionsFragmentFactory.create(builder.uiModule);
    this.appSettingsFragmentInjector = AppSettingsFragmentInjector.create(MembersInjectors.noOp(), changePinFragmentProvider, securityOptionsFragmentProvider);
    this.refundFragmentInjector = RefundFragmentMembersInjector.create(MembersInjectors.noOp(), transactionDetailFragmentProvider);
    this.supportFragmentProvider = UIModule_ProvideSupportFragmentFactory.create(builder.uiModule);
    this.aboutFragmentProvider = UIModule_ProvideAboutFragmentFactory.create(builder.uiModule);
    // The explicit <BaseActivity> type witness on noOp is spelled out here; the other noOp calls
    // let Java infer the type from the create parameter.
    this.baseActivityInjector = BaseActivityInjector.create(MembersInjectors.<BaseActivity>noOp(), supportFragmentProvider, aboutFragmentProvider);
    this.salesHistoryItemHeaderProvider = UIModule_ProvideSalesHistoryItemHeaderFactory.create(builder.uiModule);
    this.salesHistoryItemProvider = UIModule_ProvideSalesHistoryItemFactory.create(builder.uiModule);
    // Combines the header and item providers created on the two lines above.
    this.transactionListFragmentInjector = TransactionListFragmentMembersInjector.create(MembersInjectors.noOp(), salesHistoryItemHeaderProvider, salesHistoryItemProvider);
    this.appSwitchSignInFragmentProvider = UIModule_ProvideAppSwitchSignInFragmentFactory.create(builder.uiModule);
    // Unlike every other injector here, this one receives loginFragmentInjector as its first
    // argument instead of a no-op. It therefore depends on loginFragmentInjector having been
    // assigned earlier in this method.
    this.appSwitchLoginFragmentInjector = AppSwitchLoginFragmentInjector.create(loginFragmentInjector, appSwitchSignInFragmentProvider);
  }

  /**
   * Gives a component with a default UIModule, because build() creates one when none was set.
   */
  public static UIComponent create() {  
    return builder().build();
  }

  /**
   * Each inject overload forwards its target to the injector built for that type. No null check
   * happens here, so a null target goes straight to the injector.
   */
  @Override
  public void inject(BaseActivity baseActivity) {  
    baseActivityInjector.injectMembers(baseActivity);
  }

  @Override
  public void inject(AppSwitchLoginFragment appSwitchLoginFragment) {  
    // Goes through the injector built around loginFragmentInjector, not through
    // loginFragmentInjector directly.
    appSwitchLoginFragmentInjector.injectMembers(appSwitchLoginFragment);
  }

  @Override
  public void inject(AppSettingsFragment appSettingsFragment) {  
    appSettingsFragmentInjector.injectMembers(appSettingsFragment);
  }

  @Override
  public void inject(LoginFragment loginFragment) {  
    loginFragmentInjector.injectMembers(loginFragment);
  }

  @Override
  public void inject(PaymentFragment paymentFragment) {  
    paymentFragmentInjector.injectMembers(paymentFragment);
  }

  @Override
  public void inject(RefundFragment refundFragment) {  
    refundFragmentInjector.injectMembers(refundFragment);
  }

  @Override
  public void inject(TransactionFragment transactionFragment) {  
    transactionFragmentInjector.injectMembers(transactionFragment);
  }

  @Override
  public void inject(TransactionListFragment transactionListFragment) {  
    // Uses the header and item injector, not transactionListFragmentProvider, which only supplies
    // fragments to transactionFragmentInjector.
    transactionListFragmentInjector.injectMembers(transactionListFragment);
  }

  /**
   * Holds the optional UIModule until build(). Its constructor is private, so in this code only
   * UIComponentImpl.builder() creates one.
   */
  public static final class UIComponentBuilder {
    private UIModule uiModule;
    
    private UIComponentBuilder() {
    }
    
    public UIComponent build() {
      // Falls back to a new UIModule only when setUIModule was never called; a module set earlier
      // is kept. Calling build twice on one builder gives two components that share that module.
      if (uiModule == null) {
      this.uiModule = new UIModule();
    }
      return new UIComponentImpl(this);
    }
    
    public UIComponentBuilder setUIModule(UIModule uiModule) {
      // Rejects null at the call site with the message "uIModule", instead of letting build()
      // quietly substitute a default module.
      if (uiModule == null) {
        throw new NullPointerException("uIModule");
      }
      this.uiModule = uiModule;
      // Returns this so the call can chain straight into build().
      return this;
    }
  }
}
