/*
 * Drives MainActivity through AppScreen, which turns text commands such as "tap btn_login" or
 * "type edit_login_user_id 112233" into UI actions and checks what the screen shows. The backend's
 * accounts can be read back to confirm what the app changed. Each test gets a fresh AppScreen from
 * the @Before method, which @After closes, and every test calls launch before its first action.
 * Sign-in always starts from the splash screen, so each path taps btn_login once to reach the
 * form.
 */
package com.cyvenia.nets.activity;

import static com.cyvenia.nets.activity.AppScreen.ACTIVATION_CODE;
import static com.cyvenia.nets.activity.AppScreen.EMAIL;
import static com.cyvenia.nets.activity.AppScreen.NEW_USER;
import static com.cyvenia.nets.activity.AppScreen.NEW_USER_PIN;
import static com.cyvenia.nets.activity.AppScreen.PIN;
import static com.cyvenia.nets.activity.AppScreen.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.utils.LoginStatusUtil;
import com.cyvenia.mintegrate.ui.utils.UISharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs of the app's start and sign-in screens, run from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AppScreen app;

    @Before
    public void startStandIns() throws Exception {
        app = new AppScreen();
    }

    @After
    public void stop() {
        app.close();
    }

    /**
     * The first tap leaves the splash for the form and the second submits it. The user name goes
     * into edit_login_company_id and the pin into edit_login_user_id. Returns what print reports
     * of the screen after submitting; the callers here do not use it.
     */
    private String signIn(String user, String pin) {
        app.act("tap btn_login");
        app.act("type edit_login_company_id " + user);
        app.act("type edit_login_user_id " + pin);
        app.act("tap btn_login");
        return app.print();
    }

    @Test
    public void startShowsTheSplashThenSignIn() {
        app.launch();
        app.assertShows("#imageSplash");
        app.act("tap btn_login");
        app.assertShows("#edit_login_company_id");
        app.assertShows("\"Log In\"");
    }

    @Test
    public void signInLeadsToNewSaleAndEnablesTheSideMenu() {
        app.launch();
        signIn(USER, PIN);
        app.assertShows("#textViewAmount");
        app.assertShows("\"New Sale\"");
        app.act("tap Navigate up");
        app.assertShows("#menu_item_title \"Transaction History\"\n");
        app.act("tap App Settings");
        app.assertShows("\"App Settings\"");
    }

    @Test
    public void firstSignInOfANewUserActivatesAndSetsThePin() {
        app.launch();
        // A new user's first sign-in goes through the terms, the activation code and a new pin
        // entered twice before it reaches New Sale. The backend account then holds 112233 as its
        // pin.
        signIn(NEW_USER, NEW_USER_PIN);
        app.act("tap btn_accept_term");
        app.act("type edit_activation_code " + ACTIVATION_CODE);
        app.act("tap btn_user_activation_continue");
        app.act("type edit_new_pin 112233");
        app.act("type edit_confirm_pin 112233");
        app.act("tap btn_change_pin");
        app.assertShows("#textViewAmount");
        assertEquals("112233", app.backend.accounts().user(NEW_USER).pin);
    }

    @Test
    public void forgotPinSendsTheMailThenReturnsToSignIn() {
        app.launch();
        app.act("tap btn_login");
        app.act("tap txt_forget_pin");
        app.act("type edit_forget_pin_email " + EMAIL);
        app.act("tap btn_forget_pin_send");
        app.assertShows("#btn_done");
        // EMAIL belongs to USER, since exactly one reset mail is recorded on that account.
        assertEquals(1, app.backend.accounts().user(USER).resetMails.size());
        app.act("tap btn_done");
        app.assertShows("#edit_login_company_id");
    }

    @Test
    public void logOutFromTheSideMenu() {
        app.launch();
        signIn(USER, PIN);
        // Log Out in the side menu returns to the splash and clears the login state that
        // LoginStatusUtil reads.
        app.act("tap Navigate up");
        app.act("tap Log Out");
        app.assertShows("#imageSplash");
        assertFalse(LoginStatusUtil.isLogin(app.activity()));
    }

    @Test
    public void autoLogoutAfterTheSetIdleTime() {
        // The preferences path is set before saving, and the duration is saved before launch so
        // the running app starts with it. The unit is seconds, as the settings test stores 30 Mins
        // as 1800, so waitFor sees the splash after about two idle seconds.
        UISharedPreferencesUtil.setFilePath(RuntimeEnvironment.getApplication());
        UISharedPreferencesUtil.saveAutoLogoutDuration(2, RuntimeEnvironment.getApplication());
        app.launch();
        signIn(USER, PIN);
        app.assertShows("#textViewAmount");
        app.waitFor("#imageSplash");
        assertFalse(LoginStatusUtil.isLogin(app.activity()));
    }

    @Test
    public void emptyFieldAndWrongPinShowTheCodesMessages() {
        app.launch();
        // With the form empty, the second tap shows the txt_user_login_error toast and stays on
        // the form. A wrong pin shows a dialog and leaves the user on the form, still signed out.
        app.act("tap btn_login");
        app.act("tap btn_login");
        app.assertShows("toast: " + app.activity().getString(R.string.txt_user_login_error));
        app.act("type edit_login_company_id " + USER);
        app.act("type edit_login_user_id 999999");
        app.act("tap btn_login");
        app.assertShows("dialog:");
        app.assertShows("#edit_login_company_id");
        assertFalse(LoginStatusUtil.isLogin(app.activity()));
    }
}
