package com.cyvenia.nets.activity;

import static com.cyvenia.nets.activity.AppScreen.PIN;
import static com.cyvenia.nets.activity.AppScreen.USER;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyvenia.mintegrate.core.requests.GetTransactionsRequest;
import com.cyvenia.mintegrate.ui.activities.TransactionHistoryActivity;
import com.cyvenia.mintegrate.ui.utils.UIConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The activities another app starts by intent, signed in without the splash, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class IntegrationActivitiesTest {

    private AppScreen app;

    @Before
    public void startStandIns() throws Exception {
        app = new AppScreen();
    }

    @After
    public void stop() {
        app.close();
    }

    private Intent intent(Class<?> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity)
                .putExtra(UIConstants.ARG_API_KEY, "YOUR_API_KEY")
                .putExtra(UIConstants.ARG_CLIENT_SECRET_KEY, "YOUR_SECRET_KEY")
                .putExtra(UIConstants.ARG_COUNTRY_CODE, "sg_nets");
    }

    private void signIn() {
        app.act("type edit_login_company_id " + USER);
        app.act("type edit_login_user_id " + PIN);
        app.act("tap btn_login");
    }

    @Test
    public void historySignsInWithoutSplashAndShowsTheList() {
        GetTransactionsRequest request = new GetTransactionsRequest();
        request.setNumberofRecords(5);
        app.launch(intent(TransactionHistoryActivity.class)
                .putExtra("com.cyvenia.mintegrate.android.request_transactions", request));
        String screen = app.print();
        assertTrue(screen, screen.contains("#edit_login_company_id") && !screen.contains("#imageSplash"));
        signIn();
        screen = app.print();
        assertTrue(screen, screen.contains("Transaction History"));
    }
}
