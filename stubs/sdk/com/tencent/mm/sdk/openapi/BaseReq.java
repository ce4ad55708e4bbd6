// Stand-in for the WeChat open SDK: base of the requests sent through IWXAPI.sendReq.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
