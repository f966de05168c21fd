/*
 * Builds the password-change screen. It shows the stored user name, masked when it passes the
 * phone-number check, next to a new-password field limited to 16 characters and a
 * verification-code field. Each view gets a click listener from helper classes that receive this
 * activity. The get-verification listener is given the full, unmasked user name. Countdown and
 * timer state are kept in fields that onCreate leaves unset.
 */
package com.lorvolin.mprepubreader.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;

import http.ResultCallback;
import java.util.Timer;
import java.util.TimerTask;

import app.settings.AppPrefs;
import app.audio.StringUtils2;

public class SettingPasswordActivity extends BaseActivity {

    private EditText phoneEdit;
    private Button saveButton;
    EditText newPasswordEdit;
    EditText verificationEdit;
    TextView verificationView;
    /**
     * Along with timer and timerTask, this is not set in onCreate; it starts at Java defaults (0
     * and null).
     */
    int countdown;
    boolean passwordVisible;
    TextView passwordFlag;
    Timer timer;
    TimerTask timerTask;
    ResultCallback phoneWatcher = new SettingPasswordCallback(this, 0);

    ResultCallback passwordWatcher = new SettingPasswordCallback(this, 1);

    Handler handler = new ActivityMessageHandler(this, 27);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_password);
        findViewById(R.id.setting_back_img).setOnClickListener(new SettingPasswordClickListener(this, 0));
        phoneEdit = (EditText) this.findViewById(R.id.account_phone);
        // Used twice: once masked for display, and once unmasked for the verification request
        // listener.
        final String strPhoneNumber = AppPrefs.getInstance().getUserName();
        // Only the first three and the last four digits are shown
        if (!strPhoneNumber.isEmpty() && StringUtils2.isPhoneNumber(strPhoneNumber)) {
            // Keeps characters 0 to 2 and 7 to 10, so "12345678901" shows as "123****8901".
            // substring(7, 11) throws on any string shorter than 11 characters.
            phoneEdit.setText(strPhoneNumber.substring(0, 3) + "****" + strPhoneNumber.substring(7, 11));
        }
        saveButton = (Button) this.findViewById(R.id.setting_save);
        newPasswordEdit = (EditText) this.findViewById(R.id.new_password_edit);
        newPasswordEdit.setTypeface(Typeface.DEFAULT);
        passwordFlag = (TextView) this.findViewById(R.id.password_flag);
        passwordFlag.setOnClickListener(new SettingPasswordClickListener(this, 1));
        verificationEdit = (EditText) this.findViewById(R.id.verification_edit);
        verificationView = (TextView) this.findViewById(R.id.get_verification);
        // Receives the raw user name, not the masked text in phoneEdit.
        verificationView.setOnClickListener(new DispatchClickListener(11, this, strPhoneNumber));
        saveButton.setOnClickListener(new SettingPasswordClickListener(this, 2));
        // Caps the new password at 16 characters.
        newPasswordEdit.setFilters(StringUtils2.getLengthFilters(16));
    }


}
