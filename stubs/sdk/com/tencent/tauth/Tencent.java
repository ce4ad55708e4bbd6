// Stand-in for the Tencent QQ open SDK (Tencent): sign-in completes at once with a QQ identity made
// on this device (no password, no network); shares are accepted and reported as done.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    /** The QQ user of this device, made once per process. */
    private static final String DEVICE_OPENID = UUID.randomUUID().toString().replace("-", "").toUpperCase();

    private String openId;
    private String accessToken;
    private long expiresAt;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Hands the listener what QQ answers a granted sign-in: openid, access_token, expires_in. */
    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject values = new JSONObject();
        try {
            values.put("ret", 0);
            values.put("openid", DEVICE_OPENID);
            values.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            values.put("expires_in", "7776000");
        } catch (JSONException e) {
        }
        listener.onComplete(values);
        return 0;
    }

    /** Sign-in already reported in login(): no result is pending. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public QQToken getQQToken() {
        return new QQToken(openId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        JSONObject result = new JSONObject();
        try {
            result.put("ret", 0);
        } catch (JSONException e) {
        }
        listener.onComplete(result);
    }
}
