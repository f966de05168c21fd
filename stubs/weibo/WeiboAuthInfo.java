// Stand-in for the Weibo SDK (renamed to the top-level package weibo; not on Maven Central): the app key, redirect URL and scope of a sign-in.
package weibo;

import android.content.Context;

public class WeiboAuthInfo {
    public final String appKey, redirectUrl, scope;

    public WeiboAuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
