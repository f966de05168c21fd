// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not on Maven Central): its runtime exception.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
