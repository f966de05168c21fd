// Stand-in for the QQ Connect SDK (com.tencent.tauth, not on Maven Central): sign-in with QQ is not
// available here, so login answers as a sign-in that was not completed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQAuth auth;

    private Tencent(String appId, Context context) {
        auth = QQAuth.createInstance(appId, context);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onCancel();
        return -1;
    }

    public void logout(Context context) {
        setAccessToken(null, "0");
        setOpenId(null);
    }

    public boolean isSessionValid() {
        return auth.getQQToken().isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        auth.getQQToken().setAccessToken(accessToken, expiresInSeconds);
    }

    public void setOpenId(String openId) {
        auth.getQQToken().setOpenId(openId);
    }

    public QQToken getQQToken() {
        return auth.getQQToken();
    }

    /** No QQ activity was started, so there is no result to hand on. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }
}
