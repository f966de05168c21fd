/*
 * Binds a phone number to the "spmedu" login through a verification code. "Get code" checks the
 * typed number and asks AccountApi to send a code of type SPMEDU_BIND_PHONE. Save stays inactive
 * until codeSent is true, then checks the number and code and posts them with the stored spmedu
 * user id and terminal details. The activity adds itself to the application's activity list on
 * create and removes itself on destroy.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.util.Timer;
import java.util.TimerTask;

import app.account.AccountApi;
import app.audio.FileUtils;
import app.audio.StringUtils2;
import http.HttpClient2;
import org.json.JSONException;
import org.json.JSONObject;
import app.pay.packet.StatusBarUtils;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.util.ToastUtils;

public class BindingPhoneNanfangActivity extends Activity implements View.OnClickListener {
    private TitleBarView titleBar;
    private Button saveButton;
    EditText codeEdit;
    EditText phoneEdit;
    View clearPhoneButton;
    TextView getCodeText;
    /**
     * This comes from the intent's "password" extra; the "account" extra is read but its value is
     * discarded.
     */
    String password;
    /**
     * The number the last code was requested for. Save sends the field's current text, which can
     * differ from this if the user edits the number afterwards.
     */
    String phoneNumber;
    /**
     * The countdown fields and the handler are package-private, so helper classes in this package
     * that hold this activity can read and change them.
     */
    int countdown;
    Timer countdownTimer;
    boolean codeSent;
    TimerTask countdownTask;
    Handler countdownHandler = new ActivityMessageHandler(this, 3);
    private TextWatcher phoneWatcher = new MultiTextWatcher(this, 1);


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone);
        StatusBarUtils.setStatusBar(this);
        Intent intent = getIntent();
        intent.getStringExtra("account");
        password = intent.getStringExtra("password");
        initViews();
        initListeners();
        // This is paired with removeActivity in onDestroy, so the activity is listed in the
        // application only while it exists.
        MPREpubReader.getInstance().addActivity(this);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        MPREpubReader.getInstance().removeActivity(this);
    }

    private void initViews() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.binding_phone));
        titleBar.getBackButton().setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.register_account_account_edittext);
        phoneEdit.addTextChangedListener(phoneWatcher);
        codeEdit = (EditText) findViewById(R.id.verification_edit);
        clearPhoneButton = findViewById(R.id.input_acc_deletes);
        getCodeText = (TextView) findViewById(R.id.get_verification);
        saveButton = (Button) findViewById(R.id.setting_save);
    }
    private void initListeners() {
        getCodeText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.input_acc_deletes:
                phoneEdit.setText("");
                break;
            case R.id.get_verification:
                String number = phoneEdit.getText().toString();
                // An empty field and a malformed number each get their own toast, and in both
                // cases no request is sent.
                if (!number.isEmpty()) {
                    if (StringUtils2.isPhoneNumber(number)) {
                        JSONObject param = new JSONObject();
                        try {
                            param.put("p_version", "1");
                            param.put("phone_number", number);
                            // The country code is always "86", whatever number was typed.
                            param.put("country_code", "86");
                            param.put("captcha_type", "SPMEDU_BIND_PHONE");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AccountApi.sendCheckCode(param, new ActivityCallback(this, 3));
                        phoneNumber = number;
                        // The button is disabled once the request is sent, and this method never
                        // enables it again.
                        getCodeText.setClickable(false);
                    } else {
                        ToastUtils.show(R.string.input_phone_number, Toast.LENGTH_SHORT);
                    }
                }
                else {
                    ToastUtils.show(R.string.phonenum_unnull, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.setting_save:
                String input = codeEdit.getText().toString();
                String phone = phoneEdit.getText().toString();
                // Until codeSent is true, save is ignored silently, even with both fields filled.
                if (!codeSent) {
                    break;
                }
                else if (phone.length() == 0 || input.length() == 0) {
                    ToastUtils.show(R.string.phone_checkcode_not_null, Toast.LENGTH_SHORT);
                } else if (!StringUtils2.isPhoneNumber(phone)) {
                    ToastUtils.show(R.string.input_phone_number, Toast.LENGTH_SHORT);
                } else if (!StringUtils2.isCheckCode(input)) {
                    ToastUtils.show(R.string.checkcode_illegal, Toast.LENGTH_SHORT);
                } else {
                    JSONObject param = new JSONObject();
                    try {
                        param.put("check_code", input);
                        param.put("phone_number", phone);
                        // The stored spmedu_user_id preference is passed through FileUtils.decode
                        // before it is sent.
                        param.put("spmedu_user_id", FileUtils.decode(AppPrefs.getSingleton().getPrefs().getString("spmedu_user_id", "")));
                        param.put("terminal_type", Build.BRAND + "-" + Build.DEVICE);
                        param.put("terminal_serial", FileUtils.getDeviceSerial());
                        param.put("p_version", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The callback receives the phone number that was submitted, along with mode 1
                    // and this activity.
                    HttpClient2.post(new CallbackDispatcher(phone, 1, this), CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.bind.nanfang"), param.toString(), true);
                }
                break;
        }
    }
}
