/*
 * Dagger members injector for AppSwitchLoginFragment. It runs the LoginFragment superclass
 * injector first, then fills mSignInFragment from the provider; create() is its factory.
 */
package com.cyvenia.mintegrate.ui.defaultUI.appSwitch;

import com.cyvenia.mintegrate.ui.fragments.LoginFragment;
import com.cyvenia.mintegrate.ui.fragments.SignInFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppSwitchLoginFragmentInjector implements MembersInjector<AppSwitchLoginFragment>{
  private final MembersInjector<LoginFragment> superInjector;
  private final Provider<SignInFragment> signInFragmentProvider;

  public AppSwitchLoginFragmentInjector(
      MembersInjector<LoginFragment> superInjector,
      Provider<SignInFragment> signInFragmentProvider) {
    assert superInjector != null;
    this.superInjector = superInjector;
    assert signInFragmentProvider != null;
    this.signInFragmentProvider = signInFragmentProvider;
  }

  @Override
  public void injectMembers(AppSwitchLoginFragment instance) {
    // A null instance fails here, before any injector runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are filled first and the subclass field last; each injection calls get()
    // on the provider once.
    superInjector.injectMembers(instance);
    instance.mSignInFragment = signInFragmentProvider.get();
  }

  public static MembersInjector<AppSwitchLoginFragment> create(
      MembersInjector<LoginFragment> superInjector,
      Provider<SignInFragment> signInFragmentProvider) {
    return new AppSwitchLoginFragmentInjector(superInjector, signInFragmentProvider);
  }

}
