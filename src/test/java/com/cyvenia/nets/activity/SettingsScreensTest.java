/*
 * Exercises App Settings, Support and About through AppScreen. Each test starts signed in as USER
 * with the side menu already open, because the @Before method signs in and then taps Navigate up.
 * The settings test checks both the stored preferences and their effect on a later sale. The About
 * test publishes an update on the backend and reads the result back from the reader.
 */
package com.cyvenia.nets.activity;

import static com.cyvenia.nets.activity.AppScreen.PIN;
import static com.cyvenia.nets.activity.AppScreen.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.sdk.utils.SharedPreferencesUtil;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.utils.AutoLogoutService;
import com.cyvenia.mintegrate.ui.utils.UISharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

/** The jobs of App Settings, Support and About, run from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private AppScreen app;

    /**
     * AppScreen.start hands back a screen these tests act on without calling launch, unlike the
     * constructor used in MainActivityTest.
     */
    @Before
    public void signIn() throws Exception {
        app = AppScreen.start();
        app.act("tap btn_login");
        app.act("type edit_login_company_id " + USER);
        app.act("type edit_login_user_id " + PIN);
        app.act("tap btn_login");
        app.act("tap Navigate up");
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void settingsAreKeptAndTakeEffect() {
        app.act("tap App Settings");
        app.act("tap textViewDefaultPayMode");
        app.act("tap payment_mode_tap");
        app.act("tap settings_switch_signature");
        app.act("tap settings_switch_confirm_amount");
        app.act("tap settings_switch_auto_print");
        app.act("tap rl_setting_logout_duration");
        // 30 Mins is stored as 1800 (30 × 60 seconds). It is saved in preferences and also in
        // AutoLogoutService's static duration, which takes the new value at once.
        app.act("tap 30 Mins");
        app.assertShows("#txt_app_settings_logout_duration \"30 Mins\"");
        assertEquals(RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_CONTACTLESS.ordinal(),
                UISharedPreferencesUtil.getDefaultPaymentMode(app.activity()));
        assertTrue(SharedPreferencesUtil.getSignatureStatus(app.activity()));
        assertTrue(UISharedPreferencesUtil.getConfirmAmount(app.activity()));
        assertTrue(UISharedPreferencesUtil.getAutoPrint(app.activity()));
        assertEquals(1800, UISharedPreferencesUtil.getAutoLogoutDuration(app.activity()));
        assertEquals(1800L, (long) ReflectionHelpers.getStaticField(AutoLogoutService.class, "duration"));
        app.act("tap Navigate up");
        // With confirm amount on, paying 5 raises the Confirm Payment dialog. button1 accepts it,
        // the contactless card completes the sale, and auto print then offers MPT-II.
        app.act("tap New Sale");
        app.act("tap buttonNumber5");
        app.act("menu toolbar_menu_pay");
        app.assertShows("#alertTitle \"Confirm Payment\"");
        app.act("tap button1");
        app.waitFor("Tap card");
        app.act("card contactless");
        app.waitFor("MPT-II"); // auto print: the printer is asked for at once
        app.act("tap MPT-II");
        assertEquals(384, app.secondPrinter.printed().get(0).length);
    }

    @Test
    public void supportOpensTheWebLinkAndCalls() {
        app.act("tap Support");
        // Both Support entries ask for confirmation first. Tapping the localized yes text starts
        // an ACTION_VIEW for the support page and an ACTION_CALL for the phone number, and
        // AppScreen reports each as a started intent.
        app.act("tap tv_support_online");
        app.act("tap " + app.activity().getString(R.string.alert_btn_yes));
        app.assertShows("started: " + Intent.ACTION_VIEW + " http://www.vendor.example/support");
        app.act("tap tv_support_contact_number");
        app.act("tap " + app.activity().getString(R.string.alert_btn_yes));
        app.assertShows("started: " + Intent.ACTION_CALL + " tel:+6555500100");
    }

    @Test
    public void aboutShowsTheReaderAndInstallsAnUpdate() {
        app.act("tap About");
        // The device model field is waited for before the serial number and app info are read.
        app.waitFor("#textViewDeviceModel \"");
        app.assertShows("#textViewReaderSerialNo \"010-1234567\"");
        app.assertShows("#textViewAppInfo \"Mintegrate, v1.0 (1)\"");
        app.act("tap fragment_reader_info_button_update");
        // With nothing published, the update finds nothing. Once a Configuration entry for emv.cfg
        // at 1.1 is published, the same button fetches it and writes its bytes to the reader,
        // which the last line reads back.
        app.assertShows("toast: No updates were found");
        byte[] emv = "emv settings 1.1".getBytes(StandardCharsets.US_ASCII);
        app.backend.updates().publish("Configuration", "emv.cfg", "1.1", emv);
        app.act("tap fragment_reader_info_button_update");
        app.waitFor("toast: Device update has been completed");
        assertEquals("emv settings 1.1", new String(app.reader.file("emv.cfg"), StandardCharsets.US_ASCII));
    }
}
