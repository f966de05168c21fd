// Stand-in for the Weibo SDK (renamed to the top-level package weibo; not on Maven Central): a sign-in with Weibo.
package weibo;

import android.content.Context;

public class WeiboAuth extends WeiboAuthInfo {
    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        super(context, appKey, redirectUrl, scope);
    }
}
