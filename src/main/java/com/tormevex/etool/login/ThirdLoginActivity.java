/*
 * Sign-in screen offering QQ, Sina Weibo and WeChat login and a default account. The WeChat button
 * hands off to LoginUtils. QQ and Weibo results come back through onActivityResult into the
 * Tencent SDK listener and SsoHandler, and are then stored as a user via UserDataMan (qqToUser,
 * weiboToUser). A Timer posts a "refresh" string on EventBus every second, and onEventMainThread
 * runs check(). Once UserDataMan reports a user, check() logs in to the server a single time and
 * closes the screen. onDestroy stops the timer and unregisters from EventBus.
 */
package com.tormevex.etool.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.ListenDataMan;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.wordbook.WordBookDataMan;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ThirdLoginActivity extends EToolActivity {
	public static final String TAG = "thirdlogin";
	// wei xin
	private IWXAPI api;

	// qq
	private Tencent mTencent;
	/**
	 * Shared by doQQSSOLogin and onActivityResult, so both the login call and the returned result
	 * reach the same doComplete, which passes the token JSON to initOpenidAndToken.
	 */
	private BaseUiListener uiListener;
	private UserInfo mInfo;

	// sina weibo
	private AuthInfo mAuthInfo;

	/**
	 * Created in initLoginInfo at the end of onCreate, so the null checks only matter if a result
	 * or click arrives before that.
	 */
	private SsoHandler mSsoHandler;

	/**
	 * Stays true until a user is first seen; check() sets it to false before calling
	 * loginToServer, so later timer ticks cannot start a second server login. Nothing in this
	 * class sets it back to true.
	 */
	private boolean isCheck = true;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thirdlogin);

		// QQ的初始化
		mTencent = Tencent.createInstance(UserConfig.QQ_APP_ID,
				this.getApplicationContext());

		// 微信的初始化
		api = WXAPIFactory.createWXAPI(this, UserConfig.WX_APP_ID, false);
		// Registers the app id with WeChat before any button click can call
		// LoginUtils.weixinLogin(api).
		api.registerApp(UserConfig.WX_APP_ID);

		View weixinBtn = findViewById(R.id.weixinBtn);
		weixinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginUtils.weixinLogin(api);
			}
		});

		View qqBtn = findViewById(R.id.qqBtn);
		qqBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// QQ SSO is attempted only when the QQ package is installed; otherwise only a
				// toast is shown.
				if (PackageUtil.isInstalled(ThirdLoginActivity.this,
						"com.tencent.mobileqq")) {
					doQQSSOLogin();
				} else {
					ToastUtils.show("请安装qq再登陆");
				}
			}
		});

		View weiboBtn = findViewById(R.id.weiboBtn);
		weiboBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSinaSDKSupportSSO()) {
					doWeiboSSOLogin();
				} else {
					ToastUtils.show("请安装新浪微博客户端以后，再使用新浪微博登录");
				}
			}
		});
		View defaultBtn = findViewById(R.id.defaultBtn);
		defaultBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only changes UserDataMan; the next timer tick's check() picks up the user and
				// runs the server login.
				UserDataMan.getUserDataMan().defaultToUser();
			}
		});

		// Handles only the token response; the profile request in updateUserQQInfo uses its own
		// listener.
		uiListener = new BaseUiListener() {

			@Override
			protected void doComplete(JSONObject values) {
				initOpenidAndToken(values);
			}

			@Override
			public void onError(UiError uiError) {
				Log.i(TAG, "#onError " + uiError.errorMessage);
			}

			@Override
			public void onCancel() {
				Log.i(TAG, "#onCancel 取消");
			}

		};

		// Registered before the timer is scheduled, because the first post has zero delay and must
		// reach onEventMainThread.
		EventBus.getDefault().register(this);
		// 每秒发一次刷新事件，用于检查登录状态
		timer = new Timer();
		// TimerTask runs on the Timer's background thread; EventBus delivers to onEventMainThread
		// on the main thread, so check() and its toasts run on the UI thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				EventBus.getDefault().post("refresh");
			}
		}, 0, 1000);

		ImageView youxiaoyou_logo = (ImageView) findViewById(R.id.youxiaoyou_head);
		// A resource id of 0 means no logo is configured, so the layout's own background is kept.
		if (UserConfig.APP_LOGO_RES != 0) {
			youxiaoyou_logo.setBackgroundResource(UserConfig.APP_LOGO_RES);
		}

		// 新浪微博
		initLoginInfo();
	}

	/**
	 * 新浪微博的SSO授权登录
	 */
	private void doWeiboSSOLogin() {
		if (mSsoHandler != null) {
			mSsoHandler.authorize(new AuthListener());
		}
	}

	/**
	 * @return 判断当前的新浪微博版本是否支持SSO方式，如果true，则说明支持SSO方式，或者返回false
	 */
	private Boolean isSinaSDKSupportSSO() {

		// For example, "5.2.0" splits into ["5","2","0"], and major 5 >= 3 gives true, while "2.9"
		// gives false. A single-part version such as "6" fails the length check, and a non-numeric
		// major throws NumberFormatException, which is caught and gives false. A null version also
		// gives false.
		String weiboVersion = PackageUtil.getPkgVersionName(this,
				"com.sina.weibo");
		if (weiboVersion != null) {
			try {
				String[] arr = weiboVersion.split("\\.");
				if (arr.length > 1) {
					if (Integer.valueOf(arr[0]) >= 3) {
						return true;
					}
				}
			} catch (Exception e) {

			}
		}
		return false;
	}

	private void initLoginInfo() {
		/**
		 * 创建授权认证信息
		 * 
		 * @param context
		 * @param key
		 *            应用的APP_KEY
		 * @param redirectUrl
		 *            应用的回调页
		 * @param scope
		 *            应用申请的高级权限
		 */
		mAuthInfo = new AuthInfo(this, LoginConsts.WEIBO_APP_KEY,
				LoginConsts.WEIBO_REDIRECT_URL,
				LoginConsts.WEIBO_SCOPE);
		mSsoHandler = new SsoHandler(ThirdLoginActivity.this, mAuthInfo);

	}

	/**
	 * QQ的SSO授权
	 */
	private void doQQSSOLogin() {
		mTencent.login(this, UserConfig.QQ_SCOPE, uiListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is offered to the Tencent SDK first; only request code 10100 is
		// additionally passed to handleResultData. The same result then goes to SsoHandler, which
		// ignores codes it did not issue.
		Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
		if (requestCode == 10100) {
			Tencent.handleResultData(data, uiListener);
		}

		// SSO 授权回调
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Triggered by any String posted on the default EventBus, not only "refresh".
	 */
	public void onEventMainThread(String message) {
		check();
	}

	public void check() {
		if (isCheck) {
			com.tormevex.etool.user.User user = UserDataMan.getUserDataMan().getUser();
			if (user != null && isCheck) {
				isCheck = false;
				UserDataMan.getUserDataMan().loginToServer(
						new HttpModuleHandleListener() {
							@Override
							public void onFail(Object input, String msg) {
								ToastUtils.show("登录失败");
								// On a failed server login the local user is dropped via unLogin
								// and the screen closes, so the user must sign in again.
								UserDataMan.getUserDataMan().unLogin();
								finish();
							}

							@Override
							public void onComplete(Object input, Object datas) {
								// Expects a Map with an Integer "code" and a String "msg". Code
								// 200 moves the word book, downloaded listens and favourite
								// listens over to the logged-in account. Any other code shows msg
								// if it is non-empty, and the screen finishes in both cases.
								Map<String, Object> results = (Map<String, Object>) datas;
								Integer code = (Integer) results.get("code");
								String msg = (String) results.get("msg");
								if (code != null && code == 200) {
									ToastUtils.show("登录成功!");
									WordBookDataMan.getWordBookDataMan()
											.transferWords();
									ListenDataMan.getListenDataMan()
											.transferDownloadListens();
									ListenDataMan.getListenDataMan()
											.transferFavorListens();
								} else {
									if (!TextUtils.isEmpty(msg)) {
										ToastUtils.show(msg);
									}
								}
								
								finish();
							}
						});
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without cancel, the timer thread would keep posting refresh events after the activity is
		// gone.
		timer.cancel();
		EventBus.getDefault().unregister(this);
	}

	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			// getString throws JSONException when a key is absent; it is caught and printed, so no
			// token is set and no profile is requested.
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
				updateUserQQInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateUserQQInfo() {
		// The session is valid only after initOpenidAndToken has set the token and openid, so this
		// guards the profile request.
		if (mTencent != null && mTencent.isSessionValid()) {
			mInfo = new UserInfo(ThirdLoginActivity.this, mTencent.getQQToken());
			mInfo.getUserInfo(new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					super.doComplete(values);
					// Combines the openid with the returned profile JSON and UserConfig.product.
					// This is what gives UserDataMan a user for check() to see.
					UserDataMan.getUserDataMan().qqToUser(
							mTencent.getOpenId(), values, UserConfig.product);
				}

				@Override
				protected void finished() {
				}
			});
		}
	}

	/**
	 * 微博认证授权回调类。 SSO 授权时，需要在 {@link #onActivityResult} 中调用
	 * {@link SsoHandler#authorizeCallBack} 后，该回调才会被执行。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			final Oauth2AccessToken mAccessToken = Oauth2AccessToken
					.parseAccessToken(values);
			// An invalid token, for example after a failed parse, stops the flow silently.
			if (mAccessToken.isSessionValid()) {
				UsersAPI mUsersAPI = new UsersAPI(ThirdLoginActivity.this,
						LoginConsts.WEIBO_APP_KEY, mAccessToken);
				// Long.parseLong throws NumberFormatException for a non-numeric uid, which would
				// end this callback.
				long uid = Long.parseLong(mAccessToken.getUid());
				mUsersAPI.show(uid, new RequestListener() {
					@Override
					public void onWeiboException(WeiboException e) {

					}

					@Override
					public void onComplete(String result) {
						// Passes the uid back as a string together with the raw JSON text of the
						// Weibo user profile.
						UserDataMan.getUserDataMan().weiboToUser(
								String.valueOf(uid), result,
								UserConfig.product);
					}
				});

			}
		}

		@Override
		public void onCancel() {
			System.out.println(55555);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			System.out.println(e);
		}

	}

	/**
	 * Adapts the Tencent callbacks into two hooks. A null response or an empty JSON object is
	 * ignored entirely, with neither hook called. Otherwise doComplete runs, then finished.
	 * onError and onCancel call only finished. The response is cast to JSONObject, so any other
	 * type throws ClassCastException.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			doComplete(jsonResponse);

			finished();
		}

		protected void finished() {

		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			finished();
		}

		@Override
		public void onCancel() {
			finished();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
