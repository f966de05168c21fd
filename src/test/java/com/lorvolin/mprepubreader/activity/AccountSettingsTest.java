package com.lorvolin.mprepubreader.activity;

import static com.lorvolin.mprepubreader.login.LoginTest.afterConsent;
import static com.lorvolin.mprepubreader.login.LoginTest.logIn;
import static com.lorvolin.mprepubreader.login.LoginTest.newPhone;
import static com.lorvolin.mprepubreader.login.LoginTest.openLogin;
import static com.lorvolin.mprepubreader.login.LoginTest.requestLoginCode;
import static com.lorvolin.mprepubreader.login.LoginTest.smsCode;
import static com.lorvolin.mprepubreader.login.LoginTest.waitForToast;
import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.audio.FileUtils;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.widgets.nomal.ProgressDialog2;

import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Settings and the app update through the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /** Signs in with the stand-in's seed account, as a user does on the login screen. */
    @Before
    public void signIn() throws Exception {
        afterConsent();
        LoginActivity login = openLogin(true);
        logIn(login, "13800000001", "reader123");
        waitUntil(login::isFinishing);
    }

    private static DeviceListActivity openDevices() throws Exception {
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        waitUntil(() -> FileUtils.getDeviceSerial().equals(list.deviceIdText.getText().toString()));
        return list;
    }

    @Test
    public void thisDeviceIsListedAndKeepsTheRemarkTheUserGivesIt() throws Exception {
        DeviceListActivity list = openDevices();
        list.findViewById(R.id.current_device_layout).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        ActivityController<DeviceRemarkActivity> remark = Robolectric.buildActivity(DeviceRemarkActivity.class, edit).setup();
        ((EditText) remark.get().findViewById(R.id.device_edit)).setText("Reading phone");
        remark.get().findViewById(R.id.device_save).performClick();
        waitUntil(remark.get()::isFinishing);

        // the remark is the server's now: a new visit of the list shows it
        assertEquals("Reading phone", ((TextView) openDevices().findViewById(R.id.device_remark)).getText().toString());
    }

    @Test
    public void feedbackIsSentOnlyWithAText() throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText content = feedback.findViewById(R.id.et_feedback_content);
        TextView commit = feedback.findViewById(R.id.tv_feedback_commit);
        content.setText("x");
        content.setText("");
        assertFalse(commit.isEnabled());

        content.setText("The night mode is too dark.");
        assertTrue(commit.isEnabled());
        commit.performClick();
        waitForToast(feedback.getString(R.string.feedback_success));
        assertTrue(feedback.isFinishing());
    }

    /** A new account changes its phone to another with the code sent to that phone; a wrong code is refused. */
    @Test
    public void thePhoneChangesOnlyWithTheCodeSentToTheNewPhone() throws Exception {
        LoginActivity login = openLogin(false);
        String phone = newPhone();
        logIn(login, phone, requestLoginCode(login, phone));
        waitUntil(login::isFinishing);

        Intent replace = new Intent().putExtra("replace", true);
        BindingPhoneOtherActivity change = Robolectric.buildActivity(BindingPhoneOtherActivity.class, replace).setup().get();
        String newPhone = newPhone();
        change.phoneEdit.setText(newPhone);
        change.findViewById(R.id.get_verification).performClick();
        String code = smsCode(newPhone);
        EditText codeField = change.findViewById(R.id.verification_edit);
        codeField.setText(code.equals("111111") ? "222222" : "111111");
        change.findViewById(R.id.setting_save).performClick();
        waitForToast(change.getString(R.string.checkcode_not_match));
        assertEquals(phone, AppPrefs.getUserName());

        codeField.setText(code);
        change.findViewById(R.id.setting_save).performClick();
        waitForToast(change.getString(R.string.replace_success));
        assertEquals(newPhone, AppPrefs.getUserName());
        assertTrue(change.isFinishing());
        // its code countdown ticks on a Timer thread that would outlive the test
        change.countdownTimer.cancel();
    }

    /** The server has a newer version than the app's own; About offers it, downloads it and asks to install it. */
    @Test
    public void aboutOffersTheNewerVersionAndHandsTheDownloadedPackageToTheInstaller() throws Exception {
        // the user has granted "all files access", which the download checks, and installing apps
        MPREpubReader app = MPREpubReader.getInstance();
        ShadowEnvironment.addExternalDir("sdcard");
        // the app's folders are fixed when the JVM first loads AppEnvironment (perhaps in another
        // test's files): the phone's storage, which the file provider shares from, holds them
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppEnvironment.epubDir).getParent().getParent());
        int uid = app.getApplicationInfo().uid;
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // and the storage the download measures has room
        ShadowStatFs.registerStats(app.getExternalFilesDir("Caches"), 1000, 1000, 1000);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.version_layout).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog2 && ShadowDialog.getLatestDialog().isShowing());

        shadowOf(app).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/mprepubreader-1.0.1.apk"));
    }
}
