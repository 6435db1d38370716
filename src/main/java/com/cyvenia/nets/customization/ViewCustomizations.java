package com.cyvenia.nets.customization;

import com.cyvenia.mintegrate.ui.customization.AboutViewCustomization;
import com.cyvenia.mintegrate.ui.customization.LoginViewCustomization;
import com.cyvenia.mintegrate.ui.customization.PaymentViewCustomization;
import com.cyvenia.mintegrate.ui.customization.SettingViewCustomization;
import com.cyvenia.mintegrate.ui.customization.SupportViewCustomization;
import com.cyvenia.mintegrate.ui.customization.TransactionViewCustomization;

/**
 * The app's looks for each screen group, handed to the UI by MainActivity.
 */
public class ViewCustomizations {

    /**
     * The splash screen's button has no text of its own: it reads "Log In".
     */
    public static LoginViewCustomization loginViewCustomization() {
        LoginViewCustomization customization = new LoginViewCustomization();
        // Only the splash button's text is changed; every other login setting keeps its default.
        customization.getSplashUICustomization().setButtonText("Log In");
        return customization;
    }

    public static PaymentViewCustomization paymentViewCustomization() {
        // The payment, transaction and about screens keep every default.
        return new PaymentViewCustomization();
    }

    /**
     * Support's web link and contact number are placeholders: an example address and a made-up number.
     */
    public static SupportViewCustomization supportViewCustomization() {
        // Each call builds a new object, so a caller's changes never reach another caller.
        SupportViewCustomization customization = new SupportViewCustomization();
        customization.setWebLink("www.vendor.example/support");
        customization.setContactNumber("+6555500100");
        customization.setDisplayContactNumber("");
        return customization;
    }

    public static TransactionViewCustomization transactionViewCustomization() {
        return new TransactionViewCustomization();
    }

    public static AboutViewCustomization aboutViewCustomization() {
        return new AboutViewCustomization();
    }

    /**
     * The settings screen shows the signature verification switch and the default card mode.
     */
    public static SettingViewCustomization settingViewCustomization() {
        SettingViewCustomization customization = new SettingViewCustomization();
        // The setter names are kept exactly as the customization class spells them.
        customization.setShowSignaureVerificaiton(true);
        customization.setShowCardDetectionMode(true);
        return customization;
    }
}
