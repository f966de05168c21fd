// Stand-in for the old WeChat SDK libammsdk (com.tencent.mm.sdk, never on Maven Central): a request to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
