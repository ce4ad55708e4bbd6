// Stand-in for the Sina Weibo SDK (SsoHandler): sign-in completes at once with a Weibo identity
// made on this device (no password, no network).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    /** The Weibo user of this device, made once per process: a 10-digit numeric uid. */
    private static final String DEVICE_UID = String.valueOf(
            (UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE) % 9000000000L + 1000000000L);

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** Hands the listener the Bundle Weibo answers a granted sign-in with. */
    public void authorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("uid", DEVICE_UID);
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "157679999");
        listener.onComplete(values);
    }

    /** Sign-in already reported in authorize(): no result is pending. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
