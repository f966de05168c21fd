// Stand-in for the QQ Connect SDK (com.tencent.connect, not on Maven Central): the QQ app is not
// here, so the user-info call ends as not completed.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onCancel();
    }
}
