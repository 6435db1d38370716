package com.cyvenia.mintegrate.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.ui.MintegrateUI;
import com.cyvenia.mintegrate.ui.modules.UIModule;
import com.cyvenia.mintegrate.ui.utils.AutoLogoutService;
import com.cyvenia.mintegrate.ui.utils.SdkAwareStringConverter;
import com.cyvenia.mintegrate.ui.utils.UIConstants;
import com.cyvenia.mintegrate.ui.utils.UISharedPreferencesUtil;

/**
 * Base of the activities another app starts by intent (payment, history, detail): sets up the UI
 * and the SDK, takes the keys from the intent and the token saved by an earlier sign-in.
 */
public class BaseMintegrateActivity extends AppCompatActivity {

    protected String apiKey;
    protected String clientSecretKey;
    protected String countryCode;
    protected String authToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences file path is set first, because the token lookup at the end of onCreate
        // reads from that file.
        UISharedPreferencesUtil.setFilePath(this);
        MintegrateUI.getInstance().registerWith(new UIModule());
        AutoLogoutService.init(getApplicationContext());
        SdkAwareStringConverter.initialize(this);
        Mintegrate.initialise(this);

        Bundle extras = getIntent().getExtras();
        // Without extras, apiKey, clientSecretKey and countryCode all stay null.
        if (extras != null) {
            apiKey = extras.getString(UIConstants.ARG_API_KEY);
            clientSecretKey = extras.getString(UIConstants.ARG_CLIENT_SECRET_KEY);
            countryCode = extras.getString(UIConstants.ARG_COUNTRY_CODE);
        }
        // Empty until a sign-in here has saved one.
        String storedToken = UISharedPreferencesUtil.getAuthToken(this, getClass().getSimpleName());
        // The token is stored under this activity's simple class name, so each subclass reads its
        // own. An empty token stays empty; only a non-empty one goes through transliterate.
        authToken = storedToken.isEmpty() ? storedToken
                : SdkAwareStringConverter.getInstance().transliterate(storedToken);
    }
}
