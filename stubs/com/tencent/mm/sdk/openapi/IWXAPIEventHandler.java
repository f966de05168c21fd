// Stand-in for the old WeChat SDK libammsdk (com.tencent.mm.sdk, never on Maven Central): receives WeChat's requests and answers.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);
    void onResp(BaseResp resp);
}
