/*
 * Declares one inject method for each screen type that receives members, from the base activity to
 * the transaction list fragment. Java picks the overload from the argument's static type, so an
 * inject(this) written inside BaseActivity resolves to inject(BaseActivity) even when the object
 * is a subclass.
 */
package com.cyvenia.mintegrate.ui.component;

import com.cyvenia.mintegrate.ui.activities.BaseActivity;
import com.cyvenia.mintegrate.ui.defaultUI.appSwitch.AppSwitchLoginFragment;
import com.cyvenia.mintegrate.ui.fragments.AppSettingsFragment;
import com.cyvenia.mintegrate.ui.fragments.LoginFragment;
import com.cyvenia.mintegrate.ui.fragments.PaymentFragment;
import com.cyvenia.mintegrate.ui.fragments.RefundFragment;
import com.cyvenia.mintegrate.ui.fragments.TransactionFragment;
import com.cyvenia.mintegrate.ui.fragments.TransactionListFragment;

/**
 * Injects the fragment providers into the screens that hold them; built by UIComponentImpl.
 */
public interface UIComponent {
    void inject(BaseActivity baseActivity);

    void inject(AppSwitchLoginFragment appSwitchLoginFragment);

    void inject(AppSettingsFragment appSettingsFragment);

    void inject(LoginFragment loginFragment);

    void inject(PaymentFragment paymentFragment);

    void inject(RefundFragment refundFragment);

    void inject(TransactionFragment transactionFragment);

    void inject(TransactionListFragment transactionListFragment);
}
