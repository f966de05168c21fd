package com.lorvolin.mprepubreader.activity;

import static com.lorvolin.mprepubreader.login.LoginTest.offline;
import static com.lorvolin.mprepubreader.login.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lorvolin.mprepubreader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings.AppPrefs;

/** J4 register / reset password: the input rules and the register answer. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private RegisterActivity register;

    @Before
    public void openRegister() {
        offline();
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /** Types into the form and presses its button; returns the toast shown. */
    private static String submit(Activity screen, int phoneId, int buttonId, String phone, String code, String password) {
        ((EditText) screen.findViewById(phoneId)).setText(phone);
        ((EditText) screen.findViewById(R.id.fd_check_edit)).setText(code);
        ((EditText) screen.findViewById(R.id.password_edit)).setText(password);
        screen.findViewById(buttonId).performClick();
        return toast();
    }

    private String register(String phone, String code, String password) {
        return submit(register, R.id.register_account_account_edittext, R.id.register_account_register_btn, phone, code, password);
    }

    @Test
    public void registerAnswerLogsTheNewAccountInAndOpensProfileSetup() {
        register.findViewById(R.id.service_checkbox).performClick();
        // offline, the request fails through the register callback
        assertEquals(register.getString(R.string.register_fail), register("13800138000", "1234", "abc123"));

        new LoginCallback(register, "abc123", "13800138000", 2).onSuccess(
                "{\"return_code\":0,\"status\":{\"session\":\"sid-9\",\"user_id\":\"u9\"}}");
        assertTrue(AppPrefs.isLoggedIn());
        assertEquals("13800138000", AppPrefs.getUserName());
        assertEquals("u9", AppPrefs.getUserId());
        assertEquals("0", AppPrefs.getLoginType());
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(RegesiterSettingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerRulesStopAtTheFirstFault() {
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

        new LoginCallback(register, "abc123", "13800138000", 2).onSuccess("{\"return_code\":2,\"status\":\"\"}");
        assertEquals(register.getString(R.string.checkcode_not_match), toast());
        assertFalse(AppPrefs.isLoggedIn());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void resetPasswordKeepsTheSameRules() {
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
}
