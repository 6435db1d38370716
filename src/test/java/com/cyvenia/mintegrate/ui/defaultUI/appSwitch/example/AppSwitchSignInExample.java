/*
 * Hosts AppSwitchLoginFragment in a small activity, launches it through AppScreen with the user's
 * muid in the intent, and prints each screen while a scripted user signs in. The script taps
 * sign-in with no PIN, then tries a wrong PIN, then the right one. Along the way it checks the
 * keypad colour, the backend's wrong-PIN count, the error text and the login flag. HostActivity
 * receives the fragment's results through its two listener interfaces.
 */
package com.cyvenia.mintegrate.ui.defaultUI.appSwitch.example;

import static com.cyvenia.nets.activity.AppScreen.PIN;
import static com.cyvenia.nets.activity.AppScreen.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.LoginResponse;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.ui.MintegrateUI;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.defaultUI.appSwitch.AppSwitchLoginFragment;
import com.cyvenia.mintegrate.ui.fragments.LoginFragment;
import com.cyvenia.mintegrate.ui.model.SessionHolder;
import com.cyvenia.mintegrate.ui.modules.UIModule;
import com.cyvenia.mintegrate.ui.utils.AutoLogoutService;
import com.cyvenia.mintegrate.ui.utils.DialogUtil;
import com.cyvenia.mintegrate.ui.utils.LoginStatusUtil;
import com.cyvenia.nets.activity.AppScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app-switch sign-in hosted as an integrator would: the activity below, started with the user's
 * muid, against the backend stand-in (see README), each screen printed as the start prints it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSwitchSignInExample {

    /** The integrator's activity: sets up the UI library and the SDK, shows the sign-in, answers its events. */
    public static class HostActivity extends AppCompatActivity implements LoginFragment.LoginEventListener,
            AppSwitchLoginFragment.AppSwitchLoginListener {
        /**
         * The UI library, the auto-logout service and the SDK are all set up, in this order,
         * before the fragment is added.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            MintegrateUI.getInstance().registerWith(new UIModule());
            AutoLogoutService.init(getApplicationContext());
            Mintegrate.initialise(this);
            Mintegrate.setApiKeyClientSecretKey("YOUR_API_KEY", "YOUR_SECRET_KEY", "sg_nets");
            // Only on first creation; after recreation the fragment manager restores the fragment
            // itself, and adding it again would stack a second copy.
            if (savedInstanceState == null) {
                AppSwitchLoginFragment login = new AppSwitchLoginFragment();
                login.setArguments(getIntent().getExtras()); // appswitch_muid, showSignIn
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, login).commit();
            }
        }

        @Override
        public void onLoginCompletion(LoginResponse response) {
            // Keeps the token for later calls, then marks the app as signed in, which run checks
            // through LoginStatusUtil.isLogin.
            SessionHolder.getInstance().setAuthToken(response.getAuthToken());
            LoginStatusUtil.notifyLogin(this);
        }

        @Override
        public void onLoginError(MintegrateError.Error error) {
            // The script taps this dialog's OK before retrying.
            DialogUtil.showOKDialog(this, getString(R.string.app_name), error.getMessage(), "OK", null, false);
        }

        @Override
        public void onLoginBackPressed() {
            // Back and cancel both close the host.
            finish();
        }

        @Override
        public void onLoginCancel() {
            finish();
        }

        @Override
        public void onLoginStart() {
        }

        @Override
        public void onHomeButtonClicked() {
        }

        @Override
        public void onLogoutClicked() {
        }
    }

    private AppScreen screen;

    @Test
    public void run() throws Exception {
        screen = new AppScreen();
        try {
            // The extras become the fragment's arguments, so the username field must show USER.
            screen.launch(new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                    .putExtra("appswitch_muid", USER).putExtra("showSignIn", true));
            System.out.print(screen.print());
            screen.assertShows("#edittext_username \"" + USER + "\"");

            // Sign in with no PIN: the keypad blinks red, nothing is sent
            System.out.println("> tap buttonSignin");
            screen.tap("buttonSignin");
            // Idling the main looper lets the keypad turn red before its text colour is read.
            shadowOf(Looper.getMainLooper()).idle();
            Button one = (Button) screen.find("buttonNumber1");
            assertEquals(one.getResources().getColor(R.color.red), one.getCurrentTextColor());
            System.out.println("(the keypad's digits turn red)");
            screen.settle();
            System.out.print(screen.print());
            screen.assertShows("#buttonSignin");
            // A count of 0 shows the empty-PIN tap was never counted as a wrong PIN by the
            // backend.
            assertEquals(0, screen.backend.accounts().user(USER).wrongPins);

            // Four taps enter 1111 as the PIN, which is refused.
            act("tap buttonNumber1", "tap buttonNumber1", "tap buttonNumber1", "tap buttonNumber1", "tap buttonSignin");
            screen.assertShows("Invalid user Id or PIN");
            assertFalse(LoginStatusUtil.isLogin(screen.shown()));

            // The script closes the error dialog and clears the keypad before entering PIN digit
            // by digit.
            StringBuilder pin = new StringBuilder("tap OK\ntap buttonClear");
            for (char digit : PIN.toCharArray()) {
                pin.append("\ntap buttonNumber").append(digit);
            }
            // act takes separate lines, so the built script is split on newlines.
            act((pin + "\ntap buttonSignin").split("\n"));
            System.out.println("signed in: " + LoginStatusUtil.isLogin(screen.shown()));
            assertTrue(LoginStatusUtil.isLogin(screen.shown()));
        } finally {
            // Closes the screen even when an assertion fails.
            screen.close();
        }
    }

    /** Runs the lines as the start does, then prints the screen. */
    private void act(String... lines) {
        // Each line is echoed with a > prefix before it runs, and the screen is printed once,
        // after the last line.
        for (String line : lines) {
            System.out.println("> " + line);
            screen.act(line);
        }
        System.out.print(screen.print());
    }
}
