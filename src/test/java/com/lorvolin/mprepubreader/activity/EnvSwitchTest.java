/*
 * Checks the hidden environment-switch screen and AppEnvironment.initServerEnvironment by reading
 * the static URL fields after each step. keepUrls snapshots five statics before every test, and
 * restoreUrls writes them back by the same indexes, so the tests can run in any order. Each test
 * either picks a radio and confirms, or stores a number with AppPrefs.setSysEnv and reloads with
 * initServerEnvironment. It then asserts the resulting URLs, the stored sysenv value and whether
 * the screen finished.
 */
package com.lorvolin.mprepubreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import com.lorvolin.codescanner.isli.ISLITagResult;
import com.lorvolin.mprepubreader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;

/** The hidden server-environment switch. Only URL strings are compared; nothing connects. */
@RunWith(RobolectricTestRunner.class)
public class EnvSwitchTest {
    /**
     * Holds serverUrl, apiGatewayUrl, customerUrl, serverHost and the ISLI base URL in that order;
     * restoreUrls reads each back by the same index.
     */
    private String[] before;

    /**
     * Runs before each test, so every test is undone against the values seen at its own start.
     */
    @Before
    public void keepUrls() {
        before = new String[]{AppEnvironment.serverUrl, AppEnvironment.apiGatewayUrl,
                AppEnvironment.customerUrl, AppEnvironment.serverHost, ISLITagResult.baseUrl};
    }

    /** The URLs are statics that outlive the test: put back what was there so no later test gets a fixed IP. */
    @After
    public void restoreUrls() {
        // Index i here must match index i in keepUrls; adding a URL means extending both together.
        AppEnvironment.serverUrl = before[0];
        AppEnvironment.apiGatewayUrl = before[1];
        AppEnvironment.customerUrl = before[2];
        AppEnvironment.serverHost = before[3];
        ISLITagResult.baseUrl = before[4];
    }

    @Test
    public void pickingAnEnvironmentStoresItLoadsItsUrlsAndRestartsTheApp() {
        // Sets the visitor as logged in, so the assertion below can show that switching clears the
        // flag.
        AppPrefs.setVisitorLoggedIn(true);
        EnvSwitchActivity screen = Robolectric.buildActivity(EnvSwitchActivity.class).setup().get();
        // Picks the second radio; confirming then both stores the choice and reloads the URLs in
        // one click.
        screen.findViewById(R.id.rbt2).performClick();
        screen.findViewById(R.id.btn_ok).performClick();

        // The default of -1 makes a missing key fail rather than pass by accident.
        assertEquals(2, AppPrefs.getPrefs().getInt("sysenv", -1));
        assertEquals("https://portal-b.example", AppEnvironment.serverUrl);
        assertEquals("portal-b.example", AppEnvironment.serverHost);
        assertEquals("http://172.16.3.45:11999/islicode?mprCode=", ISLITagResult.baseUrl);
        // The default of true means only an explicit false written by the switch passes.
        assertFalse(AppPrefs.getPrefs().getBoolean("vistor_isLogin", true));
        // The restart is started through the application context, so it is read from the
        // application's shadow rather than the screen's.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unsetEnvironmentIsTheDefaultSetAndUnlistedNumbersFallBackToTheTestSet() {
        // Removing the key, rather than writing a number, tests the path where no environment was
        // ever chosen.
        AppPrefs.getPrefs().edit().remove("sysenv").commit();
        AppEnvironment.initServerEnvironment();
        assertEquals("https://portal-a.example", AppEnvironment.serverUrl);
        assertEquals("http://relay-a.example:11999/islicode?mprCode=", ISLITagResult.baseUrl);

        // rbt8 stores 33, which has no case of its own
        AppPrefs.setSysEnv(33);
        // Storing alone does not touch the statics; initServerEnvironment must run again to load
        // the stored set.
        AppEnvironment.initServerEnvironment();
        assertEquals("https://172.16.2.106:443", AppEnvironment.serverUrl);
        assertEquals("http://172.16.2.27:11000", AppEnvironment.apiGatewayUrl);

        // reopening the screen checks the radio of the set in force
        EnvSwitchActivity screen = Robolectric.buildActivity(EnvSwitchActivity.class).setup().get();
        // With 33 stored, rbt1 is checked because the screen marks the set actually in force.
        assertTrue(((RadioButton) screen.findViewById(R.id.rbt1)).isChecked());
        // back leaves everything as it was
        screen.findViewById(R.id.back).performClick();
        // Back leaves the stored 33 untouched.
        assertEquals(33, AppPrefs.getPrefs().getInt("sysenv", -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSetWithNoRadioOfItsOwnStillOpensTheScreenToSwitchAway() {
        // set 0 has no radio on the screen
        AppPrefs.setSysEnv(0);
        AppEnvironment.initServerEnvironment();
        assertEquals("https://192.168.30.12", AppEnvironment.serverUrl);

        EnvSwitchActivity screen = Robolectric.buildActivity(EnvSwitchActivity.class).setup().get();
        // No radio is checked for set 0, yet the screen still opens and accepts another choice.
        assertFalse(((RadioButton) screen.findViewById(R.id.rbt1)).isChecked());
        screen.findViewById(R.id.rbt4).performClick();
        screen.findViewById(R.id.btn_ok).performClick();
        // rbt4 stores 8, and 8 loads the same server URL as the unset default.
        assertEquals(8, AppPrefs.getPrefs().getInt("sysenv", -1));
        assertEquals("https://portal-a.example", AppEnvironment.serverUrl);
        assertTrue(screen.isFinishing());
    }
}
