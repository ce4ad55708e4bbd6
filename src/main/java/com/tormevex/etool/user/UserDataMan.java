/*
 * Keeps the logged-in user as Gson JSON in a preference under USER_LOGIN_KEY, where an empty value
 * means no user. The mapper methods turn anonymous, weibo, weixin or qq profile data into a User
 * and save it; the three social ones then call updateToken. The network calls loginToServer,
 * detailUser and updateToken go through the inherited handle method, each with a converter that
 * turns the response text into its result, and each does nothing when the network is off.
 */
package com.tormevex.etool.user;

import android.text.TextUtils;
import android.util.Log;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.ClientMetadata;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.ToastUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataMan extends SuperDataMan {

    private UserDataMan() {

    }

    public static final String USER_LOGIN_KEY = "login_user_v2";

    private static UserDataMan userDataMan;

    /**
     * Lazily creates the single instance; synchronized so two threads calling first cannot build
     * two.
     */
    public static synchronized UserDataMan getUserDataMan() {
        if (userDataMan == null) {
            userDataMan = new UserDataMan();
        }
        return userDataMan;
    }

    public User getUser() {
        // unLogin stores an empty string, which this maps to null instead of parsing.
        String user = getPref(USER_LOGIN_KEY, "");
        return TextUtils.isEmpty(user) ? null : EToolMan.getMananger().getGson().fromJson(user, User.class);
    }

    /**
     * Requires a stored user, since getUser returns null when none is saved; the whole JSON is
     * rewritten with only the id changed.
     */
    public void bindUser(long userId) {
        User user = getUser();
        user.setUserId(userId);
        String userJson = EToolMan.getMananger().getGson().toJson(user);
        savePref(USER_LOGIN_KEY, userJson);
    }

    public void defaultToUser() {
        try {
            ClientMetadata cmd = ClientMetadata.getInstance(EToolApplication.getInstance());
            String IMEI = cmd.getImei();
            // Example: an empty IMEI gives an openid of "auid:" plus the AUID; otherwise it is
            // "imei:" plus the IMEI.
            String openid = TextUtils.isEmpty(IMEI) ? "auid:" + cmd.getAuid() : "imei:" + IMEI;
            String nickname = "匿名";
            int sex = 0;
            String city = "";
            String province = "";
            String country = "";
            String headimgurl = "http://static.example/dhead.png";
            String unionid = "";

            User user = new User();
            user.setOpenId(openid);
            user.setNickname(nickname);
            user.setSex(sex);
            user.setCity(city);
            user.setProvince(province);
            user.setCountry(country);
            user.setHeadImgUrl(headimgurl);
            user.setUnionid(unionid);
            String userJson = EToolMan.getMananger().getGson().toJson(user);
            // Any exception before this save leaves the previously stored user untouched, because
            // the catch below ignores it.
            savePref(USER_LOGIN_KEY, userJson);
        }catch (Exception e){
            //代表信息获取失败
        }

    }

    /**
     * Required fields are read with getString, so a missing one throws JSONException before
     * savePref and nothing is stored; the error is only printed.
     */
    public void weiboToUser(String uId,String loginInfo,String product) {
        try {
            Log.i("login", "微博资料是=="+loginInfo);

            JSONObject json = new JSONObject(loginInfo);
            String nickname = json.getString("screen_name");
            String city = json.getString("city");
            String province = json.getString("province");
            String country = json.getString("location");

            String headimgurl = json.getString("profile_image_url");
            // Example: the male literal gives 1, the female literal gives 0, and any other value
            // such as "n" gives -1.
            int sex = getSexFromString(json.getString("gender"));
            User user = new User();
            user.setOpenId(uId);
            user.setNickname(nickname);
            user.setSex(sex);
            user.setCity(city);
            user.setProvince(province);
            // A location of X is stored as "sina location:X".
            user.setCountry("sina location:"+country);
            user.setHeadImgUrl(headimgurl);
            user.setUnionid("unknown");
            user.setLoginType("weibo");
            user.setProduct(product);

            String userJson = EToolMan.getMananger().getGson().toJson(user);
            savePref(USER_LOGIN_KEY, userJson);
            // Pushes the saved device token, if there is one, once the new login is stored.
            getUserDataMan().updateToken();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int getSexFromString(String gen){
        return gen.equals("男")?1:(gen.equals("女")?0:-1);
    }

    public void weixinToUser(String loginInfo,String product) {
        try {
            // Unlike the other mappers, sex comes straight from the integer "sex" field, and a
            // parse failure shows a toast instead of printing a stack trace.
            JSONObject json = new JSONObject(loginInfo);
            String openid = json.getString("openid");
            String nickname = json.getString("nickname");
            int sex = json.getInt("sex");
            String city = json.getString("city");
            String province = json.getString("province");
            String country = json.getString("country");
            String headimgurl = json.getString("headimgurl");
            // optString returns an empty string when unionid is absent, so this is the only field
            // allowed to be missing.
            String unionid = json.optString("unionid");

            User user = new User();
            user.setOpenId(openid);
            user.setNickname(nickname);
            user.setSex(sex);
            user.setCity(city);
            user.setProvince(province);
            user.setCountry(country);
            user.setHeadImgUrl(headimgurl);
            user.setUnionid(unionid);
            user.setProduct(product);
            user.setLoginType("weixin");

            String userJson = EToolMan.getMananger().getGson().toJson(user);
            savePref(USER_LOGIN_KEY, userJson);
            getUserDataMan().updateToken();
        } catch (JSONException e) {
            ToastUtils.show("登录失败");
        }
    }

    /**
     * Takes an already parsed JSONObject; a gender of "0" maps to 0 and any other string maps to
     * 1.
     */
    public void qqToUser(String openid,JSONObject json,String product) {
        try {
            Log.i("user", "qq资料是==" + json.toString());
            String nickname = json.getString("nickname");
            int sex = "0".equals(json.getString("gender")) ? 0 : 1;
            String city = json.getString("city");
            String province = json.getString("province");
            String country = "unknown";
            String headimgurl = json.getString("figureurl_qq_2").replace("\\","");

            User user = new User();
            user.setOpenId(openid);
            user.setNickname(nickname);
            user.setSex(sex);
            user.setCity(city);
            user.setProvince(province);
            user.setCountry(country);
            user.setHeadImgUrl(headimgurl);
            user.setUnionid("unknown");
            user.setLoginType("qq");
            user.setProduct(product);

            String userJson = EToolMan.getMananger().getGson().toJson(user);
            savePref(USER_LOGIN_KEY, userJson);
            getUserDataMan().updateToken();

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * 登录到服务器
     */
    public void loginToServer(HttpModuleHandleListener handleListener){
        // Skipped entirely when offline or when no user is stored, and in those cases the listener
        // is never handed to handle.
        if(AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {

            User loginReq = getUserDataMan().getUser();

            if(loginReq==null)return ;

            handle("http://user.example/userapi/api.s?h=LoginHandler", loginReq, handleListener, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    // msg and code are both read before either is put, so a response missing one
                    // yields an empty map, never a map with only one key.
                    Map<String,Object> results = new HashMap<String, Object>();
                    try{
                        JSONObject j = new JSONObject(json);
                        String msg = j.getString("msg");
                        results.put("code",j.getInt("code"));
                        results.put("msg",msg);
                    }catch (Exception e){

                    }
                    return results;
                }
            });
        }

    }

    /**
     * 获取用户详细信息
     * 暂时不处理，没有给详细列表值
     */
    public void detailUser(String openId,HttpModuleHandleListener handleListener){
        if(AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
            // The request body is an empty Object; the only input is the openId in the query
            // string.
            handle("http://user.example/userapi/api.s?h=QueryDetailUserHandler&id=" + openId, new Object(), handleListener, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    User user = null;
                    try{
                        Class c = User.class;
                        // Expects the response's "data" object to hold User fields; any parsing or
                        // reflection failure makes convert return null.
                        Map m = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                        Map data = (Map) m.get("data");
                        user = (User) ReflectionUtil.fillObjectByReflect(c, data);
                    }catch (Exception e){

                    }
                    return user;
                }
            });
        }
    }

    /**
     * 设置设备token
     */
    public void putDeviceToken(String token){
        // Stored under its own key, separate from the user JSON, so unLogin keeps it.
        savePref("user_device_token",token);
    }

    public String getDeviceToken(){
        return getPref("user_device_token","");
    }

    public void updateToken(){
        // Does nothing offline or with no saved token. The token is URL-encoded as the deviceToken
        // parameter and the reply is ignored: both listener callbacks are empty and convert
        // returns "ok" for any text.
        if(AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
            String deviceToken = getDeviceToken();
            if (TextUtils.isEmpty(deviceToken)) return;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                nameValuePairs.add(new BasicNameValuePair("deviceToken", URLEncoder.encode(deviceToken, "utf-8")));
            } catch (Exception e) {

            }
            handle("http://user.example/userapi/api.s?h=UpdateTokenHandler", nameValuePairs, new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {

                }

                @Override
                public void onComplete(Object input, Object datas) {

                }
            }, new IHttpJsonConvert() {
                @Override
                public Object convert(String s) {
                    return "ok";
                }
            });
        }
    }

    public void unLogin() {
        // Writes an empty string instead of removing the key; getUser treats that as logged out.
        savePref(USER_LOGIN_KEY, "");
    }

    /**
     * Overwrites the stored user as a whole; nothing is merged with the previous value.
     */
    public void saveUser(User user){
        String userJson = EToolMan.getMananger().getGson().toJson(user);
        savePref(USER_LOGIN_KEY, userJson);
    }

}
