// Stand-in for the Weibo open API's users/show wrapper: answers the profile of the Weibo user made
// on this device (the keys users/show answers), at once and with no network.
package com.tormevex.etool.login;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
    }

    public void show(long uid, RequestListener listener) {
        JSONObject user = new JSONObject();
        try {
            user.put("id", uid);
            user.put("screen_name", "微博用户" + String.valueOf(uid).substring(0, 4));
            user.put("city", "");
            user.put("province", "");
            user.put("location", "");
            user.put("profile_image_url", "");
            user.put("gender", "男");
        } catch (JSONException e) {
        }
        listener.onComplete(user.toString());
    }
}
