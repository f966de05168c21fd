package com.lorvolin.mprepubreader.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.tencent.smtt.sdk.TbsDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.settings.AppPrefs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Log in through the API server stand-in: phone + SMS code, account + password, refusals; the third-party stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivity login;

    /** The text of the app's own toast (ToastUtils puts a TextView in a LinearLayout). */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    /** No network: every request the app starts ends in its own "no network" path. */
    public static void offline() {
        // init() has the web view library read the network state once on its own thread; emptied between the
        // shadow's check and its read, that read throws and ends the thread (no web view opens after): let it end first
        HandlerThread web = TbsDownloader.getsTbsHandlerThread();
        if (web != null) {
            shadowOf(web.getLooper()).idle();
        }
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The app as started after the user agreed to the privacy terms (its init() sets the API server's address). */
    public static void afterConsent() {
        MPREpubReader app = MPREpubReader.getInstance();
        app.getSharedPreferences("is", Context.MODE_PRIVATE).edit().putBoolean("isAgreePrivacy", true).commit();
        app.init();
    }

    /** Idles the main looper until the condition holds, at most 15 s (requests run on worker threads). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the screen did not change in time", condition.getAsBoolean());
    }

    /** Waits for the app's toast with this text. */
    public static void waitForToast(String text) throws InterruptedException {
        waitUntil(() -> ShadowToast.getLatestToast() != null && text.equals(toast()));
    }

    /** A phone number no other test uses (the API server stand-in keeps its accounts for the whole run). */
    public static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** The last SMS code the API server stand-in sent to the phone (its outbox), waiting for it. */
    public static String smsCode(String phone) throws Exception {
        Path outbox = Paths.get("target", "api-server", "sms-outbox.txt");
        String[] code = new String[1];
        waitUntil(() -> {
            try {
                if (Files.exists(outbox)) {
                    for (String line : Files.readAllLines(outbox)) {
                        if (line.startsWith(phone + "\t")) {
                            code[0] = line.substring(line.lastIndexOf('\t') + 1);
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return code[0] != null;
        });
        return code[0];
    }

    /** LoginActivity with the terms ticked, in its phone + code mode or switched to account + password. */
    public static LoginActivity openLogin(boolean withPassword) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.protocol).performClick();
        if (withPassword) {
            login.findViewById(R.id.change_login).performClick();
        }
        return login;
    }

    /** Types the phone, taps "get code", waits until the screen counts down; returns the code the SMS outbox got. */
    public static String requestLoginCode(LoginActivity login, String phone) throws Exception {
        login.accountEdit.setText(phone);
        login.findViewById(R.id.get_verification).performClick();
        waitUntil(() -> login.getCodeButton.getText().toString().matches(".*\\d+s"));
        // the countdown ticks on a Timer thread that outlives the test: a tick reaching the next
        // test's start would lay out a screen that is gone
        login.countdownTimer.cancel();
        return smsCode(phone);
    }

    /** Types the account and the password (or code) and taps the login button. */
    public static void logIn(LoginActivity login, String account, String secret) {
        login.accountEdit.setText(account);
        login.passwordEdit.setText(secret);
        login.findViewById(R.id.login_btn_bg_btn).performClick();
    }

    @Test
    public void phoneAndSmsCodeLogInAndOpenTheMainScreen() throws Exception {
        afterConsent();
        login = openLogin(false);
        String phone = newPhone();
        logIn(login, phone, requestLoginCode(login, phone));
        waitUntil(() -> login.isFinishing());

        assertTrue(AppPrefs.isLoggedIn());
        assertEquals("4", AppPrefs.getLoginType());
        assertEquals(phone, AppPrefs.getUserName());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongCodeAndWrongPasswordAreRefusedAndEmailAccountsKeepTheirType() throws Exception {
        afterConsent();
        login = openLogin(false);
        String phone = newPhone();
        String code = requestLoginCode(login, phone);
        logIn(login, phone, code.equals("111111") ? "222222" : "111111");
        waitForToast(login.getString(R.string.not_equal_verification));
        assertFalse(AppPrefs.isLoggedIn());

        // the seed account of the API server stand-in, by its e-mail address
        login = openLogin(true);
        logIn(login, "reader@example.com", "wrong123");
        waitForToast(login.getString(R.string.usename_password_error));
        assertFalse(AppPrefs.isLoggedIn());
        logIn(login, "reader@example.com", "reader123");
        waitUntil(() -> login.isFinishing());
        assertTrue(AppPrefs.isLoggedIn());
        assertEquals("6", AppPrefs.getLoginType());
        assertEquals("reader@example.com", AppPrefs.getUserName());
    }

    @Test
    public void qqWeChatAndWeiboLeaveTheUserSignedOut() {
        offline();
        login = openLogin(false);
        login.findViewById(R.id.qq_login).performClick();
        assertEquals(login.getString(R.string.qq_log_authorization_cancl), toast());
        login.findViewById(R.id.weixin_login).performClick();
        assertEquals(login.getString(R.string.wx_no_install), toast());
        login.findViewById(R.id.weibo_login).performClick();
        assertEquals(login.getString(R.string.weibosdk_toast_auth_canceled), toast());

        assertFalse(AppPrefs.isLoggedIn());
        assertFalse(AppPrefs.getPrefs().contains("cookie"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
