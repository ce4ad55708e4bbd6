// Stand-in for the WeChat open SDK: base of the responses WeChat hands back through IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
}
