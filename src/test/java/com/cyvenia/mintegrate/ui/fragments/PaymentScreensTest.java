package com.cyvenia.mintegrate.ui.fragments;

import static com.cyvenia.nets.activity.AppScreen.PIN;
import static com.cyvenia.nets.activity.AppScreen.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.util.TimerManager;
import com.cyvenia.mintegrate.core.SessionManager;
import com.cyvenia.mintegrate.ui.utils.AutoLogoutService;
import com.cyvenia.mintegrate.ui.utils.LoginStatusUtil;
import com.cyvenia.nets.activity.AppScreen;
import com.cyvenia.stubs.backend.Transactions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The New Sale and Refund/Void jobs, run from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {

    private AppScreen app;

    @Before
    public void signIn() throws Exception {
        app = AppScreen.start();
        app.act("tap btn_login");
        app.act("type edit_login_company_id " + USER);
        app.act("type edit_login_user_id " + PIN);
        app.act("tap btn_login");
    }

    @After
    public void stop() {
        LoginStatusUtil.notifyLogout(app.activity());
        SessionManager.reset();
        TimerManager.cancelAll();
        if (BluetoothHandler.getBluetoothHandler() != null) {
            BluetoothHandler.getBluetoothHandler().closeBluetoothConnection();
        }
        app.stop();
        AutoLogoutService.getService().stop();
        AutoLogoutService.mInstance = null;
    }

    /** Lets the app run until the screen shows the part, 60 s at most. */
    private void waitFor(String part) {
        for (int i = 0; i < 30 && !app.print().contains(part); i++) {
            app.settle();
        }
        String screen = app.print();
        assertTrue("no " + part + " on\n" + screen, screen.contains(part));
    }

    private void pay(String digits) {
        for (char digit : digits.toCharArray()) {
            app.act("tap buttonNumber" + digit);
        }
        app.act("menu toolbar_menu_pay");
    }

    @Test
    public void saleByChipIsApproved() {
        pay("1250");
        waitFor("Insert");
        app.act("card chip 1234");
        waitFor("Please remove card");
        app.act("card remove");
        waitFor("Approved");
        System.out.println(app.print());
        assertEquals(1, app.backend.transactions().of(USER).size());
    }
}
