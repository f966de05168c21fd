/*
 * Manages the links between the current account and third-party logins (WeChat, QQ, Weibo and a
 * "spmedu" login) and shows a masked phone number. onCreate builds the views and then loads the
 * current bindings from the server. It also prepares the three SDK objects and registers a
 * receiver for the "com.login.weixinauth" broadcast. Each bind button either opens an unbind
 * dialog or starts that platform's login, depending on a bound flag. QQ login results reach
 * onQqLoginResult, which posts the openid and token through bindThirdUser. updateBindState
 * switches a platform's row between its bound and unbound look and keeps the flags that onClick
 * checks.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;
import com.lorvolin.mprepubreader.wxapi.LoginButton;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import app.audio.FileUtils;
import app.audio.StringUtils2;
import app.download.DownloadManager;
import http.HttpClient2;
import org.json.JSONObject;
import app.pay.packet.StatusBarUtils;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.util.ToastUtils;
import viewutil.DisplayUtils;
import weibo.WeiboAuthInfo;

public class BindManageActivity extends Activity implements View.OnClickListener {
    private TitleBarView titleBar;
    private TextView phoneNumberText;
    private TextView replaceText;
    private TextView weixinLoginText;
    private TextView qqLoginText;
    private TextView weiboLoginText;
    private TextView nanfangLoginText;
    private TextView weixinBindText;
    private TextView qqBindText;
    private TextView weiboBindText;
    private TextView nanfangBindText;
    /**
     * Only updateBindState sets these. onClick reads them to choose between unbinding and starting
     * a bind. Weibo has no flag: its state is shown by which of its two views is visible.
     */
    private boolean weixinBound, qqBound, nanfangBound;
    public static final int TYPE_NONE = 0;
    private LinearLayout nanfangLoginLayout;
    private LoginButton weiboLoginButton;
    private AppPrefs userInfo;
    private WeiboAuthInfo weiboAuth;
    private BindManageAuthListener weiboAuthListener;
    public IWXAPI wxApi;
    private Tencent tencent;
    public QQAuth qqAuth;
    /**
     * It listens for the action added in onCreate and is unregistered in onDestroy, so it receives
     * broadcasts only while this activity exists.
     */
    private BroadcastReceiver loginReceiver = new ActivityBroadcastReceiver(this, 1);
    
    /**
     * Both tencent.login in onClick and Tencent.handleResultData in onActivityResult use this one
     * listener, so both QQ login paths finish in the same place.
     */
    IUiListener qqListener = new QqLoginListener(this);

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_manage_layout);
        StatusBarUtils.setStatusBar(this);
        userInfo = AppPrefs.getInstance();
        // initViews must run first, because initListeners, setAuthInfo and the later callbacks use
        // the view fields it assigns.
        initViews();
        initListeners();
        loadThirdUsers();
        if (weiboAuthListener == null) {
            weiboAuthListener = new BindManageAuthListener(this);
        }
        if (weiboAuth == null) {
            weiboAuth = new WeiboAuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        }
        // The Weibo button runs its own authorization with these settings. Its result comes back
        // through onActivityResult and the listener passed here.
        weiboLoginButton.setAuthInfo(weiboAuth, weiboAuthListener);

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        }

        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }

        if (qqAuth == null) {
            qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.login.weixinauth");
        FileUtils.registerReceiver(this, loginReceiver, intentFilter);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginReceiver);
    }

    private void initViews() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.bind_manage));
        titleBar.getBackButton().setOnClickListener(new MultiActionClickListener(this, 5));

        phoneNumberText = (TextView) findViewById(R.id.phone_number);
        replaceText = (TextView) findViewById(R.id.replace);
        weixinLoginText = (TextView) findViewById(R.id.weixin_login);
        qqLoginText = (TextView) findViewById(R.id.qq_login);
        weiboLoginText = (TextView) findViewById(R.id.weibo_login);
        nanfangLoginText = (TextView) findViewById(R.id.nanfang_login);
        weixinBindText = (TextView) findViewById(R.id.bind1);
        qqBindText = (TextView) findViewById(R.id.bind2);
        weiboBindText = (TextView) findViewById(R.id.bind3);
        nanfangBindText = (TextView) findViewById(R.id.bind4);
        weiboLoginButton = (LoginButton) findViewById(R.id.weibo);
        nanfangLoginLayout = (LinearLayout) findViewById(R.id.nanfang_login_layout);
    }

    private void initListeners() {
        replaceText.setOnClickListener(this);
        weixinBindText.setOnClickListener(this);
        qqBindText.setOnClickListener(this);
        weiboBindText.setOnClickListener(this);
        nanfangBindText.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.replace:
                Intent intent = new Intent(this, BindingPhoneOtherActivity.class);
                intent.putExtra("replace", true);
                startActivity(intent);
                break;
            case R.id.bind1:
                if (weixinBound) {
                    showUnbindDialog("weixin");
                } else {
                    // The checks run in order: app installed, then registerApp, then network. A
                    // failed install or network check shows a toast and returns without sending
                    // anything.
                    if (!wxApi.isWXAppInstalled()) {
                        ToastUtils.show(R.string.wx_no_install, Toast.LENGTH_SHORT);
                        return;
                    }
                    boolean boo = wxApi.registerApp("YOUR_WECHAT_APP_ID");
                    if (!DisplayUtils.isNetworkAvailable(this)) {
                        ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                        return;
                    }
                    // If registerApp returned false, nothing is sent and no message is shown.
                    if (boo) {
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "weixina_logs";
                        if (wxApi.sendReq(req)) {
                            // The toast appears only when sendReq reports that the request was
                            // handed off; the authorization result arrives outside this method.
                            ToastUtils.show(R.string.wx_login, Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;
            case R.id.bind2:
                if (qqBound) {
                    showUnbindDialog("qq");
                } else {
                    // Without a valid session the QQ login screen starts. With one, the session is
                    // logged out and fetchQqUserInfo is then called, which returns early unless
                    // the session is still valid.
                    if (!tencent.isSessionValid()) {
                        tencent.login(this, "all", qqListener);
                    } else {
                        tencent.logout(this);
                        fetchQqUserInfo();
                    }
                }
                break;
            case R.id.bind3:
                // Weibo is not checked against a flag here. updateBindState shows this view only
                // while Weibo is bound; an unbound user binds through weiboLoginButton instead.
                showUnbindDialog("weibo");
                break;
            case R.id.bind4:
                // When spmedu is not bound the tap does nothing, and updateBindState hides this
                // row in that state.
                if (nanfangBound) {
                    showUnbindDialog("spmedu");
                }
                break;
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        String phoneNum = userInfo.getUserName();
        // substring(7, 11) needs at least 11 characters, so this masking relies on isPhoneNumber
        // only accepting such strings: for example "13812345678" is shown as "138****5678".
        if (StringUtils2.isPhoneNumber(phoneNum)) {
            phoneNumberText.setText(phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, 11));
        } else {
            phoneNumberText.setText(getString(R.string.not_bind_phone_number));
        }
    }

    /**
     * The bindings list is requested with only the user id; BindManageCallback in mode 0 handles
     * the reply.
     */
    final void loadThirdUsers() {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("user_id", AppPrefs.getInstance().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpClient2.post(new BindManageCallback(this, 0), CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.bindmanage.get_third_users"), paramObject.toString(), true);
    }
    /**
     * Posts a new binding for one platform. type is the platform key used in updateBindState, for
     * example "qq", and BindManageCallback in mode 1 handles the reply.
     */
    final void bindThirdUser(String type, String openId, String accessToken) {
        Log.e("ttt", "type" + type);
        Log.e("ttt", "openId" + openId);
        // the token itself is never written to the log
        Log.e("ttt", "accessToken" + (TextUtils.isEmpty(accessToken) ? "" : "******"));
        JSONObject param = new JSONObject();
        try {
            param.put("user_id", AppPrefs.getInstance().getUserId());
            param.put("third_type", type);
            // The terminal is identified by brand and device joined with a dash: BRAND "acme" and
            // DEVICE "x1" give "acme-x1".
            param.put("terminal_type", Build.BRAND + "-" + Build.DEVICE);
            param.put("terminal_serial", FileUtils.getDeviceSerial());
            param.put("openid", openId);
            param.put("access_token", accessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpClient2.post(new BindManageCallback(this, 1), CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.bindmanage.bind_third_user"), param.toString(), true);
    }

    /**
     * Because the method is static, the activity is passed in explicitly. A type that matches no
     * case changes nothing, and name appears only in the bound text, after a colon.
     */
    static void updateBindState(BindManageActivity activity, String type, String name, boolean bound) {
        switch (type) {
            case "spmedu":
                if (bound) {
                    activity.nanfangLoginText.setText(activity.getString(R.string.nanfangyun_login) + ":" + name);
                    activity.nanfangBindText.setText(activity.getString(R.string.bound_txt));
                    activity.nanfangBindText.setBackgroundResource(R.drawable.gray_gray_2);
                    activity.nanfangLoginLayout.setVisibility(View.VISIBLE);
                    activity.nanfangBound = true;
                }
                else {
                    // Unlike weixin and qq, the unbound spmedu case only hides the row: the label
                    // text, the button look and nanfangBound are left as they were.
                    activity.nanfangLoginLayout.setVisibility(View.GONE);
                }
                break;
            case "weixin":
                if (bound) {
                    activity.weixinLoginText.setText(activity.getString(R.string.weixin_login) + ":" + name);
                    activity.weixinBindText.setText(activity.getString(R.string.bound_txt));
                    activity.weixinBindText.setBackgroundResource(R.drawable.gray_gray_2);
                    activity.weixinBound = true;
                }
                else {
                    activity.weixinLoginText.setText(activity.getString(R.string.weixin_login));
                    activity.weixinBindText.setText(activity.getString(R.string.bind_txt));
                    activity.weixinBindText.setBackgroundResource(R.drawable.blue_blue_2);
                    activity.weixinBound = false;
                }
                break;
            case "qq":
                if (bound) {
                    activity.qqLoginText.setText(activity.getString(R.string.qq_login) + ":" + name);
                    activity.qqBindText.setText(activity.getString(R.string.bound_txt));
                    activity.qqBindText.setBackgroundResource(R.drawable.gray_gray_2);
                    activity.qqBound = true;
                }
                else {
                    activity.qqLoginText.setText(activity.getString(R.string.qq_login));
                    activity.qqBindText.setText(activity.getString(R.string.bind_txt));
                    activity.qqBindText.setBackgroundResource(R.drawable.blue_blue_2);
                    activity.qqBound = false;
                }
                break;
            case "weibo":
                if (bound) {
                    activity.weiboLoginText.setText(activity.getString(R.string.weibo_login) + ":" + name);
                    activity.weiboBindText.setVisibility(View.VISIBLE);
                    activity.weiboLoginButton.setVisibility(View.GONE);
                } else {
                    activity.weiboLoginText.setText(activity.getString(R.string.weibo_login));
                    activity.weiboBindText.setVisibility(View.GONE);
                    activity.weiboLoginButton.setVisibility(View.VISIBLE);
                }
                break;

        }
    }

    /**
     * data is the platform key ("weixin", "qq", "weibo" or "spmedu"), which is passed to the
     * confirm listener together with the dialog.
     */
    private void showUnbindDialog(String data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.custom_dialog_layout, null);
        TextView contentText = (TextView) dialogView.findViewById(R.id.content);
        contentText.setText(this.getString(R.string.ask_unbind));
        TextView confirm = (TextView) dialogView.findViewById(R.id.confirm);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        confirm.setText(this.getString(R.string.confirm_unbind));
        cancel.setText(this.getString(R.string.cancel));
        AlertDialog dialog = builder.create();
        // All downloads are paused as soon as the dialog is built, before the user confirms or
        // cancels.
        DownloadManager.getInstance().pauseAllTasks();
        confirm.setOnClickListener(new DialogClickListener(this, dialog, data, 0));
        cancel.setOnClickListener(new DispatchClickListener(1, this, dialog));
        dialog.show();
        // The custom layout is set after show(), because AlertDialog sets up its own content when
        // it is first shown and would replace a layout set before that.
        dialog.setContentView(dialogView);
        // Back and outside taps cannot close the dialog, so it ends only through the confirm or
        // cancel listeners.
        dialog.setCancelable(false);
    }

    /**
     * Returns without doing anything if there is no Tencent instance or no valid session.
     * Otherwise the profile request's result goes to an EmptyQqListener.
     */
    final void fetchQqUserInfo() {
        if (tencent == null || !tencent.isSessionValid()) {
            return;
        }
        EmptyQqListener emptyQqListener = new EmptyQqListener();
        UserInfo userInfo = new UserInfo(this, tencent.getQQToken());
        userInfo.getUserInfo(emptyQqListener);
    }

    /**
     * The token, expiry and openid must all be present and non-empty. getString throws for a
     * missing key, and that exception is swallowed, so incomplete data quietly ends the method
     * without binding.
     */
    public final void onQqLoginResult(JSONObject json) {
        try {
            String access_token = json.getString("access_token");
            String expires_in = json.getString("expires_in");
            String openid = json.getString("openid");
            if (TextUtils.isEmpty(access_token) || (TextUtils.isEmpty(expires_in)) || (TextUtils.isEmpty(openid))) {
                return;
            }
            tencent.setAccessToken(access_token, expires_in);
            tencent.setOpenId(openid);
            if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(access_token)) {
                bindThirdUser("qq", openid, access_token);
            }
        } catch (Exception ignored) {}
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10100 is passed to the Tencent SDK only when the result code is 10101. Code
        // 10102 is ignored, and every other code goes to the Weibo login button.
        if (requestCode == 10100) {
            if (resultCode == 10101) {
                Tencent.handleResultData(data, this.qqListener);
            }
        } else if (requestCode != 10102) {
            this.weiboLoginButton.onAuthResult(requestCode, resultCode, data);
        }
    }
}
