// Stand-in for the old WeChat SDK libammsdk (com.tencent.mm.sdk, never on Maven Central): the sign-in request and answer (type 1).
package com.tencent.mm.sdk.openapi;

public final class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() { return 1; }
    }

    public static class Resp extends BaseResp {
        public String token;
        public String state;

        @Override
        public int getType() { return 1; }
    }
}
