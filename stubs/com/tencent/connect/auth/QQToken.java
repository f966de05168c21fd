// Stand-in for the QQ Connect SDK (com.tencent.connect, not on Maven Central): the session's token.
package com.tencent.connect.auth;

public class QQToken {
    private String accessToken, openId;
    private long expiresAt;

    /**
     * The app id is dropped here, while the QQ SDK's token keeps it for getAppId.
     */
    public QQToken(String appId) {
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public void setAccessToken(String token, String expiresInSeconds) {
        long seconds;
        try {
            seconds = Long.parseLong(expiresInSeconds);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        accessToken = token;
        expiresAt = System.currentTimeMillis() + seconds * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
