// Stand-in for the Sina Weibo SDK: the app's key, callback page and scope for sign-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
