/*
 * Supplies the members of a LoginFragment. It first delegates to the injector for the
 * MintParentBaseFragment base and then stores six fragment providers on the instance, one per
 * login screen: splash, sign-in, forgotten PIN, terms and conditions, activation and PIN reset.
 * The providers themselves are assigned, not their products, so the fragment obtains each screen
 * only when it calls get on the matching provider. The static create method wraps the constructor.
 */
package com.cyvenia.mintegrate.ui.fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginFragmentInjector implements MembersInjector<LoginFragment> {
  private final MembersInjector<MintParentBaseFragment<LoginFragment.LoginEventListener>> parentInjector;
  private final Provider<SplashFragment> splashFragmentProvider;
  private final Provider<SignInFragment> signInFragmentProvider;
  private final Provider<UserForgetPINFragment> userForgetPinFragmentProvider;
  private final Provider<TermAndConditionFragment> termAndConditionFragmentProvider;
  private final Provider<UserActivationFragment> userActivationFragmentProvider;
  private final Provider<ResetPinFragment> resetPinFragmentProvider;

  public LoginFragmentInjector(MembersInjector<MintParentBaseFragment<LoginFragment.LoginEventListener>> parentInjector, Provider<SplashFragment> splashFragmentProvider, Provider<SignInFragment> signInFragmentProvider, Provider<UserForgetPINFragment> userForgetPinFragmentProvider, Provider<TermAndConditionFragment> termAndConditionFragmentProvider, Provider<UserActivationFragment> userActivationFragmentProvider, Provider<ResetPinFragment> resetPinFragmentProvider) {  
    // Each assert guards one argument only when assertions are enabled at run time; in a normal
    // run a null argument is stored without error and fails only when that provider is used.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert splashFragmentProvider != null;
    this.splashFragmentProvider = splashFragmentProvider;
    assert signInFragmentProvider != null;
    this.signInFragmentProvider = signInFragmentProvider;
    assert userForgetPinFragmentProvider != null;
    this.userForgetPinFragmentProvider = userForgetPinFragmentProvider;
    assert termAndConditionFragmentProvider != null;
    this.termAndConditionFragmentProvider = termAndConditionFragmentProvider;
    assert userActivationFragmentProvider != null;
    this.userActivationFragmentProvider = userActivationFragmentProvider;
    assert resetPinFragmentProvider != null;
    this.resetPinFragmentProvider = resetPinFragmentProvider;
  }

  @Override
  public void injectMembers(LoginFragment instance) {
    // A null target is rejected before the parent injector is invoked, so nothing is partly
    // injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class members go first; the six provider fields are set after them.
    parentInjector.injectMembers(instance);
    instance.mSplashFragmentProvider = splashFragmentProvider;
    instance.mSignInFragmentProvider = signInFragmentProvider;
    instance.mUserForgetPINFragmentProvider = userForgetPinFragmentProvider;
    instance.mTermAndConditionFragmentProvider = termAndConditionFragmentProvider;
    instance.mUserActivationFragmentProvider = userActivationFragmentProvider;
    instance.mResetPinFragmentProvider = resetPinFragmentProvider;
  }

  /**
   * Static factory that takes the same arguments, in the same order, as the constructor.
   */
  public static MembersInjector<LoginFragment> create(MembersInjector<MintParentBaseFragment<LoginFragment.LoginEventListener>> parentInjector, Provider<SplashFragment> splashFragmentProvider, Provider<SignInFragment> signInFragmentProvider, Provider<UserForgetPINFragment> userForgetPinFragmentProvider, Provider<TermAndConditionFragment> termAndConditionFragmentProvider, Provider<UserActivationFragment> userActivationFragmentProvider, Provider<ResetPinFragment> resetPinFragmentProvider) {  
      return new LoginFragmentInjector(parentInjector, splashFragmentProvider, signInFragmentProvider, userForgetPinFragmentProvider, termAndConditionFragmentProvider, userActivationFragmentProvider, resetPinFragmentProvider);
  }
}
