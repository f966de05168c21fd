/*
 * Robolectric tests of the settings screen for a logged-in user. The `@Before` step stores
 * consent, initialises the app offline and saves a session, login info and jid, and each test then
 * calls `open()` to start the activity. One test puts 3 KB into two cache folders, confirms
 * clearing through the dialog and checks that the files and dialogs are gone. The other taps
 * log-out and checks the cleared preferences and the intent to the login screen.
 */
package com.lorvolin.mprepubreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.account.AccountApi;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.LoginInfoEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.login.LoginTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings: clearing the cache, logging out. */
@RunWith(RobolectricTestRunner.class)
public class MyAppSettingTest {
    /**
     * Set only by `open()`, so each test must call it before using the screen.
     */
    private MyAppSettingActivity settings;

    @Before
    public void logInAndOpenSettings() {
        MPREpubReader app = MPREpubReader.getInstance();
        // started after consent, offline: no request leaves the test
        app.getSharedPreferences("is", Context.MODE_PRIVATE).edit().putBoolean("isAgreePrivacy", true).commit();
        app.init();
        LoginTest.offline();
        // The cookie saved here is what the log-out test later expects to read back as empty.
        AccountApi.saveSession("cookie-1", "u1", "uni-1");
        LoginInfoEntity login = new LoginInfoEntity();
        login.isLogin = true;
        login.password = "secret";
        login.userName = "13800000000";
        login.loginType = "0";
        AccountApi.saveLoginInfo(login);
        // A non-empty jid, so the log-out test can show that it is reset to "".
        AppPrefs.getEditor().putString("jid", "u1@chat").commit();
    }

    private void open() {
        // as the Mine tab opens it for a logged-in user
        Intent intent = new Intent(MPREpubReader.getInstance(), MyAppSettingActivity.class).putExtra("isLogin", true);
        settings = Robolectric.buildActivity(MyAppSettingActivity.class, intent).setup().get();
    }

    /** The cache is measured and cleared on a worker thread that answers on the main thread (bounded wait). */
    private String cacheSizeOnceShown(String expected) throws InterruptedException {
        TextView size = settings.findViewById(R.id.clear_text_size);
        // Polls at most 250 times at 20 ms each (about 5 seconds), idling the main looper each
        // round so the worker's posted answer runs; the label is returned even on timeout, so the
        // assertion reports what was shown.
        for (int i = 0; i < 250 && !expected.equals(size.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return size.getText().toString();
    }

    @Test
    public void clearingTheCacheEmptiesTheCacheFoldersAndShowsTheNewSize() throws Exception {
        MPREpubReader app = MPREpubReader.getInstance();
        File icons = new File(app.getExternalCacheDir(), "file_icon");
        File logos = new File(AppEnvironment.getCacheBasePath() + app.getString(R.string.dir) + "/logo");
        icons.mkdirs();
        logos.mkdirs();
        // 2048 bytes here plus 1024 in the logo folder make 3072, shown as "3.00K", so the size
        // counts both folders.
        Files.write(new File(icons, "a.png").toPath(), new byte[2048]);
        Files.write(new File(logos, "b.png").toPath(), new byte[1024]);
        open();
        assertEquals("3.00K", cacheSizeOnceShown("3.00K"));

        settings.findViewById(R.id.clear_layout).performClick();
        // The confirmation is the dialog most recently shown after the tap.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.sure_text).performClick();
        assertEquals("0.0B", cacheSizeOnceShown("0.0B"));

        assertFalse(new File(icons, "a.png").exists());
        assertFalse(new File(logos, "b.png").exists());
        assertFalse(confirm.isShowing());
        assertFalse(settings.loadingDialog.isShowing());
    }

    @Test
    public void loggingOutForgetsTheLoginAndOpensTheLoginScreen() {
        open();
        settings.findViewById(R.id.set_exit_layout).performClick();

        assertFalse(AppPrefs.isLoggedIn());
        // After log-out the stored login type is "3", not the "0" saved at setup.
        assertEquals("3", AppPrefs.getLoginType());
        assertEquals("", AppPrefs.getJid());
        assertEquals("", AppPrefs.getCookie());
        // Log-out must start the login screen in switch-account mode and finish settings.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("switch_account", next.getStringExtra("switch_account"));
        assertTrue(settings.isFinishing());
    }
}
