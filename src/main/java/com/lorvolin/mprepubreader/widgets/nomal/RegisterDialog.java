/*
 * A full-screen dialog binds a phone number with a password and a check code. The verify-code tap
 * validates the input and asks AccountApi for a check code with verifyCodeHandler. The send tap
 * validates, requires a non-empty code and calls AccountApi.checkAccount with sendCodeHandler.
 * submitRegistration builds the JSON request from the given values plus the last captured check
 * code and hands it to ShopApi.buildPhone with ResultCallback mode 3. The context must be an
 * Activity, because onCreate uses its layout inflater.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import app.account.AccountApi;
import app.audio.StringUtils2;
import app.pay.ShopApi;
import app.settings.AppPrefs;
import app.util.ToastUtils;

public final class RegisterDialog extends Dialog implements View.OnClickListener {
    int countdown;
    Context context;
    Timer countdownTimer = null;
    TimerTask countdownTask = null;
    /**
     * Overwritten by every validateInput call, even when validation then fails.
     */
    String phoneNumber;
    private EditText accountEdit = null;
    private EditText codeEdit = null;
    EditText passwordEdit = null;
    /**
     * Captured on the send tap and later read by submitRegistration; it stays null until send is
     * tapped.
     */
    private String checkCode;
    TextView verifyCodeView = null;
    private Handler sendCodeHandler = new CheckCodeHandler(this, 0);
    private Handler verifyCodeHandler = new CheckCodeHandler(this, 1);
    Handler messageHandler = new CheckCodeHandler(this, 2);
    private ShopApi accountApi;
    private View dialogView;
    AppPrefs userSession;

    public RegisterDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.dialogView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.show_build_phone, null);
        setContentView(this.dialogView);
        this.accountEdit = (EditText) this.dialogView.findViewById(R.id.register_account_account_edittext);
        // A phone keypad is shown for the account number.
        this.accountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        this.codeEdit = (EditText) this.dialogView.findViewById(R.id.register_account_account_yanzheng);
        this.passwordEdit = (EditText) this.dialogView.findViewById(R.id.input_password_eidit);
        this.verifyCodeView = (TextView) this.dialogView.findViewById(R.id.verifiy_code);
        this.verifyCodeView.setOnClickListener(this);
        // Both buttons are found on the dialog itself, which works only after setContentView
        // above.
        findViewById(R.id.sends).setOnClickListener(this);
        findViewById(R.id.cancels).setOnClickListener(this);
        this.accountApi = ShopApi.getInstance();
        MPREpubReader.getInstance().getApplicationContext();
        this.userSession = AppPrefs.getInstance();
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.verifiy_code) {
            if (validateInput()) {
                String account = this.accountEdit.getText().toString().trim();
                // The account is re-read and trimmed here, while validateInput checked the
                // untrimmed text.
                AccountApi.requestCheckCode(account, this.verifyCodeHandler);
            }
        } else if (id == R.id.sends) {
            if (validateInput()) {
                this.checkCode = this.codeEdit.getText().toString();
                if (TextUtils.isEmpty(this.checkCode)) {
                    ToastUtils.show(R.string.checkcode_not_match, Toast.LENGTH_SHORT);
                } else {
                    // Uses the phoneNumber field just refreshed by validateInput, untrimmed.
                    AccountApi.checkAccount(this.phoneNumber, this.sendCodeHandler);
                }
            }
        } else if (id == R.id.cancels) {
            dismiss();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows one toast. The order
     * is: phone empty, phone format, password empty, password length 6 to 16 inclusive, then
     * password legality. For example, a five-character or seventeen-character password gets the
     * length toast.
     */
    private boolean validateInput() {
        if (this.accountEdit == null || this.passwordEdit == null) {
            return false;
        }
        this.phoneNumber = this.accountEdit.getText().toString();
        String password = this.passwordEdit.getText().toString();
        if (TextUtils.isEmpty(this.phoneNumber)) {
            ToastUtils.show(R.string.please_input_phone_number, Toast.LENGTH_SHORT);
            return false;
        } else if (!StringUtils2.isPhoneNumber(this.phoneNumber)) {
            ToastUtils.show(R.string.illegal_account_num, Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show(R.string.enter_password_hit, Toast.LENGTH_SHORT);
            return false;
        } else {
            if (password.length() >= 6 && password.length() <= 16) {
                if (!AccountApi.isPasswordLegal(password)) {
                    ToastUtils.show(R.string.password_is_notlegal, Toast.LENGTH_SHORT);
                    return false;
                }
                return true;
            }
            ToastUtils.show(R.string.password_length_check, Toast.LENGTH_SHORT);
            return false;
        }
    }

    /**
     * Must be called after onCreate; before it codeEdit is null and this throws.
     */
    public final void setCodeText(String code) {
        this.codeEdit.setText(code);
    }

    /**
     * If a put throws, it is only printed and the request is still sent with the fields already
     * added. A null checkCode leaves the check_code key out, since JSONObject.put with a null
     * value removes the key.
     */
    static void submitRegistration(RegisterDialog registerDialog, String accountNumber, String password) {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("p_version", "1");
            AppPrefs.getInstance().getClass();
            requestParams.put("user_id", AppPrefs.getUserId());
            requestParams.put("phone_number", accountNumber);
            requestParams.put("password", password);
            requestParams.put("check_code", registerDialog.checkCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ShopApi shopApi = registerDialog.accountApi;
        ResultCallback resultCallback = new ResultCallback(registerDialog, 3);
        shopApi.getClass();
        ShopApi.buildPhone(requestParams, resultCallback);
    }
}
