/*
 * Handles new-account registration by phone number, SMS check code and password, with a
 * terms-agreement toggle. The send-code button checks the phone number and posts a captcha request
 * through AccountApi. It then disables itself and records the number in pendingPhone; the callback
 * and the countdown fields are left to same-package helpers. The register button runs a fixed
 * chain of checks, keeps a RegisterRequestEntity in `request`, and posts the registration JSON
 * through HttpClient2 with a LoginCallback. The static goToSettings forwards `request` to
 * RegesiterSettingActivity, so it must run only after a successful register click.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.RegisterRequestEntity;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.AccountApi;
import app.audio.FileUtils;
import app.audio.StringUtils2;
import app.settings.AppEnvironment;
import http.HttpClient2;
import app.util.ToastUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	EditText phoneEdit = null;

	private EditText passwordEdit;

	/**
	 * Filled only when the register checks pass; goToSettings sends it on to the settings screen.
	 */
	private RegisterRequestEntity request;

	private View rootView;

	private TextView protocolCheckbox;

	/**
	 * Starts false; registration is refused until the checkbox toggles it to true.
	 */
	private Boolean agreed = false;

	EditText checkCodeEdit;

	TextView sendCodeButton;

	Handler handler = new ActivityMessageHandler(this, 24);

	Timer countdownTimer;

	TimerTask countdownTask;

	int countdown;

	/**
	 * The number the last check code was requested for.
	 */
	String pendingPhone;

	View clearPhoneButton;

	private TitleBarView titleBar;

	private TextView passwordToggle;

	/**
	 * Starts false, matching the masked state, and flips on each toggle click.
	 */
	private boolean passwordVisible;

	private TextWatcher textWatcher = new MultiTextWatcher(this, 12);

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the framework throws if a window feature is requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		MPREpubReader.getInstance().addActivity(this);
		setHttpTaskCancelOnDestory(false);
		rootView = findViewById(R.id.root);
		TextView btn = (TextView) findViewById(R.id.register_account_register_btn);
		btn.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.register_account_account_edittext);
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);//限制只能输入电话号码
		protocolCheckbox = (TextView) findViewById(R.id.service_checkbox);
		protocolCheckbox.setOnClickListener(this);
		findViewById(R.id.service_tarms_layout).setOnClickListener(this);
		findViewById(R.id.register_account_privacy).setOnClickListener(this);

		passwordEdit = (EditText) findViewById(R.id.password_edit);
		passwordEdit.setTypeface(Typeface.DEFAULT);
		checkCodeEdit = (EditText) findViewById(R.id.fd_check_edit);

		//密码显示按钮
		passwordToggle = (TextView) findViewById(R.id.password_flag);

		// The phone field gets the shared watcher built with this activity.
		phoneEdit.addTextChangedListener(textWatcher);
		clearPhoneButton = findViewById(R.id.input_acc_deletes);
		clearPhoneButton.setOnClickListener(this);
		passwordToggle.setOnClickListener(this);

		sendCodeButton = (TextView) findViewById(R.id.fd_delaytime_txt);
		sendCodeButton.setOnClickListener(this);

		titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBar.setup(0, 8, 8, getString(R.string.registers));
		// The back button's listener is a separate dispatcher built with this activity.
		titleBar.getBackButton().setOnClickListener(new MultiActionClickListener(this, 23));

		// 限制密码输入长度
		passwordEdit.setFilters(StringUtils2.getLengthFilters(16));

		// agreed is still false here, so the unchecked icon is always shown at start.
		if (!agreed) {
			protocolCheckbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.protocol_nomal, 0, 0, 0);
		}
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.fd_delaytime_txt: {//发送验证码
				String phoneNum = phoneEdit.getText().toString();
				// An empty number gives the "cannot be empty" toast, and a malformed one gives the
				// "input phone number" toast; only a valid number sends the request.
				if (!TextUtils.isEmpty(phoneNum)) {
					if (StringUtils2.isPhoneNumber(phoneNum)) {
						JSONObject getCodeJson = new JSONObject();

						try {
							getCodeJson.put("p_version", "1");
							getCodeJson.put("phone_number", phoneNum);
							// The country code is fixed at "86" here and in the register request.
							getCodeJson.put("country_code", "86");
							getCodeJson.put("captcha_type",
									"REGISTER");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						AccountApi.sendCheckCode(getCodeJson, new ActivityCallback(this, 20));
						// Blocks repeated sends; this method never makes the button clickable
						// again.
						sendCodeButton.setClickable(false);
						pendingPhone = phoneNum;
					} else {
						ToastUtils.show(R.string.input_phone_number, Toast.LENGTH_SHORT);
					}
				} else {
					showToast(getString(R.string.phonenum_unnull));
				}
				break;
			}
			case R.id.password_flag: {
				if (passwordVisible) {
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_show, 0, 0, 0);
					passwordVisible = false;
				} else {
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					passwordToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_hide, 0, 0, 0);
					passwordVisible = true;
				}

				// Moves the cursor back to the end after the transformation is swapped, so the
				// user keeps typing at the end.
				String pwdStr = passwordEdit.getText().toString();
						if (pwdStr != null && !pwdStr.isEmpty()) {
							passwordEdit.setSelection(pwdStr.length());
						}
				break;
			}
			case R.id.input_acc_deletes: {//手机号码的清空
				phoneEdit.setText("");
				break;
			}

			case R.id.register_account_register_btn: {//注册
				String phoneNum = phoneEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				String checkcode = checkCodeEdit.getText().toString();
				boolean legaled = false;

				// The checks run in order and the first failure shows its toast: empty phone or
				// code, empty password, phone format, code format, length 6 to 16, password rules,
				// agreement. For example, "abc" as the password with everything else valid fails
				// the length check, and nothing is sent.
				if (phoneNum.length() == 0 || checkcode.length() == 0 ) {
					ToastUtils.show(R.string.phone_checkcode_not_null, Toast.LENGTH_SHORT);
				} else if (password.length() == 0){
					ToastUtils.show(R.string.login_passwords, Toast.LENGTH_SHORT);
				}
				else if (!StringUtils2.isPhoneNumber(phoneNum)) {
					ToastUtils.show(R.string.input_phone_number,0);
				}
				else if (!StringUtils2.isCheckCode(checkcode)){
					ToastUtils.show(R.string.checkcode_illegal,0);
				}
				else if (password.length() < 6 || password.length() > 16) { //密码为6到16的字符组成
					showToast(getString(R.string.password_length_check));
				} else if (!AccountApi.isPasswordLegal(password)) {
					showToast(getString(R.string.password_is_notlegal));
				} else if (!agreed) {
					showToast(getString(R.string.service_check_tip));
				} else {
					legaled = true;
				}


				if (legaled) {
					// Keeps the phone number and password for the settings step; the check code is
					// not stored.
					request = new RegisterRequestEntity();
					request.phoneNumber = phoneNum;
					request.passWord = password;
					request.countryKey = "86";
					JSONObject jsonRegis = new JSONObject();

					try {
						jsonRegis.put("p_version", "1");
						jsonRegis.put("phone_number", phoneNum);
						jsonRegis.put("password", password);
						jsonRegis.put("check_code", checkcode);
						jsonRegis.put("country_code", "86");
						// Identifies the device by brand and model plus the serial from FileUtils.
						jsonRegis.put("terminal_type", Build.BRAND + "-" + Build.DEVICE);
						jsonRegis.put("terminal_serial", FileUtils.getDeviceSerial());
						jsonRegis.put("register_paltform", "FM");
					} catch (JSONException e) {
						e.printStackTrace();
					}



					// 发起注册请求
					LoginCallback cb = new LoginCallback(this, password, phoneNum, 2);
					// The URL is built by CommonUtils.appendEncoded from the https scheme, the
					// configured server host and a key string.
					String registerQuest = CommonUtils.appendEncoded(new StringBuilder("https://"), AppEnvironment.serverHost, "url.killer.register_checkcode");
					HttpClient2.post(true, true, registerQuest, jsonRegis.toString(), cb);
				}
				break;
			}
			case R.id.service_checkbox: {//用户协议
				// Flips agreement and its icon; the register check reads the flag.
				if (agreed) {
					agreed = false;
					protocolCheckbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.protocol_nomal, 0, 0, 0);
				} else {
					agreed = true;
					protocolCheckbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.protocol_down, 0, 0, 0);
				}
				break;
			}
			case R.id.service_tarms_layout: {
				Intent intent = new Intent(this, TermOfServiceActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.register_account_privacy: {
				Intent intent = new Intent(this, PrivacyWebActivity.class);
				intent.putExtra("url", "http://www.reader-publisher.example/privacy_policy.html");
				startActivity(intent);
				break;
			}

		}
	}


   //跳转到注册设置页
   static void goToSettings(RegisterActivity me) {
      // Passes the request under "regisEnty", the key the settings screen reads without a null
      // check. Finishing this screen keeps Back from returning to it.
      Intent intent = new Intent(me, RegesiterSettingActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("regisEnty", me.request);
      intent.putExtras(bundle);
      me.startActivity(intent);
      me.finish();
   }

	@Override
	public final void onDestroy() {
		super.onDestroy();
		MPREpubReader.getInstance().removeActivity(this);

	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view handles land here and hide the keyboard; the return value,
		// whether it was hidden, marks the event as consumed.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);

	}

}
