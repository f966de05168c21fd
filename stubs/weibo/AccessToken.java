// Stand-in for the Weibo SDK (renamed to the top-level package weibo; not on Maven Central): the token read from a sign-in answer.
package weibo;

import android.os.Bundle;
import android.text.TextUtils;

public class AccessToken {
    private final String uid, token;
    private final long expiresAt;

    private AccessToken(String uid, String token, long expiresAt) {
        this.uid = uid;
        this.token = token;
        this.expiresAt = expiresAt;
    }

    public static AccessToken parse(Bundle values) {
        long expires = 0;
        try {
            expires = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "0")) * 1000;
        } catch (NumberFormatException ignored) {
        }
        return new AccessToken(values.getString("uid", ""), values.getString("access_token", ""), expires);
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresAt;
    }

    public String getUserId() { return uid; }
    public String getToken() { return token; }
}
