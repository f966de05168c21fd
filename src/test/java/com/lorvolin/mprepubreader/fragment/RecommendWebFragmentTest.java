/*
 * Opens the main screen on its shop tab before each test, offline and with the privacy consent
 * stored, and closes the opened screens afterwards through ShelfServerTest.end. The shop fragment
 * is looked up by the tag "android:switcher:0" after the to_recommend intent has been handled, and
 * the tests then click its views and read the intent each click recorded. One test checks the
 * loaded URL and the search button, and the other steps the AppPrefs login type through "3", "5"
 * and "0" to see where the scan and pen buttons lead.
 */
package com.lorvolin.mprepubreader.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.bookshelf.ShelfServerTest;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;

import com.lorvolin.codescanner.CaptureActivity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.activity.NetworkBookSearchActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.login.LoginTest;
import com.lorvolin.mprepubreader.service.BackUploadService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The book shop home, tab 0 of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RecommendWebFragmentTest {
    /**
     * Both fields are set in openShopTab before each test, and shop is the tab-0 fragment inside
     * main.
     */
    private MainActivity main;
    private RecommendWebFragment shop;
    /** The main screens the test opened. */
    private final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    @Before
    public void openShopTab() {
        MPREpubReader app = MPREpubReader.getInstance();
        // started after consent, offline: no request leaves the test
        app.getSharedPreferences("is", Context.MODE_PRIVATE).edit().putBoolean("isAgreePrivacy", true).commit();
        app.init();
        LoginTest.offline();
        // the chat service does not run under Robolectric, so the main screen's bind to it is refused
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BackUploadService.class));
        // setup takes the activity through create, start and resume, and the controller is kept in
        // screens so that the @After step can close it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(controller);
        main = controller.get();
        // newIntent hands the extra to the already created activity, and idling the main looper
        // then runs the queued work before the fragment lookup.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("to_recommend", true));
        shadowOf(Looper.getMainLooper()).idle();
        shop = (RecommendWebFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:0");
    }

    @After
    public void leaveMainScreen() {
        ShelfServerTest.end(screens);
    }

    @Test
    public void shopTabLoadsTheMarketPageAndItsSearchButtonOpensSearch() {
        assertEquals(AppEnvironment.apiGatewayUrl + "/fm-market", shop.webView.getUrl());
        shop.getView().findViewById(R.id.search_input).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(NetworkBookSearchActivity.class.getName(), search.getComponent().getClassName());
        // The -1 default tells a missing extra apart from the expected 0.
        assertEquals(0, search.getIntExtra("indexPage", -1));
    }

    @Test
    public void scanAndPenAskVisitorsToLogInAndUnboundUsersToBindAPhone() {
        AppPrefs.setLoginType("3");
        shop.getView().findViewById(R.id.sacn_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shop.getView().findViewById(R.id.open_pen).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Type "5" is checked with the pen button only, and type "0" with the scan button only.
        AppPrefs.setLoginType("5");
        shop.getView().findViewById(R.id.open_pen).performClick();
        assertEquals(BindingPhoneOtherActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        AppPrefs.setLoginType("0");
        shop.getView().findViewById(R.id.sacn_layout).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
