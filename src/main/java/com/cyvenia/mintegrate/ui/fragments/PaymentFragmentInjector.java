/*
 * Wires a PaymentFragment with providers for each screen of the payment flow: calculator, reader
 * connection, waiting for a card, authentication, receipt, signature verification, signature
 * capture, merchant signature and thank-you. injectMembers first runs the injector for the
 * MintParentBaseFragment base typed with PaymentEventListener, then copies the nine providers onto
 * the instance's fields. Holding providers instead of fragments lets the payment fragment request
 * each screen at the moment the flow reaches it. create is a static shortcut to the constructor
 * with the same parameter order.
 */
package com.cyvenia.mintegrate.ui.fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PaymentFragmentInjector implements MembersInjector<PaymentFragment> {
  /**
   * Injector for the shared base class; it is called on every instance before the payment-specific
   * providers are assigned.
   */
  private final MembersInjector<MintParentBaseFragment<PaymentFragment.PaymentEventListener>> parentInjector;
  private final Provider<CalculatorFragment> calculatorFragmentProvider;
  private final Provider<ReaderConnectionFragment> readerConnectionFragmentProvider;
  private final Provider<WaitForCardFragment> waitForCardFragmentProvider;
  private final Provider<AuthenticationFragment> authenticationFragmentProvider;
  private final Provider<SendReceiptFragment> sendReceiptFragmentProvider;
  private final Provider<VerifySignatureFragment> verifySignatureFragmentProvider;
  private final Provider<SignatureFragment> signatureFragmentProvider;
  private final Provider<MerchantSignatureFragment> merchantSignatureFragmentProvider;
  private final Provider<ThankyouFragment> thankyouFragmentProvider;

  public PaymentFragmentInjector(MembersInjector<MintParentBaseFragment<PaymentFragment.PaymentEventListener>> parentInjector, Provider<CalculatorFragment> calculatorFragmentProvider, Provider<ReaderConnectionFragment> readerConnectionFragmentProvider, Provider<WaitForCardFragment> waitForCardFragmentProvider, Provider<AuthenticationFragment> authenticationFragmentProvider, Provider<SendReceiptFragment> sendReceiptFragmentProvider, Provider<VerifySignatureFragment> verifySignatureFragmentProvider, Provider<SignatureFragment> signatureFragmentProvider, Provider<MerchantSignatureFragment> merchantSignatureFragmentProvider, Provider<ThankyouFragment> thankyouFragmentProvider) {  
    // Each assert checks one argument only when assertions are enabled; without them, the
    // constructor accepts nulls silently.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert calculatorFragmentProvider != null;
    this.calculatorFragmentProvider = calculatorFragmentProvider;
    assert readerConnectionFragmentProvider != null;
    this.readerConnectionFragmentProvider = readerConnectionFragmentProvider;
    assert waitForCardFragmentProvider != null;
    this.waitForCardFragmentProvider = waitForCardFragmentProvider;
    assert authenticationFragmentProvider != null;
    this.authenticationFragmentProvider = authenticationFragmentProvider;
    assert sendReceiptFragmentProvider != null;
    this.sendReceiptFragmentProvider = sendReceiptFragmentProvider;
    assert verifySignatureFragmentProvider != null;
    this.verifySignatureFragmentProvider = verifySignatureFragmentProvider;
    assert signatureFragmentProvider != null;
    this.signatureFragmentProvider = signatureFragmentProvider;
    assert merchantSignatureFragmentProvider != null;
    this.merchantSignatureFragmentProvider = merchantSignatureFragmentProvider;
    assert thankyouFragmentProvider != null;
    this.thankyouFragmentProvider = thankyouFragmentProvider;
  }

  @Override
  public void injectMembers(PaymentFragment instance) {
    // A null target is refused with NullPointerException before any member is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class members are filled first, following the superclass-to-subclass order of
    // construction.
    parentInjector.injectMembers(instance);
    // Nine assignments follow, one per constructor argument. Adding a screen to the flow needs a
    // new field, a constructor parameter, a create parameter and a matching line here.
    instance.mCalculatorFragmentProvider = calculatorFragmentProvider;
    instance.mReaderConnectionFragmentProvider = readerConnectionFragmentProvider;
    instance.mWaitForCardFragmentProvider = waitForCardFragmentProvider;
    instance.mAuthenticationFragmentProvider = authenticationFragmentProvider;
    instance.mSendReceiptFragmentProvider = sendReceiptFragmentProvider;
    instance.mVerifySignatureFragmentProvider = verifySignatureFragmentProvider;
    instance.mSignatureFragmentProvider = signatureFragmentProvider;
    instance.mMerchantSignatureFragmentProvider = merchantSignatureFragmentProvider;
    instance.mThankyouFragmentProvider = thankyouFragmentProvider;
  }

  /**
   * Static factory that forwards its ten arguments unchanged to the constructor.
   */
  public static MembersInjector<PaymentFragment> create(MembersInjector<MintParentBaseFragment<PaymentFragment.PaymentEventListener>> parentInjector, Provider<CalculatorFragment> calculatorFragmentProvider, Provider<ReaderConnectionFragment> readerConnectionFragmentProvider, Provider<WaitForCardFragment> waitForCardFragmentProvider, Provider<AuthenticationFragment> authenticationFragmentProvider, Provider<SendReceiptFragment> sendReceiptFragmentProvider, Provider<VerifySignatureFragment> verifySignatureFragmentProvider, Provider<SignatureFragment> signatureFragmentProvider, Provider<MerchantSignatureFragment> merchantSignatureFragmentProvider, Provider<ThankyouFragment> thankyouFragmentProvider) {  
      return new PaymentFragmentInjector(parentInjector, calculatorFragmentProvider, readerConnectionFragmentProvider, waitForCardFragmentProvider, authenticationFragmentProvider, sendReceiptFragmentProvider, verifySignatureFragmentProvider, signatureFragmentProvider, merchantSignatureFragmentProvider, thankyouFragmentProvider);
  }
}
