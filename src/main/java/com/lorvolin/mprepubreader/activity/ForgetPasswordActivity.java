/*
 * Resets an account password using a phone number and a verification code. The send-code button
 * validates the phone number, posts a code request through AccountApi.sendCheckCode and disables
 * itself. The next-step button runs a fixed chain of field checks and then posts the reset
 * request; replies from both requests go to DialogClickListener callbacks. Countdown timer, task
 * and handler are kept as fields, and the timer is cancelled in onDestroy. The activity adds
 * itself to the application's activity list in onCreate and removes itself in onDestroy.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.nomal.IKnowPopup;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.settings.AppEnvironment;
import app.account.AccountApi;
import app.audio.FileUtils;
import app.audio.StringUtils2;
import com.lorvolin.epubreader.entity.CommonUtils;
import http.HttpClient2;
import app.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 *
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * 根视图
     */
    private View rootView;

    /**
     * 标题栏
     */
    private TitleBarView titleBar;

    /**
     * 输入手机号码
     */
    EditText phoneEdit;
    /**
     * Button that empties the phone field.
     */
    View clearPhoneButton;

    //输入验证码
    EditText checkCodeEdit;
    //获取验证码
    TextView sendCodeButton;

    //输入密码
    private EditText passwordEdit;

    //输入显示和隐藏密码
    private TextView passwordToggle;

    /**
     * 当前是否显示密码
     */
    private boolean passwordVisible = false;

    /**
     * Phone number the last code request was sent for; it is stored only after passing
     * isPhoneNumber.
     */
    String phoneNumber;

    /**
     * Centred popup announcing success, anchored on rootView; its listener is MultiCallbackHandler
     * mode 12.
     */
    public final void showSuccessDialog()
    {
        IKnowPopup iKnowPopup = new IKnowPopup(
                this, getString(R.string.password_set_successs),
                getString(R.string.password_set_successs_content));
        iKnowPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        iKnowPopup.setListener(new MultiCallbackHandler(this, 12));
    }

    // 计时器任务
    Timer countdownTimer;
    // 控制验证重新获取效果
    TimerTask countdownTask;
    /**
     * Seconds counter kept alongside the countdown timer fields.
     */
    int countdownSeconds;
    // 用来刷新上面的task
    Handler countdownHandler = new ActivityMessageHandler(this, 10);

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.input_acc_deletes:
                phoneEdit.setText("");
                break;
            //获取验证码
            //1. 校验手机号
            //2.向服务器请求验证码接口
            //3.用户接受服务器的验证码
            case R.id.fd_delaytime_txt:
                // Empty input gets its own message before the format check runs.
                String phoneStr = this.phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phoneStr))
                {
                    showToast(R.string.phonenum_unnull);
                    break;
                }
                if (StringUtils2.isPhoneNumber(phoneStr))
                {
                    // A JSONException from put is only printed, so the request is still sent with
                    // whatever fields were added.
                    JSONObject params = new JSONObject();
                    try
                    {
                        params.put("p_version", "1");
                        params.put("phone_number", phoneStr);
                        params.put("country_code", "86");
                        params.put("captcha_type", "RETRIEVE_PASSWORD");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    AccountApi.sendCheckCode(params, new DialogClickListener(this, 0));
                    // The button is made unclickable right after the request is sent, so repeated
                    // taps fire no extra requests.
                    sendCodeButton.setClickable(false);
                    this.phoneNumber = phoneStr;

                }
                else
                {
                    showToast(R.string.input_phone_number);
                }
                break;
            //下一步
            //1.校验界面的字段
            //2.向服务器发送请求
            //3.重置密码
            case R.id.fd_next_step_btn:
                String phoneStr1 = this.phoneEdit.getText().toString();
                String password = this.passwordEdit.getText().toString();
                String checkCode = this.checkCodeEdit.getText().toString();

                // Checks run in this order, and the first failure shows its toast and returns:
                // empty phone or code, empty password, phone format, code format, length 6–16,
                // then AccountApi.isPasswordLegal. A 5-character password passes the first four
                // checks and stops at the length check.
                if (phoneStr1.length() == 0 || checkCode.length() == 0)
                {
                    ToastUtils.show(this.getString(R.string.phone_checkcode_not_null));
                    return;
                }
                if (password.length() == 0)
                {
                    ToastUtils.show(this.getString(R.string.password_notnull));
                    return;
                }
                if (!StringUtils2.isPhoneNumber(phoneStr1))
                {
                    ToastUtils.show(this.getString(R.string.input_phone_number));
                    return;
                }
                if (!StringUtils2.isCheckCode(checkCode))
                {
                    ToastUtils.show(this.getString(R.string.checkcode_illegal));
                    return;
                }
                if (password.length() < 6 || password.length() > 16)
                {
                    showToast(this.getString(R.string.password_length_check));
                    return;
                }
                if (!AccountApi.isPasswordLegal(password))
                {
                    showToast(this.getString(R.string.password_is_notlegal));
                    return;
                }
                JSONObject params = new JSONObject();
                try
                {
                    params.put("p_version", "1");
                    params.put("phone_number", phoneStr1);
                    params.put("password", password);
                    params.put("check_code", checkCode);
                    // terminal_type joins the device brand and the device name with a hyphen.
                    String serial = Build.BRAND + "-" + Build.DEVICE;
                    params.put("terminal_type", serial);
                    params.put("terminal_serial", FileUtils.getDeviceSerial());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // The reset goes to the server URL joined with the forget_password key, and the
                // reply is handled by DialogClickListener mode 1.
                HttpClient2.post(new DialogClickListener(this, 1),
                        CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl,
                                "url.killer.login.forget_password"),
                        params.toString(), true);
                break;
            //控制密码显示和隐藏
            case R.id.password_flag:
                // The flag flips between masked and plain text, and the icon swaps to match.
                if (this.passwordVisible)
                {
                    this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    this.passwordToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_show, 0, 0, 0);
                    this.passwordVisible = false;
                }
                else
                {
                    this.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    this.passwordToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_hide, 0, 0, 0);
                    this.passwordVisible = true;
                }

                // Changing the transformation method can move the cursor, so it is placed back
                // after the last character.
                String pwd = this.passwordEdit.getText().toString();
                if (pwd != null && !pwd.isEmpty())
                {
                    Editable etable = this.passwordEdit.getText();
                    Selection.setSelection(etable, pwd.length());
                }
                break;
            default:
                break;
        }
    }

    //监控手机号输入框
    //控制清除按钮的显示或隐藏
    private TextWatcher phoneTextWatcher = new MultiTextWatcher(this, 6);



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        rootView = findViewById(R.id.root);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);

        //清除手机号输入框中得内容, 或者按钮为gone
        clearPhoneButton = findViewById(R.id.input_acc_deletes);
        clearPhoneButton.setOnClickListener(this);

        checkCodeEdit = (EditText) findViewById(R.id.fd_check_edit);

        passwordEdit = (EditText) findViewById(R.id.password_edit);
        passwordToggle = (TextView) findViewById(R.id.password_flag);
        passwordToggle.setOnClickListener(this);

        sendCodeButton = (TextView) findViewById(R.id.fd_delaytime_txt);
        sendCodeButton.setOnClickListener(this);
        Button nextButton = (Button) findViewById(R.id.fd_next_step_btn);
        nextButton.setOnClickListener(this);


        phoneEdit.addTextChangedListener(phoneTextWatcher);

        titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBar.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.isforgot_password));
        titleBar.getBackButton().setOnClickListener(new MultiActionClickListener(this, 13));
        //设置密码的过滤
        passwordEdit.setFilters(StringUtils2.getLengthFilters(16));
        // Registered here and removed in onDestroy, so the app-wide activity list holds this
        // screen only while it is alive.
        MPREpubReader.getInstance().addActivity(this);

    }

    @Override
    public void onDestroy()
    {
        // The timer may never have been created, hence the null check; cancelling it stops further
        // countdown ticks once the screen is gone.
        if (this.countdownTimer != null)
        {
            countdownTimer.cancel();
        }
        super.onDestroy();
        MPREpubReader.getInstance().removeActivity(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // If no view has focus, getCurrentFocus returns null and there is no keyboard to hide.
        View focusView = getCurrentFocus();
        if (focusView == null)
        {
            return super.onTouchEvent(event);
        }
        // A touch no view consumed hides the keyboard of the focused view, and the touch counts as
        // handled only if the keyboard was actually hidden.
        return imm.hideSoftInputFromWindow(focusView
                .getWindowToken(), 0);
    }
}
