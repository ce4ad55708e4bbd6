// Stand-in for the WeChat open SDK (WXAPIFactory): every request is accepted. A sign-in request is
// granted as the WeChat app would: it starts the app's <package>.wxapi.WXEntryActivity with a
// response carrying a code made on this device (no password, no network).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class WXAPIFactory {
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String CODE = "_wxapi_sendauth_resp_token";
    private static final String STATE = "_wxapi_sendauth_resp_state";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendAuth.Req) {
                    Intent intent = new Intent();
                    intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
                    intent.putExtra(CODE, UUID.randomUUID().toString().replace("-", ""));
                    intent.putExtra(STATE, ((SendAuth.Req) req).state);
                    context.startActivity(intent);
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
                resp.code = intent.getStringExtra(CODE);
                resp.state = intent.getStringExtra(STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
