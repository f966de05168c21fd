/*
 * Handles the account session. Each request method builds a JSON body, usually with p_version "1",
 * and posts it through HttpClient2. The URL is built from a server host or server URL plus an
 * encoded key. Results come back through a ResultCallback or a callback that wraps the caller's
 * Handler. Login replies go to LoginCallback, and fetchXmppInfo's reply goes to XmppLoginCallback,
 * which stores the XMPP credentials and logs the bound service in. The save methods write session
 * data to AppPrefs, encoding some values with FileUtils.encode, and logout clears that state
 * again.
 */
package app.account;

import app.download.DownloadManager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.mdroid.cache.CachedList;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.LoginInfoEntity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;
import com.lorvolin.mprepubreader.service.BackUploadService;

import viewutil.DisplayUtils;

import java.util.regex.Pattern;

import http.HttpClient2;
import http.ResultCallback;

import download.ui.BookDownloadManager;

import app.audio.FileUtils;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;

import reader.popup.ReaderCache;

import xmpp.ipc.XmppService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract, so it cannot be instantiated directly; every member is static.
 */
public abstract class AccountApi {

    /**
     * Sends a phone-and-password login. terminal_type is Build.BRAND + "-" + Build.DEVICE, so
     * brand "acme" with device "alpha" gives "acme-alpha". The same params object is handed to
     * LoginCallback so it can copy the phone number and password back to the handler on success.
     */
    public static void login(
            String phoneNumber,
            String password, Handler handler) {
        JSONObject params = new JSONObject();
        try {
            params.put("phone_number", phoneNumber);
            params.put("password", password);
            params.put("terminal_type", Build.BRAND + "-" + Build.DEVICE);
            params.put("terminal_serial", FileUtils.getDeviceSerial());
            params.put("p_version", "1");
        } catch (JSONException e) {
            // A JSONException is only logged; the request is still posted with whatever fields
            // were put before it.
            e.printStackTrace();
        }
        // Both flags are true for login; sendCheckCode passes false as the second.
        HttpClient2.post(true, true,
                CommonUtils.appendEncoded(
                        new StringBuilder("https://"),
                        AppEnvironment.serverHost,
                        "url.killer.login")
                , params.toString(), new LoginCallback(params, handler));

    }

    /**
     * Third Party Login.
     *
     * @param resultCallback ResultCallback
     * @param params         params for post
     */
    public static void loginThirdParty(ResultCallback resultCallback, JSONObject params) {
        HttpClient2.post(resultCallback, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.third_login"), params.toString(), true);
    }

    /**
     * 游客登录
     */
    public static void visitorLogin(ResultCallback resultCallback, JSONObject obj) {
        // The caller-built body is posted as it is, through the same post overload and URL base as
        // loginThirdParty.
        HttpClient2.post(
                resultCallback,
                CommonUtils.appendEncoded(
                        new StringBuilder(),
                        AppEnvironment.serverUrl,
                        "url.killer.visitor.login")
                , obj.toString(), true);
    }

    /**
     * @param obj      {@link JSONObject}
     * @param callback {@link ResultCallback}
     */
    public static void sendCheckCode
    (JSONObject obj, ResultCallback callback) {
        // Nothing is added to obj here; it is posted exactly as the caller built it.
        HttpClient2.post(true, false,
                CommonUtils.appendEncoded(
                        new StringBuilder("https://"),
                        AppEnvironment.serverHost,
                        "url.killer.all.get.checkcode")
                , obj.toString(), callback);


    }


    //请求注册验证码
    public static void requestCheckCode(String phoneNumber, Handler handler) {
        // country_code is always "+86", whatever number is given.
        final JSONObject obj = new JSONObject();
        try {
            obj.put("p_version", "1");
            obj.put("phone_number", phoneNumber);
            obj.put("country_code", "+86");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply goes to PositionClickListener with index 0; checkAccount and updateUserInfo
        // use the same class with indexes 2 and 1.
        HttpClient2.post(true, true,
                CommonUtils.appendEncoded(
                        new StringBuilder("https://")
                        , AppEnvironment.serverHost,
                        "url.killer.register_getcode")
                , obj.toString(), new PositionClickListener(handler, 0));
    }


    /**
     * 获得xmpp登录信息
     */
    public static void fetchXmppInfo() {
        // Called from saveLoginInfo after a login. XmppLoginCallback receives the reply.
        String url = CommonUtils.appendEncoded(
                new StringBuilder(),
                AppEnvironment.serverUrl,
                "url.killer.getxmpp_info"
        );
        String body = "";

        final JSONObject obj = new JSONObject();

        try {
            obj.put("user_id", AppPrefs.getInstance().getUserId());
            obj.put("p_version", "1");
            body = obj.toString();
            // The post sits inside the try, so if building the body fails no request is sent and
            // body's empty default is never used.
            HttpClient2.post(new XmppLoginCallback(), url, body, true);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * The phone argument is sent under the user_id key, not phone_number.
     */
    public static void checkAccount(String phone, Handler mHandler) {

        final JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", phone);
            obj.put("p_version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post(true, true,
                CommonUtils.appendEncoded(
                        new StringBuilder("https://"),
                        AppEnvironment.serverHost,
                        "url.killer.isfirst_register")
                , obj.toString(), new PositionClickListener(mHandler, 2));
    }

    //判断字符串是否只由数字和字母组成
    public static boolean isPasswordLegal(String password) {
        boolean isPatternFalg;
        try {
            // This is a whole-string match of ASCII letters and digits. "abc123" passes, while
            // "abc_1" and "pässword" fail. The empty string passes because of the * quantifier. A
            // null password makes matcher throw, which is caught and returns false.
            isPatternFalg = Pattern.compile("[a-zA-Z0-9]*").matcher(password).matches();
        } catch (Exception ex) {
            return false;
        }
        return isPatternFalg;
    }

    /**
     * The cookie is stored unencoded through setCookie, while useid and unificationid are stored
     * encoded. Each key commits separately, so a failed encode of one value does not stop the
     * others.
     */
    public static void saveSession(String cookie, String useid, String unificationid) {
        MPREpubReader.getInstance().getApplicationContext();
        AppPrefs.getInstance().setCookie(cookie);
        try {
            AppPrefs.getEditor().putString("useid", FileUtils.encode(useid)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // unificationid must not be null; an empty value leaves any earlier stored value in place.
        if (!unificationid.isEmpty()) {
            try {
                AppPrefs.getEditor().putString("unificationid", FileUtils.encode(unificationid)).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveLoginInfo(LoginInfoEntity info) {
        MPREpubReader.getInstance().getApplicationContext();
        // Fields are committed one by one. If encoding the password fails, the user name and both
        // login types are still saved.
        AppPrefs.setLoggedIn(info.isLogin);
        String password = info.password;
        try {
            AppPrefs.getEditor().putString("password", FileUtils.encode(password)).commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
        AppPrefs.setUserName(info.userName);
        AppPrefs.setLoginType(info.loginType);

        AppPrefs.getEditor().putString("thirdloginType", info.thirdLogin).commit();

        if (info.isLogin) {
            // Reconnect to xmpp if is login before
            fetchXmppInfo();

        }

    }


    /**
     * SPMEDU  用户登录
     */
    public static void saveBindingSession(String cookie, String useid, String spmedu_user_id) {
        // Same cookie and useid handling as saveSession, but spmedu_user_id is always written,
        // even when empty, and unificationid is not touched.
        MPREpubReader.getInstance().getApplicationContext();
        AppPrefs.getInstance().setCookie(cookie);
        try {
            AppPrefs.getEditor().putString("useid", FileUtils.encode(useid)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppPrefs.getEditor().putString("spmedu_user_id", FileUtils.encode(spmedu_user_id)).commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Visitor data goes under separate vistor_* keys, so it does not overwrite the member cookie
     * or useid. Here the cookie itself is encoded, unlike in saveSession.
     */
    public static void saveVisitorSession(String cookie, String useid, String unificationid) {
        MPREpubReader.getInstance().getApplicationContext();
        AppPrefs.getInstance();
        try {
            AppPrefs.getEditor().putString("vistor_cookie", FileUtils.encode(cookie)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppPrefs.getEditor().putString("vistor_useid", FileUtils.encode(useid)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppPrefs.setVisitorLoggedIn(Boolean.valueOf(true));
        // As in saveSession, unificationid must be non-null, and an empty value keeps the stored
        // one.
        if (!unificationid.isEmpty()) {
            try {
                AppPrefs.getEditor().putString("vistor_unificationid", FileUtils.encode(unificationid)).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * log out，clear user info
     */
    public static void logout() {
        MPREpubReader.getInstance().getApplicationContext();
        AppPrefs.setLoggedIn(false);
        AppPrefs.setVisitorLoggedIn(false);
        AppPrefs.setLoginType("3");
        try {
            // The password is stored as the encoded form of an empty string, the same encoding
            // saveLoginInfo uses.
            AppPrefs.getEditor().putString("password", FileUtils.encode("")).commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
        AppPrefs.setCookie("");
        // Clearing jid and xmppPwd removes the credentials that XmppLoginCallback stored.
        AppPrefs.getEditor().putString("jid", "").commit();
        AppPrefs.getEditor().putString("xmppPwd", "").commit();

        MPREpubReader.getInstance().jumpToShelf = true;


        //  关闭通知栏消息
        NotificationManager notificationMgr = (NotificationManager) MPREpubReader.getInstance().getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // If getSystemService returns null, the notification is simply left in place.
        if (notificationMgr != null) {
            notificationMgr.cancel(1002);
        }

        // 清空好友列表
        CachedList friends = new CachedList("contactList");
        // The contact list is emptied and then saved, so the empty list replaces the persisted
        // one.
        friends.getList().clear();
        friends.save(MPREpubReader.getInstance().getModelCache());

        // 断开 xmpp 并停止上传 service
        MPREpubReader reader = MPREpubReader.getInstance();
        try {
            XmppService xmppService = reader.remoteService;
            if (xmppService != null) {
                // If the XMPP logout throws RemoteException, the upload service is not stopped.
                // The binder's connect() is its log out (the service's disconnect()); its
                // disconnect() would only drop the app's callback, which the next user needs.
                xmppService.connect();
            }
            reader.stopService(new Intent(reader, BackUploadService.class));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // 清空下载状态
        BookDownloadManager bookDownloadManager = BookDownloadManager.getInstance();
        // Running tasks are stopped before listeners, callbacks and pending ids are dropped.
        DownloadManager.getInstance().resetRunningFlags();
        DownloadManager.getInstance().clearListeners();
        if (bookDownloadManager.callbacks != null && bookDownloadManager.callbacks.size() > 0) {
            bookDownloadManager.callbacks.clear();
        }
        // pendingIds is cleared without a null check, unlike callbacks.
        bookDownloadManager.pendingIds.clear();
        // The reader cache is cleared last, after the download state.
        ReaderCache.getInstance().clear();

    }

    /**
     * Safe to call from any thread. The work is posted to the main looper, where LogoutRedirect
     * runs logout and then opens the login screen.
     */
    public static void clearLogin() {
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new LogoutRedirect());
    }

    public static void updateUserInfo(UserInfoEntity info, Handler handler) {
        String phoneNumber;
        String nickName ;
        String gender;
        String state;
        String livein;

        final JSONObject obj = new JSONObject();

        // user_id comes from the stored session value, not from info.
        phoneNumber = CommonUtils.getSessionValue();
        nickName = info.userInfoNickname;
        gender = info.userInfoSex;
        state = info.userInfoSign;
        livein = info.liveCity;

        try {
            obj.put("p_version", "1");
            obj.put("user_id", phoneNumber);
            // String.valueOf turns a null field into the text "null". For example, a null
            // userInfoSign is sent as states = "null" rather than being left out.
            obj.put("nickname", String.valueOf(nickName));
            obj.put("gender", String.valueOf(gender));
            obj.put("states", String.valueOf(state));
            obj.put("livein", String.valueOf(livein));
            // birthday and name are always sent as empty strings.
            obj.put("birthday","");
            obj.put("name","");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply goes to PositionClickListener with index 1.
        HttpClient2.post(true, true,
                CommonUtils.appendEncoded(
                        new StringBuilder("https://"),
                        AppEnvironment.serverHost,
                        "url.killer.register_set_personinfo")
                , obj.toString(), new PositionClickListener(handler, 1));
    }


}
