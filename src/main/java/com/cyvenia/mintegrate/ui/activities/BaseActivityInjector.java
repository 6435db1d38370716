/*
 * Injects members into BaseActivity. It receives the Support and About fragment providers when
 * constructed. On injectMembers it runs the supertype injector and then writes both providers into
 * the activity's package-visible fields.
 */
package com.cyvenia.mintegrate.ui.activities;

import com.cyvenia.mintegrate.ui.fragments.AboutFragment;
import com.cyvenia.mintegrate.ui.fragments.SupportFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the side menu's Support and About screen providers into the base activity.
 */
public final class BaseActivityInjector implements MembersInjector<BaseActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<SupportFragment> supportFragmentProvider;
  private final Provider<AboutFragment> aboutFragmentProvider;

  public BaseActivityInjector(MembersInjector<BaseActivity> supertypeInjector, Provider<SupportFragment> supportFragmentProvider, Provider<AboutFragment> aboutFragmentProvider) {
    // These asserts run only when the virtual machine enables assertions; otherwise a null is
    // stored without a check.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert supportFragmentProvider != null;
    this.supportFragmentProvider = supportFragmentProvider;
    assert aboutFragmentProvider != null;
    this.aboutFragmentProvider = aboutFragmentProvider;
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // A null activity is refused explicitly, whatever the assertion setting.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype's members are injected first, then this class's two fields.
    supertypeInjector.injectMembers(instance);
    instance.mSupportFragmentProvider = supportFragmentProvider;
    instance.mAboutFragmentProvider = aboutFragmentProvider;
  }

  /**
   * Static factory that only calls the constructor.
   */
  public static MembersInjector<BaseActivity> create(MembersInjector<BaseActivity> supertypeInjector, Provider<SupportFragment> supportFragmentProvider, Provider<AboutFragment> aboutFragmentProvider) {
      return new BaseActivityInjector(supertypeInjector, supportFragmentProvider, aboutFragmentProvider);
  }
}
