/*
 * Handles WeChat's reply to a login request and turns it into a local user. onCreate hands the
 * launching Intent to the WeChat API, which calls onResp. A successful auth reply's code is
 * exchanged at the token URL, and the token's access_token and openid then fetch the user info,
 * which UserDataMan.weixinToUser stores. Both GETs run through DownloadTask, the second started
 * from the first one's callback, and each branch of onResp ends with finish().
 */
package com.tormevex.gaokao.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tormevex.etool.common.DownloadResponse;
import com.tormevex.etool.common.DownloadTask;
import com.tormevex.etool.common.util.AsyncTasks;
import com.tormevex.etool.login.UserConfig;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ToastUtils;

import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

/**
 * WeChat's callback screen: WeChat starts <package>.wxapi.WXEntryActivity with its answer to
 * LoginUtils.weixinLogin. The code it hands over is exchanged for an access token, the user info
 * fetched with that token becomes the local user, and ThirdLoginActivity's check() then sends it to
 * the server.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Filled by String.format in onResp with the app id, the app key from UserConfig and the
	 * reply's code, in that order.
	 */
	private static final String TOKEN_URL = "http://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
	/**
	 * Filled with the access_token and openid taken from the token answer.
	 */
	private static final String USER_INFO_URL = "http://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, UserConfig.WX_APP_ID, false);
		// handleIntent returns false when the Intent carries no WeChat message, and the screen
		// then closes instead of staying blank.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests coming from WeChat are not handled; the screen just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only a successful SendAuth reply goes on; a cancel, a denial or any other reply type
		// closes the screen without a message.
		if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
			finish();
			return;
		}
		String code = ((SendAuth.Resp) resp).code;
		get(String.format(TOKEN_URL, UserConfig.WX_APP_ID, UserConfig.WX_SECRET_KEY, code), new DownloadTask.DownloadTaskListener() {
			@Override
			public void onComplete(String url, DownloadResponse downloadResponse) {
				JSONObject token = toJson(downloadResponse);
				// Both an unreadable body and a JSON error answer without access_token end here
				// with the failure toast.
				if (token == null || !token.has("access_token")) {
					ToastUtils.show("登录失败");
					finish();
					return;
				}
				get(String.format(USER_INFO_URL, token.optString("access_token"), token.optString("openid")), new DownloadTask.DownloadTaskListener() {
					@Override
					public void onComplete(String url, DownloadResponse downloadResponse) {
						// An error answer has no openid: weixinToUser then saves nothing.
						JSONObject info = toJson(downloadResponse);
						if (info != null) {
							UserDataMan.getUserDataMan().weixinToUser(info.toString(), UserConfig.product);
						}
						finish();
					}
				});
			}
		});
	}

	private static void get(String url, DownloadTask.DownloadTaskListener listener) {
		// Each request is a one-element HttpGet array given to a new DownloadTask through
		// AsyncTasks; the listener receives the response.
		AsyncTasks.safeExecuteOnExecutor(new DownloadTask(listener), new HttpUriRequest[]{new HttpGet(url)});
	}

	private static JSONObject toJson(DownloadResponse downloadResponse) {
		try {
			// Decodes the body as UTF-8; a null response or byte array, or text that is not a JSON
			// object, throws and gives null, which callers treat as failure.
			return new JSONObject(new String(downloadResponse.getByteArray(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}
}
