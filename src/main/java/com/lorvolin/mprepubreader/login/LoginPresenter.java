/*
 * Runs each way of logging in for the login screen: account and password, phone number with check
 * code, and QQ, Weibo and WeChat authorization. The constructor builds the SDK clients. Account
 * login goes to AccountApi with a main-looper handler. Quick login posts JSON to the server with
 * QuickLoginCallback. QQ and Weibo tokens go through AccountApi.loginThirdParty with a
 * LoginResponseHandler typed 0 or 1. QQ and Weibo authorization results come back through
 * QqLoginListener and WeiboLoginListener, which call into this presenter. Successful quick login
 * and bound third-party login both end in onLoginSuccess, which expects the view to be a
 * LoginActivity.
 */
package com.lorvolin.mprepubreader.login;

import app.audio.FileUtils;
import app.audio.StringUtils2;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import ui.LoginView;
import app.account.AccountApi;
import analytics.Analytics;
import weibo.WeiboAuth;
import viewutil.DisplayUtils;
import app.util.ToastUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.application.ApplicationListener;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.LoginInfoEntity;
import com.lorvolin.mprepubreader.wxapi.LoginButton;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.regex.Pattern;

import http.HttpClient2;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoginPresenter implements ApplicationListener {
    /**
     * Bound to the main looper, so the messages it receives from AccountApi.login are handled on
     * the UI thread.
     */
    private Handler handler = new LoginHandler(this, Looper.getMainLooper());
    /**
     * Cast to Activity by toggleQqLogin and used by LoginResponseHandler to start the binding
     * screen, so it must be an Activity for those paths.
     */
    Context context;
    public QQAuth qqAuth;
    private Tencent tencent;
    /**
     * LoginResponseHandler writes the thirdloginType preference through this before it opens the
     * binding screen.
     */
    AppPrefs settings;
    private WeiboLoginListener weiboListener;
    private WeiboAuth weiboAuth;
    public IWXAPI wxApi;
    /**
     * Passed to Tencent.login in toggleQqLogin; its onComplete feeds the authorization values back
     * into saveQqToken.
     */
    IUiListener qqListener = new QqLoginListener(this);
    /**
     * onLoginSuccess casts this to LoginActivity; a null view skips all navigation there.
     */
    LoginView view;

    public LoginPresenter(LoginView loginView, Context context) {
        this.context = context;
        this.view = loginView;
        this.settings = AppPrefs.getSingleton();
        // None of these fields has an initializer, so each check passes and every SDK client is
        // created exactly once per presenter.
        if (this.weiboListener == null) {
            this.weiboListener = new WeiboLoginListener(this);
        }
        if (this.weiboAuth == null) {
            this.weiboAuth = new WeiboAuth(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        }
        if (this.wxApi == null) {
            this.wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        }
        if (this.tencent == null) {
            this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        }
        if (this.qqAuth == null) {
            this.qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", context);
        }
    }

    // QQ 会话有效时请求用户信息
    final void refreshQqUserInfo() {
        Tencent tencent = this.tencent;
        // Skipped when there is no client or no valid QQ session, so calling this after a failed
        // authorization does nothing.
        if (tencent != null && tencent.isSessionValid()) {
            // EmptyQqListener ignores the reply, so the user info is requested but never read
            // here.
            EmptyQqListener listener = new EmptyQqListener();
            new UserInfo(context, this.tencent.getQQToken()).getUserInfo(listener);
        }
    }

    // 账号（手机号或邮箱）+ 密码登录
    public final void loginWithAccount(String userName, String password) {
        String emailRegex = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        // Checks run in order, and the first failure shows its toast and stops. The order is:
        // empty fields, then an account that is neither a phone number nor an email, then a
        // password outside 6 to 16 characters, then AccountApi.isPasswordLegal. For example, an
        // email account with a 5-character password gets password_length_check and no request is
        // sent.
        if (userName.length() != 0 && password.length() != 0) {
            if (StringUtils2.isPhoneNumber(userName) || Pattern.compile(emailRegex).matcher(userName).matches()) {
                if (password.length() < 6 || password.length() > 16) {
                    ToastUtils.show(R.string.password_length_check, Toast.LENGTH_SHORT);
                    return;
                } else if (!AccountApi.isPasswordLegal(password)) {
                    ToastUtils.show(R.string.password_is_notlegal, Toast.LENGTH_SHORT);
                    return;
                } else {
                    // Sends the login asynchronously; the outcome arrives through handler, not as
                    // a return value.
                    AccountApi.login(userName, password, this.handler);
                    return;
                }
            }
            ToastUtils.show(R.string.illegal_account_num, Toast.LENGTH_SHORT);
            return;
        }
        ToastUtils.show(R.string.account_password_not_null, Toast.LENGTH_SHORT);
    }

    public final void loginWithPhone(String phone, String checkCode) {
        // Both fields must be non-empty, and the phone must pass isPhoneNumber and the code
        // isCheckCode, before any request is built.
        if (phone.length() != 0 && checkCode.length() != 0) {
            if (!StringUtils2.isPhoneNumber(phone)) {
                ToastUtils.show(R.string.input_phone_number, Toast.LENGTH_SHORT);
                return;
            } else if (!StringUtils2.isCheckCode(checkCode)) {
                ToastUtils.show(R.string.checkcode_illegal, Toast.LENGTH_SHORT);
                return;
            } else {
                JSONObject object = new JSONObject();
                // A JSONException here is only printed, so the request is still sent with whatever
                // fields were added.
                try {
                    object.put("phone_number", phone);
                    object.put("check_code", checkCode);
                    object.put("terminal_type", Build.BRAND + "-" + Build.DEVICE);
                    object.put("terminal_serial", FileUtils.getDeviceSerial());
                    object.put("p_version", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // QuickLoginCallback keeps the phone number to use as the user name once the
                // server accepts the code.
                HttpClient2.post(new QuickLoginCallback(this, phone),
                        CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.quick.login"),
                        object.toString(), true);
                return;
            }
        } else {
            ToastUtils.show(R.string.phone_checkcode_not_null, Toast.LENGTH_SHORT);
            return;
        }
    }

    // QQ 授权结果保存 + OpenID 登录
    public final void saveQqToken(JSONObject values) {
        // getString throws when any of the three keys is missing; the empty catch swallows that,
        // so no token is set and no server login starts.
        try {
            String accessToken = values.getString("access_token");
            String expires = values.getString("expires_in");
            String openId = values.getString("openid");
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                // Stores the token on the Tencent client before the server login, so
                // refreshQqUserInfo, called next by QqLoginListener, can use it.
                this.tencent.setAccessToken(accessToken, expires);
                this.tencent.setOpenId(openId);
                if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
                    loginWithQq(openId, accessToken);
                }
            }
        } catch (Exception e) {
        }
    }

    // QQ 登录 / 登出切换
    public final void toggleQqLogin() {
        // With no valid session this opens QQ authorization, whose result reaches qqListener;
        // otherwise it logs the QQ session out and then calls refreshQqUserInfo.
        if (!this.tencent.isSessionValid()) {
            this.tencent.login((Activity) this.context, "all", this.qqListener);
        } else {
            this.tencent.logout((Activity) this.context);
            refreshQqUserInfo();
        }
    }

    public final void setupLoginButton(LoginButton loginButton) {
        // After Weibo authorization, WeiboLoginListener sends the token through loginWithWeibo.
        loginButton.setAuthInfo(this.weiboAuth, this.weiboListener);
    }

    public final void onLoginSuccess(LoginInfoEntity loginInfo) {
        // Login info is saved and the analytics user id is set even when view is null.
        AccountApi.saveLoginInfo(loginInfo);
        Analytics.setUserId(loginInfo.userId);
        if (this.view != null) {
            LoginActivity loginActivity = (LoginActivity) this.view;
            // MainActivity is started only when it is not already running, so no second one is
            // opened; the broadcast then goes out before this screen finishes.
            if (!MPREpubReader.getInstance().isActivityRunning(MainActivity.class.getName())) {
                loginActivity.startActivity(new Intent(loginActivity, MainActivity.class));
            }
            loginActivity.sendBroadcast(new Intent("action_refresh_logininfo"));
            loginActivity.finish();
        }
    }

    public final void loginWithWechat() {
        // A missing WeChat app stops first. Then the app id is registered, and only with a network
        // and a successful registration is the authorization request sent.
        if (!this.wxApi.isWXAppInstalled()) {
            ToastUtils.show(R.string.wx_no_install, Toast.LENGTH_SHORT);
            return;
        }
        // Registration happens even when the network check below fails.
        boolean register = this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (!DisplayUtils.isNetworkAvailable(this.context)) {
            ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
        } else if (register) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "weixina_logs";
            // The toast appears only when the SDK accepts the request; the authorization result is
            // not handled in this class.
            if (this.wxApi.sendReq(req)) {
                ToastUtils.show(R.string.wx_login, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Static and given the presenter because WeiboLoginListener calls it; type 1 sends the reply
     * down LoginResponseHandler's default branch.
     */
    static void loginWithWeibo(LoginPresenter presenter, String accessToken) {
        JSONObject object = new JSONObject();
        try {
            object.put("platform", "weibo");
            object.put("access_token", accessToken);
            object.put("terminal_type", Build.BRAND + "-" + Build.DEVICE);
            object.put("terminal_serial", FileUtils.getDeviceSerial());
            object.put("p_version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountApi.loginThirdParty(new LoginResponseHandler(presenter, 1), object);
    }

    /**
     * Unlike the Weibo payload, this also carries the openid; type 0 selects
     * LoginResponseHandler's case 0 branch, which records thirdLogin "1".
     */
    private void loginWithQq(String openid, String accessToken) {
        JSONObject object = new JSONObject();
        try {
            object.put("platform", "qq");
            object.put("openid", openid);
            object.put("access_token", accessToken);
            object.put("terminal_type", Build.BRAND + "-" + Build.DEVICE);
            object.put("terminal_serial", FileUtils.getDeviceSerial());
            object.put("p_version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountApi.loginThirdParty(new LoginResponseHandler(this, 0), object);
    }
}
