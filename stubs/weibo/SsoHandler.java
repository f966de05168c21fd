// Stand-in for the Weibo SDK (renamed to the top-level package weibo; not on Maven Central): the sign-in handler.
package weibo;

import android.app.Activity;
import android.content.Intent;

public class SsoHandler {
    public SsoHandler(Activity activity, WeiboAuthInfo authInfo) {
    }

    // Without the SDK no sign-in can happen, so every attempt answers "not signed in".
    public void authorize(WeiboAuthListener listener) {
        if (listener != null) listener.onCancel();
    }

    // No SDK activity was started, so there is no result to read.
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
