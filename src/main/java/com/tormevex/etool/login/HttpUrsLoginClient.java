/*
 * Logs in with a user name and password in two asynchronous steps. First it fetches a JSON object
 * holding "pc", a hex public key, and "pci". Then it posts to the login URL with pci filled in,
 * sending an "lo" header. That header holds the hex RSA ciphertext of "username=...&password=..."
 * with the password passed through StringUtils.convertStringToMD5Format. From the reply it takes
 * the user name, user id and persist cookie from the body, and the session and login cookies from
 * Set-Cookie headers. It reports them as one JSON string to the LoginListener; failures arrive as
 * LoginException codes, mostly CODE_UNKNOWN.
 */
package com.tormevex.etool.login;

import android.text.TextUtils;

import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUrsLoginClient {
	private static final String TAG = "HttpUrsLoginClient";
	
	/**
	 * 使用URS账号登陆。
	 * 
	 * 成功：回调用户信息的JSON字符串。
	 * 失败：回调LoginException中定义的错误码。
	 * 
	 * @param loginListener
	 *            回调登陆成功后的用户JSON字符串。
	 */
    public void login(final String username, final String pwd, final LoginListener loginListener) {
		// If getRpResult throws synchronously, the exception is only printed and the listener is
		// never called.
		try {
			LoginUtil.getRpResult(LoginConsts.URS_TOKEN_TYPE, "rsa",  new HttpModuleHandleListener() {
				@Override
				public void onFail(Object headers,String message) {
					Log.i(TAG, message);
					loginListener.onLoginFail(new LoginException(LoginException.CODE_UNKNOWN));
				}
				
				@Override
				public void onComplete(Object headers, Object datas) {
					// 获取pci和pc字段，提交账号密码的时候会用到。
					try{

						// When the response body was not valid JSON, datas is null, so the
						// toString call below throws and the catch reports CODE_UNKNOWN.
						JSONObject jsonObject=(JSONObject)datas;

						Log.i(TAG,jsonObject.toString() );

						handlePcAndPic(jsonObject,username,pwd,loginListener);
					}catch(Exception ex){
						ex.printStackTrace();
						loginListener.onLoginFail(new LoginException(LoginException.CODE_UNKNOWN));
					}
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理pc和pci
	 */
	private void handlePcAndPic(JSONObject re,final String username,String pwd,final LoginListener loginListener) {
		// Null input is reported as CODE_PASSWORD_ERROR rather than CODE_UNKNOWN.
		if (re == null||username==null||pwd==null) {
			loginListener.onLoginFail(new LoginException(LoginException.CODE_PASSWORD_ERROR));
			return;
		}

		try {
			// getString throws when a key is missing; the outer catch turns that into
			// CODE_UNKNOWN.
			String pc = re.getString("pc");
			String pci = re.getString("pci");

			if (TextUtils.isEmpty(pc) || TextUtils.isEmpty(pci)) {
				loginListener.onLoginFail(new LoginException(LoginException.CODE_UNKNOWN));
				return;
			}

			// The URL template has a single %s, which receives pci.
			String url = String.format(LoginConsts.URS_HTTP_LOGIN_URL, pci);
			String unp = String.format("username=%s&password=%s", username,
					StringUtils.convertStringToMD5Format(pwd));
			// pc must be lowercase hex of an X.509 public key, because hexDecode recognises only
			// 0-9a-f.
			byte[] body = EncryptUtil.rsa(unp.getBytes("UTF-8"),
					EncryptUtil.hexDecode(pc.getBytes("UTF-8")));
			String lo = new String(EncryptUtil.hexEncode(body), "UTF-8");
			Map<String,String> headers=new HashMap<String,String>();
			headers.put("lo", lo);
			LoginDataMan.getLoginDataMan().getJsonDatasWithHeaders(url, headers, new HttpModuleHandleListener() {
				
				@Override
				public void onFail(Object headers, String message) {
					loginListener.onLoginFail(new LoginException(LoginException.CODE_UNKNOWN));
				}
				
				@Override
				public void onComplete(Object headers, Object datas) {
					 // A non-JSON body becomes an empty object, so the emptiness check below
					 // reports failure instead of throwing.
					 JSONObject jsonObj=datas instanceof JSONObject?(JSONObject)datas:new JSONObject();
					 // On success LoginDataMan passes the response headers as a Header array, so
					 // this cast matches that path.
					 Header[] rheaders=(Header[])headers;
					String userName = jsonObj.optString(LoginConsts.USER_NAME_KEY);
					String userId = jsonObj.optString(LoginConsts.USER_ID_KEY);
					String pc = jsonObj.optString(LoginConsts.PERSIST_COOKIE_KEY);
	                String sessionCookie = LoginDataMan.getLoginDataMan().parseCookie(rheaders, LoginConsts.SESSION_COOKIE_KEY);
	                String loginCookie = LoginDataMan.getLoginDataMan().parseCookie(rheaders, LoginConsts.LOGIN_COOKIE_KEY);
					String loginType=  LoginConsts.URS_TOKEN_TYPE;
	                
	                // All five values are required; if any is missing or empty, the login fails
	                // with CODE_UNKNOWN.
	                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userId)
	                        || TextUtils.isEmpty(pc) || TextUtils.isEmpty(sessionCookie) 
	                        || TextUtils.isEmpty(loginCookie)) {
	                    loginListener.onLoginFail(new LoginException(LoginException.CODE_UNKNOWN));
	                    return;
	                }

	                try {
	                    JSONObject jo = new JSONObject();
	                    jo.put(LoginConsts.USER_NAME_KEY, userName);
	                    jo.put(LoginConsts.USER_ID_KEY, userId);
	                    jo.put(LoginConsts.PERSIST_COOKIE_KEY, pc);
	                    jo.put(LoginConsts.SESSION_COOKIE_KEY, sessionCookie);
	                    jo.put(LoginConsts.LOGIN_COOKIE_KEY, loginCookie);
	                    // The type is stored under the key "urstoken" with the value "urstoken".
	                    jo.put(LoginConsts.URS_TOKEN_TYPE, loginType);
	                    
	                    loginListener.onLoginSuccess(jo.toString());
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			loginListener.onLoginFail(new LoginException(LoginException.CODE_UNKNOWN));
		}
	}
}
