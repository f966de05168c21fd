// Stand-in for the old WeChat SDK libammsdk (com.tencent.mm.sdk, never on Maven Central): WeChat's answer.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
