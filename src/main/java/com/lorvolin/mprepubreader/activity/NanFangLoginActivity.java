/*
 * Login screen for a separate account service with account and password fields, a clear button, a
 * show/hide toggle and a login button. A tap on the login button checks that both fields are
 * filled, then posts them as JSON through HttpClient2, together with a brand-device string, the
 * device serial and p_version. The activity extends plain Activity, sets the status bar itself,
 * and stays registered with MPREpubReader as a login activity from onCreate to onDestroy.
 */
package com.lorvolin.mprepubreader.activity;

import app.settings.SystemUtils;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.audio.FileUtils;
import app.pay.packet.StatusBarUtils;
import app.settings.AppEnvironment;
import http.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with an account and password for a separate service. The result goes to
 * LoginCallback, which also receives the credentials.
 */
public class NanFangLoginActivity extends Activity implements View.OnClickListener {
    EditText accountEdit;
    EditText passwordEdit;
    private TextView passwordFlagView;
    View clearAccountButton;
    private TitleBarView titleBar;
    /**
     * Attached to accountEdit in onCreate.
     */
    private TextWatcher accountWatcher = new MultiTextWatcher(this, 9);

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.input_acc_deletes:
                this.accountEdit.setText("");
                break;
            case R.id.login_btn_bg_btn:
                String account = this.accountEdit.getText().toString();
                String password = this.passwordEdit.getText().toString();
                // Only completely empty fields are rejected; a field holding just spaces still
                // passes this check.
                if (account.length() != 0 && password.length() != 0) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("user", account);
                        params.put("password", password);
                        StringBuilder buildVal = new StringBuilder();
                        // Brand and device are joined with a hyphen, so brand "acme" and device
                        // "alpha" give "acme-alpha".
                        buildVal.append(Build.BRAND).append("-").append(Build.DEVICE);
                        params.put("terminal_type", buildVal.toString());
                        params.put("terminal_serial", FileUtils.getDeviceSerial());
                        params.put("p_version", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The callback receives the entered account and password together with the
                    // server response.
                    LoginCallback callback = new LoginCallback(this, account, password, 0);
                    final StringBuilder netUrlBuilder = new StringBuilder();
                    netUrlBuilder.append(AppEnvironment.serverUrl);
                    // The endpoint is the configured server URL plus the path read from the config
                    // property "url.killer.login.nanfang".
                    netUrlBuilder.append(SystemUtils.getConfigProperty("url.killer.login.nanfang"));
                    // The JSON is sent as a string body to the built URL.
                    HttpClient2.post(callback, netUrlBuilder.toString(), params.toString(), true);
                } else {
                    Toast.makeText(this, R.string.account_password_not_null, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.password_flag:
                // toggles between plain text and masked password input
                if (this.passwordEdit.getInputType() == InputType.TYPE_CLASS_TEXT) {
                    // Only an exact plain-text input type counts as visible, so the first tap on a
                    // field with any other type shows the password instead of hiding it.
                    this.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    this.passwordFlagView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_show, 0, 0, 0);
                } else {
                    this.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    this.passwordFlagView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_hide, 0, 0, 0);
                }
                break;
            case R.id.titlebar_back:
                finish();
                break;
            default:
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nan_fang_login);
        StatusBarUtils.setStatusBar(this);
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setup(View.VISIBLE, View.GONE, View.GONE, this.getString(R.string.nanfang_login));
        titleBar.getBackButton().setOnClickListener(this);
        passwordEdit = (EditText) findViewById(R.id.login_password_edit);
        // The password field is given the default typeface explicitly, rather than the one that
        // comes with its input type.
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordFlagView = (TextView) findViewById(R.id.password_flag);
        passwordFlagView.setOnClickListener(this);
        accountEdit = (EditText) findViewById(R.id.login_account);
        accountEdit.addTextChangedListener(accountWatcher);
        clearAccountButton = findViewById(R.id.input_acc_deletes);
        clearAccountButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.login_btn_bg_btn)).setOnClickListener(this);
        // Paired with removeLoginActivity in onDestroy.
        MPREpubReader.getInstance().addLoginActivity(this);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        MPREpubReader.getInstance().removeLoginActivity(this);
    }

}
