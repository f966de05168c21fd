/*
 * Signs in a fresh phone number with the login helpers, then uses the password screen to request
 * an SMS code and save a new password. The first save sends a wrong code and must be refused. The
 * second save sends the real code and must finish the screen with the success message. Logging out
 * and back in with the new password shows the server kept it.
 */
package com.lorvolin.mprepubreader.activity;

import static com.lorvolin.mprepubreader.login.LoginTest.afterConsent;
import static com.lorvolin.mprepubreader.login.LoginTest.logIn;
import static com.lorvolin.mprepubreader.login.LoginTest.newPhone;
import static com.lorvolin.mprepubreader.login.LoginTest.openLogin;
import static com.lorvolin.mprepubreader.login.LoginTest.requestLoginCode;
import static com.lorvolin.mprepubreader.login.LoginTest.smsCode;
import static com.lorvolin.mprepubreader.login.LoginTest.toast;
import static com.lorvolin.mprepubreader.login.LoginTest.waitForToast;
import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.AccountApi;
import app.settings.AppPrefs;

/** Change the password with an SMS code, through the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingPasswordTest {

    @Test
    public void aSignedInUserChangesThePasswordWithTheSmsCode() throws Exception {
        afterConsent();
        String phone = newPhone();
        LoginActivity login = openLogin(false);
        logIn(login, phone, requestLoginCode(login, phone));
        // The login screen finishing marks the end of the sign-in, which must happen before the
        // password screen opens.
        waitUntil(login::isFinishing);

        SettingPasswordActivity settings = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
        settings.findViewById(R.id.get_verification).performClick();
        // Waits until the countdown text ends in digits and an "s", such as "60s", so the code has
        // been requested before the test reads it.
        waitUntil(() -> settings.verificationView.getText().toString().matches(".*\\d+s"));
        String code = smsCode(phone);
        settings.newPasswordEdit.setText("new123");
        // Picks whichever of the two values differs from the real code: a real 111111 gets 222222,
        // and any other code gets 111111, so this save always carries a wrong code.
        settings.verificationEdit.setText(code.equals("111111") ? "222222" : "111111");
        settings.findViewById(R.id.setting_save).performClick();
        // the server's refusal is shown as it words it, and the screen stays
        waitForToast("the check code does not match");
        settings.verificationEdit.setText(code);
        settings.findViewById(R.id.setting_save).performClick();
        waitUntil(settings::isFinishing);
        assertEquals(settings.getString(R.string.update_success), toast());

        AccountApi.logout();
        LoginActivity again = openLogin(true);
        // This sign-in uses the password, not an SMS code, so it succeeds only if the server
        // stored "new123".
        logIn(again, phone, "new123");
        waitUntil(again::isFinishing);
        assertTrue(AppPrefs.isLoggedIn());
    }
}
