// Stand-in for the WeChat open SDK: the app's handle to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    /** Delivers the response WeChat put into the intent that started the callback screen. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
