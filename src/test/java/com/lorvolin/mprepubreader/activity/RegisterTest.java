package com.lorvolin.mprepubreader.activity;

import static com.lorvolin.mprepubreader.login.LoginTest.afterConsent;
import static com.lorvolin.mprepubreader.login.LoginTest.offline;
import static com.lorvolin.mprepubreader.login.LoginTest.logIn;
import static com.lorvolin.mprepubreader.login.LoginTest.newPhone;
import static com.lorvolin.mprepubreader.login.LoginTest.openLogin;
import static com.lorvolin.mprepubreader.login.LoginTest.smsCode;
import static com.lorvolin.mprepubreader.login.LoginTest.toast;
import static com.lorvolin.mprepubreader.login.LoginTest.waitForToast;
import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.account.AccountApi;
import app.settings.AppPrefs;

/** Register / reset password through the API server stand-in, and the input rules. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Rebuilt before each test; tests that need ForgetPasswordActivity or a second register screen
     * build their own next to it.
     */
    private RegisterActivity register;

    @Before
    public void openRegister() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any findViewById.
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /** Types into the form and presses its button; returns the toast shown. */
    private static String submit(Activity screen, int phoneId, int buttonId, String phone, String code, String password) {
        // The toast is read straight after the click with no wait, so submit only suits checks the
        // screen makes before sending anything; the online tests wait with waitUntil or
        // waitForToast instead.
        fill(screen, phoneId, buttonId, phone, code, password);
        return toast();
    }

    /**
     * Both screens share the code and password field ids, so only the phone field and the button
     * are passed in.
     */
    private static void fill(Activity screen, int phoneId, int buttonId, String phone, String code, String password) {
        ((EditText) screen.findViewById(phoneId)).setText(phone);
        ((EditText) screen.findViewById(R.id.fd_check_edit)).setText(code);
        ((EditText) screen.findViewById(R.id.password_edit)).setText(password);
        screen.findViewById(buttonId).performClick();
    }

    /**
     * Binds submit to RegisterActivity's own phone field and register button.
     */
    private String register(String phone, String code, String password) {
        return submit(register, R.id.register_account_account_edittext, R.id.register_account_register_btn, phone, code, password);
    }

    /** Types the phone, taps "get code" and waits until the screen counts down. */
    private static void requestCode(Activity screen, int phoneId, String phone) throws InterruptedException {
        ((EditText) screen.findViewById(phoneId)).setText(phone);
        TextView getCode = screen.findViewById(R.id.fd_delaytime_txt);
        getCode.performClick();
        // ".*\\d+s" matches text ending in digits and "s", such as "59s", so the wait ends once
        // the button shows a countdown second.
        waitUntil(() -> getCode.getText().toString().matches(".*\\d+s"));
        // the countdown ticks on a Timer thread that outlives the test (RegisterActivity never
        // cancels its own): a tick reaching the next test's start would lay out a screen that is gone
        (screen instanceof RegisterActivity ? ((RegisterActivity) screen).countdownTimer
                : ((ForgetPasswordActivity) screen).countdownTimer).cancel();
    }

    /** Registers a new phone on RegisterActivity with the code the SMS outbox got; returns the phone. */
    private String registerWithCode(String password) throws Exception {
        // Consent comes first, before any request is made.
        afterConsent();
        String phone = newPhone();
        // Without the terms ticked the form stops at service_check_tip, as
        // registerRulesStopAtTheFirstFault shows.
        register.findViewById(R.id.service_checkbox).performClick();
        requestCode(register, R.id.register_account_account_edittext, phone);
        // smsCode is read only after requestCode, once the outbox has received the code for this
        // phone.
        fill(register, R.id.register_account_account_edittext, R.id.register_account_register_btn, phone, smsCode(phone), password);
        // The screen finishing is the sign that the server accepted the registration.
        waitUntil(() -> register.isFinishing());
        return phone;
    }

    @Test
    public void aPhoneRegisteredWithItsCodeLogsInWithItsPassword() throws Exception {
        String phone = registerWithCode("abc123");

        assertTrue(AppPrefs.isLoggedIn());
        assertEquals(phone, AppPrefs.getUserName());
        // A phone-and-password account is expected to carry login type "0".
        assertEquals("0", AppPrefs.getLoginType());
        Intent next = shadowOf(register).getNextStartedActivity();
        // A new account goes on to RegesiterSettingActivity rather than the main screen.
        assertEquals(RegesiterSettingActivity.class.getName(), next.getComponent().getClassName());

        // Logging out and back in proves that the password itself was stored with the account.
        AccountApi.logout();
        LoginActivity login = openLogin(true);
        logIn(login, phone, "abc123");
        waitUntil(() -> login.isFinishing());
        assertTrue(AppPrefs.isLoggedIn());
        assertEquals(phone, AppPrefs.getUserName());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongCodeAndATakenPhoneAreRefused() throws Exception {
        afterConsent();
        String phone = newPhone();
        register.findViewById(R.id.service_checkbox).performClick();
        requestCode(register, R.id.register_account_account_edittext, phone);
        String code = smsCode(phone);
        // The wrong code is picked so that it can never equal the real one: if the outbox sent
        // "111111", "222222" is typed, otherwise "111111".
        fill(register, R.id.register_account_account_edittext, R.id.register_account_register_btn, phone,
                code.equals("111111") ? "222222" : "111111", "abc123");
        waitForToast(register.getString(R.string.checkcode_not_match));
        assertFalse(AppPrefs.isLoggedIn());
        // A refused registration logs nobody in and starts no screen.
        assertNull(shadowOf(register).getNextStartedActivity());

        // The same phone with its real code now registers, which makes it taken for the second
        // screen below.
        fill(register, R.id.register_account_account_edittext, R.id.register_account_register_btn, phone, code, "abc123");
        waitUntil(() -> register.isFinishing());
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.register_account_account_edittext)).setText(phone);
        // Only the code request is made here, so no terms tick is needed; the server refuses it
        // with "registered".
        again.findViewById(R.id.fd_delaytime_txt).performClick();
        waitForToast(again.getString(R.string.registered));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String phone = registerWithCode("abc123");
        AccountApi.logout();

        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        requestCode(reset, R.id.phone_edit, phone);
        // The new password "xyz789" replaces "abc123".
        fill(reset, R.id.phone_edit, R.id.fd_next_step_btn, phone, smsCode(phone), "xyz789");
        // the screen shows its "password set" popup
        waitUntil(() -> {
            // The popup is taken from the application's shadow, the latest popup window shown
            // anywhere.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });

        LoginActivity login = openLogin(true);
        // The old password must now fail and the new one succeed.
        logIn(login, phone, "abc123");
        waitForToast(login.getString(R.string.usename_password_error));
        logIn(login, phone, "xyz789");
        waitUntil(() -> login.isFinishing());
        assertTrue(AppPrefs.isLoggedIn());
    }

    @Test
    public void registerRulesStopAtTheFirstFault() {
        // Offline, so each message below comes from the screen's own checks.
        offline();
        // The rules are checked in order and only the first fault speaks. An empty code wins over
        // everything else here; with code "1234" accepted, the empty password is next. Phones
        // "12800138000" (prefix 12) and "1380013800" (ten digits) fail the phone rule. Codes "123"
        // and "12a4" are illegal. "abc12" (five characters) fails the length rule and "abc 123"
        // fails on its space.
        assertEquals(register.getString(R.string.phone_checkcode_not_null), register("13800138000", "", "abc123"));
        assertEquals(register.getString(R.string.login_passwords), register("13800138000", "1234", ""));
        assertEquals(register.getString(R.string.input_phone_number), register("12800138000", "1234", "abc123"));
        assertEquals(register.getString(R.string.input_phone_number), register("1380013800", "1234", "abc123"));
        assertEquals(register.getString(R.string.checkcode_illegal), register("13800138000", "123", "abc123"));
        assertEquals(register.getString(R.string.checkcode_illegal), register("13800138000", "12a4", "abc123"));
        assertEquals(register.getString(R.string.password_length_check), register("13800138000", "1234", "abc12"));
        assertEquals(register.getString(R.string.password_is_notlegal), register("13800138000", "1234", "abc 123"));
        // every field right but the terms not ticked
        assertEquals(register.getString(R.string.service_check_tip), register("13800138000", "123456", "abc123"));
        assertFalse(AppPrefs.isLoggedIn());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void resetPasswordKeepsTheSameRules() {
        // The reset screen shows password_notnull for an empty password where register shows
        // login_passwords. Its code rule refuses seven digits, as "1234567" shows.
        offline();
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        assertEquals(reset.getString(R.string.password_notnull),
                submit(reset, R.id.phone_edit, R.id.fd_next_step_btn, "13800138000", "1234", ""));
        assertEquals(reset.getString(R.string.input_phone_number),
                submit(reset, R.id.phone_edit, R.id.fd_next_step_btn, "23800138000", "1234", "abc123"));
        assertEquals(reset.getString(R.string.checkcode_illegal),
                submit(reset, R.id.phone_edit, R.id.fd_next_step_btn, "13800138000", "1234567", "abc123"));
        assertEquals(reset.getString(R.string.password_length_check),
                submit(reset, R.id.phone_edit, R.id.fd_next_step_btn, "13800138000", "1234", "a1"));
        assertEquals(reset.getString(R.string.password_is_notlegal),
                submit(reset, R.id.phone_edit, R.id.fd_next_step_btn, "13800138000", "1234", "abc-123"));
    }

    @Test
    public void aResetCodeForAnUnregisteredPhoneSaysOnlyThatItIsNotRegistered() throws Exception {
        afterConsent();
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.phone_edit)).setText(newPhone());
        reset.findViewById(R.id.fd_delaytime_txt).performClick();
        // Exactly one toast is expected: the not-registered message, with nothing further.
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(reset.getString(R.string.no_register_account), toast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void touchingTheResetScreenWithNothingFocusedKeepsItOpen() {
        offline();
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // Clearing focus makes the touch below meet a screen with nothing focused.
        if (reset.getCurrentFocus() != null) {
            reset.getCurrentFocus().clearFocus();
        }
        assertNull(reset.getCurrentFocus());
        long now = SystemClock.uptimeMillis();
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // onTouchEvent is called directly, so only the activity's own handling is tested, not view
        // dispatch.
        reset.onTouchEvent(touch);
        assertFalse(reset.isFinishing());
    }
}
