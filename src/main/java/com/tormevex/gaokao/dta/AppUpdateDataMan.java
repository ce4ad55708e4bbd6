/*
 * Fetches the latest app update record and tracks whether the update prompt was shown today.
 * listAppUpdate posts the device identifiers as a form on a background task and maps the reply
 * JSON into an AppUpdate for the listener. Every failure reports through onFail instead.
 * isShowUpdateToday and setShowUpdateToday share one preference key that holds a date string.
 */
package com.tormevex.gaokao.dta;

import com.tormevex.etool.common.DownloadResponse;
import com.tormevex.etool.common.DownloadTask;
import com.tormevex.etool.common.util.AsyncTasks;
import com.tormevex.etool.settings.AppUpdate;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ProcotolParseUtil;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.common.EToolLog;
import com.tormevex.gaokao.XiaoYouApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class AppUpdateDataMan extends SuperDataMan {

	private static AppUpdateDataMan appUpdateDataMan;

	private AppUpdateDataMan() {
	}

	public synchronized static AppUpdateDataMan getAppUpdateDataMan() {
		if (appUpdateDataMan == null) {
			appUpdateDataMan = new AppUpdateDataMan();
		}
		return appUpdateDataMan;
	}

	public void listAppUpdate(final com.tormevex.etool.common.dta.HttpModuleHandleListener httpModuleHandleListener) {
		String url = "https://host-one.example/tataeraapi/api.s?h=GaokaoAppUpdateHandler";
		Map<String, String> params = new HashMap<String, String>();

		// With no connection the user sees a toast saying the network can't be reached, the
		// listener gets onFail with empty url and message, and nothing is sent.
		if (!AndroidUtils.isNetworkConnected(XiaoYouApplication.getInstance())) {
			ToastUtils.show(XiaoYouApplication.getInstance(), "连不上网络咯!");
			httpModuleHandleListener.onFail("", "");
			return;
		}

		EToolLog.d("request url:" + url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The body carries only the aid and imei pairs that fullRequestParams adds.
		fullRequestParams(nameValuePairs);
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			AsyncTasks.safeExecuteOnExecutor(new DownloadTask(
					new DownloadTask.DownloadTaskListener() {
						@Override
						public void onComplete(String url,
								DownloadResponse downloadResponse) {
							// A null response means the download produced nothing usable.
							if (downloadResponse == null) {
								httpModuleHandleListener.onFail(url,
										"data is null");
								return;
							} else {
								JSONObject json = ProcotolParseUtil
										.parse(downloadResponse);
								// A null parse result and a missing or mistyped field both end in
								// onFail with the same message. onComplete is only reached when
								// all five fields read successfully.
								if (json != null) {
									try {
										AppUpdate app = new AppUpdate();
										app.setTitle(json.getString("title"));
										app.setUrl(json.getString("url"));
										app.setRemark(json.getString("remark"));
										app.setVer(json.getString("ver"));
										app.setVerCode( json.getInt("verCode"));
										httpModuleHandleListener.onComplete(
												url, app);
									} catch (Exception e) {
										httpModuleHandleListener.onFail(url, "json parse error");
									}
								} else {
									httpModuleHandleListener.onFail(url, "json parse error");
								}

							}
						}
					}), new HttpUriRequest[] { httpPost });
		} catch (Exception e) {
			// Reached when building the entity or submitting the task throws, for example an
			// unsupported encoding; this runs on the calling thread, not in the task callback.
			EToolLog.d("fail to fetch data: ", e);
			httpModuleHandleListener.onFail(url, e.getMessage());
		}

	}

	public boolean isShowUpdateToday() {
		// Returns true only when the stored string equals the one getDate gives for the current
		// time, so once getDate's result changes the check is false again.
		String s = TimeUtil.getDate(System.currentTimeMillis());
		if (getPref("config_update_today", "").equals(s))
			return true;
		return false;
	}

	public void setShowUpdateToday() {
		String s = TimeUtil.getDate(System.currentTimeMillis());
		// Writes to the same key that isShowUpdateToday compares against.
		savePref("config_update_today", s);
	}
}
