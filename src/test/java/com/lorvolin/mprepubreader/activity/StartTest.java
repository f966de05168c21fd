/*
 * Launches the splash screen under Robolectric and follows it to the main screen. With consent and
 * a visitor session already stored, the splash goes straight to the main screen. With the privacy
 * dialog accepted, the test reads the API server's log file to check the visitor login, the ids
 * sent afterwards and the single login across two launches. With the dialog refused, nothing is
 * stored and nothing starts. The @After methods restore the JVM crash handler and tear down any
 * main screen a test opened, so one test's state does not leak into the next.
 */
package com.lorvolin.mprepubreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import com.lorvolin.mprepubreader.LandingScreen;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.fragment.RecommendWebFragment;
import com.lorvolin.mprepubreader.login.LoginTest;

import app.account.AccountApi;
import app.bookclub2.BookClubFragment;
import app.bookshelf.BookShelfFragment;
import app.settings.AppPrefs;
import mine.MineFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Opening the app: the privacy dialog, then the screen the app's own code chooses. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    // the app's init() installs the crash reporter as the default handler; later tests keep the JVM's
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Set only by tests that build the main screen, and null otherwise, which the teardown checks.
     */
    private ActivityController<MainActivity> mainScreen;

    @After
    public void restoreCrashHandler() {
        // The handler field is captured when JUnit builds the instance, before the test runs, so
        // this puts back whatever was installed before init() replaced it.
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** Left open, the main screen could lay out its window on a late load before the next test's application existed. */
    @After
    public void leaveMainScreen() {
        if (mainScreen != null) {
            // Runs the remaining lifecycle steps in Android's order so the activity is fully
            // destroyed.
            mainScreen.pause().stop().destroy();
        }
    }

    /**
     * Accepts the privacy dialog, then polls for up to 200 rounds of 50 ms (about 10 seconds).
     * Each round runs the main looper's queued work, then checks for a started activity. It
     * returns null if nothing started in that time.
     */
    static Intent agreeAndWait(SplashActivity splash) throws InterruptedException {
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.privacy_enter).performClick();
        // the visitor login runs on a worker thread and answers on the main thread
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void back(MainActivity main) {
        // A full key press needs both the down and the up event.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment tap(MainActivity main, int tab) {
        main.tabIndicator.tabContainer.getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the page added under the tag "android:switcher:" plus the tab index, for example
        // "android:switcher:1" for the shelf.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + tab);
    }

    private static boolean shown(MainActivity main, int id) {
        // isShown is true only when the view and every ancestor are visible, so a hidden title bar
        // also hides its children.
        return main.findViewById(id).isShown();
    }

    @Test
    public void aStoredVisitorLandsOnTheMainScreenWhoseTabsShowTheirPages() {
        MPREpubReader app = MPREpubReader.getInstance();
        // commit writes synchronously, so the consent flag is on disk before the splash reads it.
        app.getSharedPreferences("is", Context.MODE_PRIVATE).edit().putBoolean("isAgreePrivacy", true).commit();
        app.init();
        LoginTest.offline();
        // With a stored visitor session, the splash needs no visitor login and can start the main
        // screen at once.
        AccountApi.saveVisitorSession("sid-1", "visitor-1", "");
        LandingScreen.hostBackUploadService();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainScreen.get();
        shadowOf(Looper.getMainLooper()).idle();

        // the page of the tab the activity starts on, under its title; the reply bar and the hint wait
        Fragment club = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + main.currentTab);
        assertTrue(club instanceof BookClubFragment);
        assertTrue(club.isVisible());
        assertTrue(main.tabIndicator.tabContainer.getChildAt(main.currentTab).isSelected());
        assertEquals("Book club", ((TextView) main.findViewById(R.id.title_mid_txt)).getText().toString());
        assertTrue(shown(main, R.id.title_bar));
        assertFalse(shown(main, R.id.main_input_layout));
        assertFalse(shown(main, R.id.main_double_click_view));
        // Back on the club page with no popup open puts the app in the background
        back(main);
        // Moving to the background is not finishing, so the activity stays alive.
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        Fragment shop = tap(main, 0);
        assertTrue(shop instanceof RecommendWebFragment);
        assertTrue(shop.isVisible());
        assertFalse(club.isVisible());
        assertFalse(shown(main, R.id.title_bar));
        assertFalse(shown(main, R.id.qr_show));
        assertFalse(shown(main, R.id.search_img));

        Fragment shelf = tap(main, 1);
        assertTrue(shelf instanceof BookShelfFragment);
        assertTrue(shelf.isVisible());
        assertEquals("Bookshelf", ((TextView) main.findViewById(R.id.title_mid_txt)).getText().toString());
        assertTrue(shown(main, R.id.buyed));
        assertTrue(shown(main, R.id.local_fail));
        assertTrue(shown(main, R.id.search_img));
        assertFalse(shown(main, R.id.qr_show));

        Fragment mine = tap(main, 3);
        assertTrue(mine instanceof MineFragment);
        assertTrue(mine.isVisible());
        assertFalse(shelf.isVisible());
        assertFalse(shown(main, R.id.title_bar));
        assertFalse(shown(main, R.id.buyed));
    }

    /** The lines the API server stand-in has logged ("METHOD path body -> status answer"). */
    private static List<String> serverLog() throws IOException {
        // Reads the whole log on every call, so callers see lines appended since their last read.
        return Files.readAllLines(Paths.get("target", "api-server", "server.log"), StandardCharsets.UTF_8);
    }

    private static JSONObject request(String line) throws JSONException {
        // Takes the text from the first '{' up to " -> ". For `POST /p {"a":1} -> 200
        // {"status":2}` this gives the request body {"a":1}.
        return new JSONObject(line.substring(line.indexOf('{'), line.indexOf(" -> ")));
    }

    private static JSONObject answer(String line) throws JSONException {
        // Starts at the first '{' after " -> " and runs to the end of the line, so for the same
        // example it gives {"status":2}.
        return new JSONObject(line.substring(line.indexOf('{', line.indexOf(" -> "))));
    }

    /** The last logged line of a request to the path. */
    private static String logged(List<String> log, String path) {
        String found = null;
        for (String line : log) {
            // The trailing space keeps a longer path that merely starts with this one from
            // matching. The loop keeps the last match, or null if none.
            if (line.startsWith("POST " + path + " ")) {
                found = line;
            }
        }
        return found;
    }

    @Test
    public void agreeingToPrivacyLandsOnTheMainScreenAsAVisitorWhoIsKeptForTheNextLaunch() throws Exception {
        // Lines before this index belong to earlier tests and are ignored.
        int logStart = serverLog().size();
        LandingScreen.hostBackUploadService();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = agreeAndWait(splash);

        assertTrue(splash.getSharedPreferences("is", Context.MODE_PRIVATE).getBoolean("isAgreePrivacy", false));
        // the visitor login through the API server stand-in succeeds, so the main screen follows
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainScreen.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 2 is the club, the page the main screen starts on.
        Fragment first = main.getSupportFragmentManager().findFragmentByTag("android:switcher:2");
        assertTrue(first instanceof BookClubFragment);
        assertTrue(first.isVisible());
        assertEquals("Book club", ((TextView) main.findViewById(R.id.title_mid_txt)).getText().toString());

        // the main screen's own first request (the version check) carries the visitor the splash stored
        List<String> log = serverLog().subList(logStart, serverLog().size());
        // The version check is sent in the background, so this polls up to 100 times at 50 ms each
        // until it is logged.
        for (int i = 0; i < 100 && logged(log, "/killer/version/update") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            log = serverLog().subList(logStart, serverLog().size());
        }
        // The visitor login's answer carries the user id and session under "status".
        JSONObject visitor = answer(logged(log, "/killer/visitor/login")).getJSONObject("status");
        assertEquals(visitor.getString("user_id"), request(logged(log, "/killer/version/update")).getString("user_id"));
        // and the cookie the app sends as ifm_sid is the session the server gave
        assertEquals(visitor.getString("session"), AppPrefs.getCookie());

        // the next launch goes straight to the main screen, with no new visitor login
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        int logins = 0;
        for (String line : serverLog().subList(logStart, serverLog().size())) {
            logins += line.startsWith("POST /killer/visitor/login ") ? 1 : 0;
        }
        // Exactly one visitor login since logStart: the second launch reused the stored session.
        assertEquals(1, logins);
    }

    @Test
    public void refusingPrivacyLeavesTheAppWithoutConsent() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.privacy_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancelling closes the dialog but leaves the consent flag false and starts no activity.
        assertFalse(privacy.isShowing());
        assertFalse(splash.getSharedPreferences("is", Context.MODE_PRIVATE).getBoolean("isAgreePrivacy", false));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
