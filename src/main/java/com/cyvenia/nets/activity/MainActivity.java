/*
 * Entry activity for the payment app: it hands API credentials and a country code to both its base
 * activity and the SDK, then initialises the SDK. On the first launch only, it stores default
 * preferences and sends a configure request that turns signature verification off. The inherited
 * view customization fields are filled from ViewCustomizations. Crash reporting is registered on
 * resume when AppFlags enables it.
 */
package com.cyvenia.nets.activity;

import android.os.Bundle;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.requests.ConfigureRequest;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.ui.activities.BaseActivity;
import com.cyvenia.mintegrate.ui.utils.UISharedPreferencesUtil;
import com.cyvenia.nets.AppFlags;
import com.cyvenia.nets.customization.ViewCustomizations;

import net.hockeyapp.android.CrashManager;

public class MainActivity extends BaseActivity {

    private final String simpleClassName = MainActivity.class.getSimpleName();

    private void registerCrashManager() {
        CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
    }

    @Override
    public void initUICustomization(){
        // Each assignment fills an inherited field with the matching ViewCustomizations result.
        loginViewCustomization = ViewCustomizations.loginViewCustomization();
        paymentViewCustomization = ViewCustomizations.paymentViewCustomization();
        supportViewCustomization = ViewCustomizations.supportViewCustomization();
        transactionViewCustomization = ViewCustomizations.transactionViewCustomization();
        aboutViewCustomization = ViewCustomizations.aboutViewCustomization();
        settingViewCustomization = ViewCustomizations.settingViewCustomization();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setApiKey(	"YOUR_API_KEY");
        setSecretKey("YOUR_SECRET_KEY");
        setCountryCode("sg_nets");

        Mintegrate.initialise(this);
        Mintegrate.setApiKeyClientSecretKey("YOUR_API_KEY", "YOUR_SECRET_KEY", "sg_nets");

        if (UISharedPreferencesUtil.isFirstTimeLaunch(getApplicationContext())) {
            // Saves the enum ordinal, not the enum, so the stored value follows the declaration
            // order of CARD_DETECTION_MODE.
            UISharedPreferencesUtil.saveDefaultPaymentMode(RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_CHIP.ordinal(), getApplicationContext());
            // Clearing the flag here keeps this block from running on later launches.
            UISharedPreferencesUtil.saveFirstTimeLaunch(false, getApplicationContext());
            UISharedPreferencesUtil.saveConfirmAmount(false, getApplicationContext());
            try {
                //Remove signature by default
                ConfigureRequest request = new ConfigureRequest();
                request.setEnableSignatureVerification(false);

                // Both callbacks close the session, so it is closed whether configuration succeeds
                // or fails.
                Mintegrate.configureRequest(request, new Callback() {
                    @Override
                    public void onCompletion(Session session, BaseResponse baseResponse) {
                        session.close();
                    }

                    @Override
                    public void onError(Session session, MintegrateError.Error error) {
                        session.close();
                    }
                }, this)
                        .next();
            } catch (Exception e) {

            }
        }
        // Runs after the credentials, SDK setup and first-launch defaults are in place.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so registration repeats each time the activity returns to the
        // foreground.
        if (AppFlags.crashReportingEnabled) registerCrashManager();
    }
}
