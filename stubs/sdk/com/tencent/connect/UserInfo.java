// Stand-in for the Tencent QQ open SDK (UserInfo): the profile of the QQ user made on this device,
// with the keys QQ's get_user_info answers; no network.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject values = new JSONObject();
        try {
            values.put("ret", 0);
            values.put("nickname", "QQ用户" + token.getOpenId().substring(0, 6));
            values.put("gender", "男");
            values.put("province", "");
            values.put("city", "");
            values.put("figureurl_qq_2", "");
        } catch (JSONException e) {
        }
        listener.onComplete(values);
    }
}
