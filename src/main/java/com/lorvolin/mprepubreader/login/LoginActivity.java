/*
 * Runs the login screen, switching between a phone-number-plus-verification-code mode and an
 * account-plus-password mode held in loginMode. Taps arrive in onClick, which gates code requests,
 * logins and third-party sign-ins on the protocol checkbox and then hands the work to
 * LoginPresenter or AccountApi. Replies come back through LoginResponseCallback, Weixin tokens
 * through WeixinAuthReceiver, and QQ and Weibo results through onActivityResult. The code
 * countdown is shared state: LoginResponseCallback sets countdownSeconds, countdownTimer and
 * countdownTask, CountdownTask ticks them and LoginHandler shows them on the main thread. Leaving
 * goes through exitOrVisitorLogin, which either finishes at once or first tries a visitor login.
 */
package com.lorvolin.mprepubreader.login;

import app.audio.FileUtils;
import app.audio.StringUtils2;
import app.settings.AppPrefs;
import app.account.AccountApi;
import app.util.ToastUtils;
import viewutil.DisplayUtils;
import ui.LoginView;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ForgetPasswordActivity;
import com.lorvolin.mprepubreader.activity.OtherLoginActivity;
import com.lorvolin.mprepubreader.activity.PrivacyWebActivity;
import com.lorvolin.mprepubreader.activity.RegisterActivity;
import com.lorvolin.mprepubreader.activity.TermOfServiceActivity;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.LoginInfoEntity;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;
import com.lorvolin.mprepubreader.wxapi.LoginButton;
import com.tencent.tauth.Tencent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginView {
    public static final int DEFAULT_MODE = 0;
    /**
     * Package-private, like the other unmarked fields, because the watcher, handler, callback and
     * countdown classes in this package read and change them directly.
     */
    EditText accountEdit;
    EditText passwordEdit;
    /**
     * True when leaving was started by the back key. A failed or cancelled visitor login then
     * still finishes the activity, while a title-bar back leaves it open.
     */
    boolean finishOnBack;
    View clearAccountButton;
    TextView getCodeButton;
    private TextView protocolCheck;
    private View otherLoginButton;
    private ImageView passwordIcon;
    private TextView passwordToggle;
    /**
     * Created during field initialisation, before any view is found. It only touches views when
     * the account text changes, which happens after onCreate has set them.
     */
    private TextWatcher accountTextWatcher = new AccountTextWatcher(this);
    private BroadcastReceiver weixinAuthReceiver = new WeixinAuthReceiver(this);
    private LoginButton weiboLoginButton;
    private TextView switchLoginText;
    private TitleBarView titleBar;
    /**
     * Holds either "phone_login" or "account_login" and is compared with equals. It must be set
     * before updateLoginMode or any click runs, which onCreate does first.
     */
    private String loginMode;
    private LoginPresenter loginPresenter;
    private TextView forgetPasswordText;
    /**
     * Flipped by each tap on the protocol view. While false, checkProtocolAccepted blocks code
     * requests, logins and third-party sign-ins.
     */
    private boolean protocolAccepted;
    /**
     * Built with the default Handler constructor while the activity is constructed on the main
     * thread. Its messages, including those posted from the countdown Timer's thread, are
     * therefore handled on the main looper.
     */
    Handler loginHandler = new LoginHandler(this);
    Timer countdownTimer;
    TimerTask countdownTask;
    /**
     * The phone number of the last code request. It stays null until a request is sent.
     */
    String lastPhoneNumber;
    /**
     * Seconds left before another code may be requested. It is set to 120 or to the server's
     * rest_second, read by CountdownTask and decremented by LoginHandler on each tick.
     */
    int countdownSeconds;
    /**
     * Whether the password is shown in plain text. It starts false in every mode to match the
     * password_show icon.
     */
    private boolean passwordVisible;

    /*
    * 手机号登录和密码登录界面切换
    */
    private void updateLoginMode() {
        if (loginMode.equals("phone_login")) {
            getCodeButton.setVisibility(View.VISIBLE);
            accountEdit.setHint(R.string.enter_phone_world_hint);
            passwordEdit.setHint(R.string.enter_check_code_str);
            // Digits only for the code. Dropping the password variation also lets the code show in
            // plain text.
            passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            passwordIcon.setImageResource(R.drawable.verification_code);
            passwordToggle.setVisibility(View.GONE);
            forgetPasswordText.setVisibility(View.INVISIBLE);
            switchLoginText.setText(R.string.account_login);
            titleBar.setTitle(getString(R.string.quickly_login));
        } else {
            getCodeButton.setVisibility(View.GONE);
            accountEdit.setHint(R.string.enter_phone_world_hint1);
            passwordEdit.setHint(R.string.login_passwords);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_show, 0, 0, 0);
            passwordIcon.setImageResource(R.drawable.password);
            passwordToggle.setVisibility(View.VISIBLE);
            forgetPasswordText.setVisibility(View.VISIBLE);
            switchLoginText.setText(R.string.quickly_login);
            titleBar.setTitle(getString(R.string.account_login));
        }
        // Every switch starts hidden and empty. When accountEdit held text, clearing it also runs
        // AccountTextWatcher, which empties the second field and hides the clear button.
        passwordVisible = false;
        accountEdit.setText("");
        passwordEdit.setText("");
        // setInputType with a password variation can switch the field to a monospace typeface.
        // This call puts both modes back on the default one.
        passwordEdit.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Returns protocolAccepted and shows a reminder toast when it is false, so callers only need
     * to return on false.
     */
    private boolean checkProtocolAccepted() {
        if (!protocolAccepted) {
            ToastUtils.show(R.string.service_check_tip, Toast.LENGTH_SHORT);
        }
        return protocolAccepted;
    }

    /**
     * Stores a logged-out LoginInfoEntity with empty name and password and loginType "3",
     * broadcasts "action_change_status" and closes the screen. It is called directly when a
     * session already exists, and by the visitor-login callback once the visitor session is saved.
     */
    final void finishLogin() {
        LoginInfoEntity l = new LoginInfoEntity();
        l.isLogin = false;
        l.password = "";
        l.userName = "";
        l.loginType = "3";
        AccountApi.saveLoginInfo(l);
        sendBroadcast(new Intent("action_change_status"));
        finish();
    }

    final void exitOrVisitorLogin() {
        MPREpubReader.getInstance().getApplicationContext();
        AppPrefs.getInstance().getClass();
        // If a user or visitor session already exists, the screen simply leaves. Otherwise a
        // visitor login is requested first, and finishing waits for its callback.
        if (AppPrefs.isLoggedIn()
            || AppPrefs.getPrefs().getBoolean("vistor_isLogin", false)) {
            finishLogin();
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("p_version", "1");
                jsonObject.put("terminal_type", Build.BRAND + "-" + Build.DEVICE);
                jsonObject.put("terminal_serial", FileUtils.getDeviceSerial());
                // DEFAULT_MODE (0) makes the callback save a visitor session and call finishLogin
                // on success. On failure or cancel it shows a toast and finishes only when
                // finishOnBack is set.
                AccountApi.visitorLogin(new LoginResponseCallback(this, DEFAULT_MODE), jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10100 with result 10101 passes QQ's data to the presenter's qqListener. Every
        // other request except 10102 goes to the Weibo button, including 4144, which is then also
        // checked below.
        if (requestCode == 10100) {
            if (resultCode == 10101) {
                Tencent.handleResultData(data, this.loginPresenter.qqListener);
            }
        } else if (requestCode != 10102) {
            this.weiboLoginButton.onAuthResult(requestCode, resultCode, data);
        }
        // 4144 is the RegisterActivity request. On RESULT_OK the screen switches to account login
        // with both fields empty.
        if (requestCode == 4144) {
            if (resultCode == RESULT_OK) {
                this.loginMode = "account_login";
                updateLoginMode();
            }
        }
    }

    @Override
    public final void onClick(View view) {
        boolean isValidPhone = false;
        switch (view.getId()) {
            case R.id.protocol:
                // The checkbox is a TextView whose left drawable shows the state.
                if (protocolAccepted) {
                    protocolAccepted = false;
                    protocolCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.protocol_nomal, 0, 0, 0);
                    return;
                }
                protocolAccepted = true;
                protocolCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.protocol_down, 0, 0, 0);
                return;
            case R.id.password_flag:
                // Swapping the transformation method shows or hides the text without changing the
                // input type.
                if (passwordVisible) {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_show, 0, 0, 0);
                    passwordVisible = false;
                } else {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_hide, 0, 0, 0);
                    passwordVisible = true;
                }
                // The cursor is put back after the last character so typing continues at the end
                // once the text is redrawn.
                CharSequence pwdStr = passwordEdit.getText().toString();
                if (!TextUtils.isEmpty(pwdStr)) {
                    passwordEdit.setSelection(pwdStr.length());
                    return;
                }
                return;
            case R.id.register_account_service_terms:
                startActivity(new Intent(this, TermOfServiceActivity.class));
                return;
            case R.id.privacy_txt:
                Intent protocolIntent = new Intent(this, PrivacyWebActivity.class);
                protocolIntent.putExtra("url", "http://www.bookapp.example/privacy_policy.html");
                startActivity(protocolIntent);
                return;
            case R.id.input_acc_deletes:
                accountEdit.setText("");
                return;
            case R.id.get_verification:
                if (!checkProtocolAccepted()) {
                    return;
                }
                String phone = accountEdit.getText().toString();
                // Empty and malformed numbers get different toasts. Only a number that passes
                // StringUtils2.isPhoneNumber is sent.
                if (!TextUtils.isEmpty(phone)) {
                    if (StringUtils2.isPhoneNumber(phone)) {
                        isValidPhone = true;
                    } else {
                        ToastUtils.show(R.string.input_phone_number, Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtils.show(R.string.phonenum_unnull, Toast.LENGTH_SHORT);
                }
                if (isValidPhone) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("p_version", "1");
                        data.put("phone_number", phone);
                        data.put("country_code", "86");
                        data.put("captcha_type", "QUICK_LOGIN");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Mode 1 makes the callback either start the countdown or re-enable the
                    // button. The number is remembered so that editing it later makes
                    // AccountTextWatcher send message 3 and reset the countdown.
                    AccountApi.sendCheckCode(data, new LoginResponseCallback(this, 1));
                    this.lastPhoneNumber = phone;
                    // The button stays unclickable until the callback reports a failure or
                    // LoginHandler ends the countdown, which blocks repeated requests.
                    getCodeButton.setClickable(false);
                    return;
                }
                return;
            case R.id.login_btn_bg_btn:
                if (!checkProtocolAccepted()) {
                    return;
                }
                String account = accountEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                // In phone mode the second field holds the verification code, in account mode the
                // password. Both strings go to the presenter unchecked.
                if (this.loginMode.equals("phone_login")) {
                    this.loginPresenter.loginWithPhone(account, password);
                    return;
                }
                this.loginPresenter.loginWithAccount(account, password);
                return;
            case R.id.login_register_txt:
                Intent registerIntent = new Intent();
                registerIntent.setClass(this, RegisterActivity.class);
                startActivityForResult(registerIntent, 4144);
                return;
            case R.id.login_forget_passw_txt:
                Intent forgetIntent = new Intent();
                forgetIntent.setClass(this, ForgetPasswordActivity.class);
                startActivity(forgetIntent);
                return;
            case R.id.change_login:
                // Switching modes also clears both fields through updateLoginMode.
                if (this.loginMode.equals("phone_login")) {
                    this.loginMode = "account_login";
                } else {
                    this.loginMode = "phone_login";
                }
                updateLoginMode();
                return;
            case R.id.qq_login:
                if (!checkProtocolAccepted()) {
                    return;
                }
                this.loginPresenter.toggleQqLogin();
                return;
            case R.id.weixin_login:
                if (!checkProtocolAccepted()) {
                    return;
                }
                this.loginPresenter.loginWithWechat();
                return;
            case R.id.other_login:
                if (!checkProtocolAccepted()) {
                    return;
                }
                startActivity(new Intent(this, OtherLoginActivity.class));
                return;
            case R.id.weibo_login:
                if (!checkProtocolAccepted()) {
                    return;
                }
                this.loginPresenter.setupLoginButton(this.weiboLoginButton);
                // this listener replaced the button's own, so the tap goes on to its sign-in
                this.weiboLoginButton.onClick(view);
                return;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Mode and protocol flag are set before any listener can fire. updateLoginMode at the end
        // relies on every view below having been found.
        this.loginMode = "phone_login";
        this.protocolAccepted = false;
        Intent intent = getIntent();
        if (intent != null) {
            intent.getStringExtra("switch_account");
        }
        this.titleBar = (TitleBarView) findViewById(R.id.title_bar);
        this.titleBar.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.quickly_login));
        this.titleBar.getBackButton().setOnClickListener(new TitleBackClickListener(this));
        this.otherLoginButton = findViewById(R.id.other_login);
        this.passwordEdit = (EditText) findViewById(R.id.login_password_edit);
        this.accountEdit = (EditText) findViewById(R.id.login_account);
        this.passwordIcon = (ImageView) findViewById(R.id.login_password_img);
        this.passwordToggle = (TextView) findViewById(R.id.password_flag);
        this.passwordToggle.setOnClickListener(this);
        this.protocolCheck = (TextView) findViewById(R.id.protocol);
        this.protocolCheck.setOnClickListener(this);
        findViewById(R.id.register_account_service_terms).setOnClickListener(this);
        findViewById(R.id.privacy_txt).setOnClickListener(this);
        this.accountEdit.addTextChangedListener(this.accountTextWatcher);
        this.clearAccountButton = findViewById(R.id.input_acc_deletes);
        this.clearAccountButton.setOnClickListener(this);
        this.getCodeButton = (TextView) findViewById(R.id.get_verification);
        this.getCodeButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.login_btn_bg_btn)).setOnClickListener(this);
        ((TextView) findViewById(R.id.login_register_txt)).setOnClickListener(this);
        this.forgetPasswordText = (TextView) findViewById(R.id.login_forget_passw_txt);
        this.forgetPasswordText.setOnClickListener(this);
        this.switchLoginText = (TextView) findViewById(R.id.change_login);
        this.switchLoginText.setOnClickListener(this);
        findViewById(R.id.login_tele_icon).setOnClickListener(this);
        findViewById(R.id.weixin_login).setOnClickListener(this);
        findViewById(R.id.qq_login).setOnClickListener(this);
        this.otherLoginButton.setOnClickListener(this);
        this.weiboLoginButton = (LoginButton) findViewById(R.id.weibo_login);
        this.weiboLoginButton.setOnClickListener(this);
        DisplayUtils.applyBackground(R.drawable.weibo_login_selector, this.weiboLoginButton);
        if (!this.protocolAccepted) {
            this.protocolCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.protocol_nomal, 0, 0, 0);
        }
        // Caps the account input at 50 characters.
        this.accountEdit.setFilters(StringUtils2.getLengthFilters(50));
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.login.weixinauth");
        // Registers the receiver that gets Weixin tokens. It stays registered until onDestroy
        // removes it.
        FileUtils.registerReceiver(this, this.weixinAuthReceiver, filter);
        // Registers the activity in both of the application's lists. onDestroy removes it from
        // each.
        MPREpubReader.getInstance().addActivity(this);
        MPREpubReader.getInstance().addLoginActivity(this);
        setHttpTaskCancelOnDestory(false);
        // The presenter is created after the views exist and before updateLoginMode sets the
        // initial phone-login layout.
        this.loginPresenter = new LoginPresenter(this, this);
        updateLoginMode();
    }

    @Override
    public final void onDestroy() {
        if (this.weixinAuthReceiver != null) {
            unregisterReceiver(this.weixinAuthReceiver);
        }
        if (this.loginPresenter != null) {
            this.loginPresenter = null;
        }
        // Cancelling stops CountdownTask from posting further ticks to loginHandler once the
        // activity is gone.
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        super.onDestroy();
        MPREpubReader.getInstance().removeActivity(this);
        MPREpubReader.getInstance().removeLoginActivity(this);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back is consumed by returning true, so it does not close the activity itself.
        // finishOnBack makes a failed visitor login still finish the activity.
        this.finishOnBack = true;
        exitOrVisitorLogin();
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity hides the soft keyboard when a view has focus, and the
        // result of hideSoftInputFromWindow is returned in place of the default handling.
        InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
        if (imm != null) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                return imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), NO_FLAGS);
            }
            return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
