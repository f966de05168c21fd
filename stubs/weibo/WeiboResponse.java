// Stand-in for the Weibo SDK (renamed to the top-level package weibo; not on Maven Central): a sign-in answer.
package weibo;

import android.os.Bundle;

public class WeiboResponse {
    private final AccessToken token;

    private WeiboResponse(AccessToken token) {
        this.token = token;
    }

    public static WeiboResponse parse(Bundle values) {
        return new WeiboResponse(AccessToken.parse(values));
    }

    public boolean isValid() { return token.isValid(); }
    public String getToken() { return token.getToken(); }
}
