package com.lorvolin.mprepubreader.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.settings.AppPrefs;

/** J3 log in: what the app keeps from a login answer, and the third-party stand-ins. */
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
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Before
    public void openLogin() {
        offline();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.protocol).performClick();
    }

    @Test
    public void phoneCodeAnswerStoresTheSessionAndOpensTheMainScreen() {
        login.accountEdit.setText("13800138000");
        login.passwordEdit.setText("123456");
        login.findViewById(R.id.login_btn_bg_btn).performClick();
        new QuickLoginCallback(new LoginPresenter(login, login), "13800138000").onSuccess(
                "{\"return_code\":0,\"status\":{\"session\":\"sid-1\",\"user_id\":\"u42\",\"unification_id\":\"un-7\"}}");

        assertTrue(AppPrefs.isLoggedIn());
        assertEquals("sid-1", AppPrefs.getCookie());
        assertEquals("u42", AppPrefs.getUserId());
        assertEquals("4", AppPrefs.getLoginType());
        assertEquals("13800138000", AppPrefs.getUserName());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusedAnswersStoreNothingAndAccountLoginsKeepTheirType() {
        new QuickLoginCallback(new LoginPresenter(login, login), "13800138000")
                .onSuccess("{\"return_code\":202,\"status\":\"wrong code\"}");
        assertEquals(login.getString(R.string.not_equal_verification), toast());
        assertFalse(AppPrefs.isLoggedIn());

        // account + password: AccountApi.login's answer goes to LoginHandler
        LoginHandler handler = new LoginHandler(new LoginPresenter(login, login), Looper.getMainLooper());
        answer(handler, "{\"return_code\":1,\"status\":\"bad\"}", "reader@mail.example");
        assertEquals(login.getString(R.string.usename_password_error), toast());
        assertFalse(AppPrefs.isLoggedIn());

        answer(handler, "{\"return_code\":0,\"status\":{\"session\":\"s2\",\"user_id\":\"u2\"}}", "reader@mail.example");
        assertTrue(AppPrefs.isLoggedIn());
        assertEquals("6", AppPrefs.getLoginType());
        assertEquals("reader@mail.example", AppPrefs.getUserName());
        answer(handler, "{\"return_code\":0,\"status\":{\"session\":\"s3\",\"user_id\":\"u3\"}}", "13800138000");
        assertEquals("0", AppPrefs.getLoginType());
        assertEquals("s3", AppPrefs.getCookie());
    }

    /** The message AccountApi's LoginCallback hands the handler for an answer. */
    private static void answer(LoginHandler handler, String body, String user) {
        Message msg = Message.obtain(handler, 0);
        Bundle data = new Bundle();
        data.putString("result", body);
        data.putString("phonenumber", user);
        data.putString("password", "secret1");
        msg.setData(data);
        msg.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qqWeChatAndWeiboLeaveTheUserSignedOut() {
        login.findViewById(R.id.qq_login).performClick();
        assertEquals(login.getString(R.string.qq_log_authorization_cancl), toast());
        login.findViewById(R.id.weixin_login).performClick();
        assertEquals(login.getString(R.string.wx_no_install), toast());
        login.findViewById(R.id.weibo_login).performClick();
        login.findViewById(R.id.weibo_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AppPrefs.isLoggedIn());
        assertFalse(AppPrefs.getPrefs().contains("cookie"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
