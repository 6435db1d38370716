/*
 * Fills the injectable members of an AppSettingsFragment: the injector for its
 * MintParentBaseFragment base runs first, then two fragment providers are stored on the instance.
 * The providers are handed over as they are, not called, so the fragment obtains a
 * ChangePinFragment or SettingOptionsFragment only when it calls get on the matching provider.
 */
package com.cyvenia.mintegrate.ui.fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppSettingsFragmentInjector implements MembersInjector<AppSettingsFragment> {
  private final MembersInjector<MintParentBaseFragment<AppSettingsFragment.AppSettingEventListener>> parentInjector;
  private final Provider<ChangePinFragment> changePinFragmentProvider;
  private final Provider<SettingOptionsFragment> securityOptionsFragmentProvider;

  public AppSettingsFragmentInjector(MembersInjector<MintParentBaseFragment<AppSettingsFragment.AppSettingEventListener>> parentInjector, Provider<ChangePinFragment> changePinFragmentProvider, Provider<SettingOptionsFragment> securityOptionsFragmentProvider) {  
    // These asserts check for null only when the JVM runs with assertions enabled; otherwise a
    // null provider is stored silently and fails only when it is used.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert changePinFragmentProvider != null;
    this.changePinFragmentProvider = changePinFragmentProvider;
    assert securityOptionsFragmentProvider != null;
    this.securityOptionsFragmentProvider = securityOptionsFragmentProvider;
  }

  @Override
  public void injectMembers(AppSettingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class members are filled before the two subclass fields, following the
    // superclass-to-subclass order of construction.
    parentInjector.injectMembers(instance);
    instance.mChangePinFragmentProvider = changePinFragmentProvider;
    instance.mSecurityOptionsFragmentProvider = securityOptionsFragmentProvider;
  }

  public static MembersInjector<AppSettingsFragment> create(MembersInjector<MintParentBaseFragment<AppSettingsFragment.AppSettingEventListener>> parentInjector, Provider<ChangePinFragment> changePinFragmentProvider, Provider<SettingOptionsFragment> securityOptionsFragmentProvider) {  
      return new AppSettingsFragmentInjector(parentInjector, changePinFragmentProvider, securityOptionsFragmentProvider);
  }
}
