// Stand-in for the WeChat open SDK: the sign-in request and WeChat's response to it.
package com.tencent.mm.sdk.openapi;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /** The one-time code the app exchanges for an access token. */
        public String code;
        public String state;
    }
}
