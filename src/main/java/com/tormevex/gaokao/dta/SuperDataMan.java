/*
 * Base for the data managers. It wraps string and long values in the app's shared preferences,
 * builds the device identifier parameters and sends form POST requests on a background task.
 * handleRequest does the network check, builds the body and dispatches the request. handle wraps
 * it, turning the reply JSON into a map through the request object's class. Requests are addressed
 * either by a full URL or by a module and view pair on a fixed endpoint.
 */
package com.tormevex.gaokao.dta;

import android.content.SharedPreferences;

import com.tormevex.etool.common.ClientMetadata;
import com.tormevex.etool.common.DownloadResponse;
import com.tormevex.etool.common.DownloadTask;
import com.tormevex.etool.common.SharedPreferencesHelper;
import com.tormevex.etool.common.util.AsyncTasks;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ProcotolParseUtil;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.common.EToolLog;
import com.tormevex.gaokao.XiaoYouApplication;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SuperDataMan {

	public static void savePref(String name, String value) {
		SharedPreferences preferences = SharedPreferencesHelper
				.getSharedPreferences(XiaoYouApplication.getInstance());
		SharedPreferences.Editor e = preferences.edit();
		e.putString(name, value);
		// commit writes synchronously and blocks the calling thread until the write completes.
		e.commit();
	}

	public static String getPref(String name, String def) {
		SharedPreferences prefs = SharedPreferencesHelper
				.getSharedPreferences(XiaoYouApplication.getInstance());
		// Returns def when the key is absent; a key stored under a different type makes getString
		// throw ClassCastException.
		return prefs.getString(name, def);
	}

	public static void savePref(String name, Long value) {
		SharedPreferences preferences = SharedPreferencesHelper
				.getSharedPreferences(XiaoYouApplication.getInstance());
		SharedPreferences.Editor e = preferences.edit();
		// value is unboxed for putLong, so a null Long throws NullPointerException.
		e.putLong(name, value);
		e.commit();
	}

	public static Long getPref(String name, Long def) {
		SharedPreferences prefs = SharedPreferencesHelper
				.getSharedPreferences(XiaoYouApplication.getInstance());
		// def is unboxed for getLong, so a null default throws; the result is boxed back to Long.
		return prefs.getLong(name, def);
	}

	/**
	 * Builds the identifiers as a query fragment ending in '&', shaped like aid=x&imei=y&.
	 */
	public String fullRequestParams() {

		ClientMetadata clientMetadata = ClientMetadata
				.getInstance(XiaoYouApplication.getInstance());

		String imei = clientMetadata.getImei();
		String auid = clientMetadata.getAuid();

		StringBuilder data = new StringBuilder("");
		try
        {
			// Each value is UTF-8 URL-encoded. If encoding throws, for example on a null id, the
			// exception is swallowed and the text appended so far is returned, which can be empty.
			data.append("aid=").append(URLEncoder.encode(auid,"utf-8"))
					.append("&");
			data.append("imei=").append(URLEncoder.encode(imei,"utf-8")).append("&");
		} catch (Exception e)
        {
        }

		return data.toString();
	}

	/**
	 * Adds the same two identifiers to the caller's list in place.
	 */
	public void fullRequestParams(List<NameValuePair> data) {

		ClientMetadata clientMetadata = ClientMetadata
				.getInstance(XiaoYouApplication.getInstance());

		String imei = clientMetadata.getImei();
		String auid = clientMetadata.getAuid();
		try
        {
			// Values are URL-encoded here before the form entity encodes the whole body. If aid
			// fails, no pair is added; if only imei fails, aid is still present.
			data.add(new BasicNameValuePair("aid", URLEncoder.encode(auid,
					"utf-8")));
			data.add(new BasicNameValuePair("imei", URLEncoder.encode(imei,
					"utf-8")));
		} catch (Exception e) {
		}
	}

	/**
	 * Full-URL variant: forwards to handleRequest and hands data back unchanged, with a map built
	 * by ReflectionUtil from data's class and the parsed JSON.
	 */
	protected void handle(String requestUrl, final Object data,
			final HttpModuleHandleListener httpModuleHandleListener) {

		handleRequest(requestUrl, data, new HttpHandleListener() {
			@Override
			public void onComplete(String url,
					DownloadResponse downloadResponse, JSONObject json) {
				httpModuleHandleListener.onComplete(data,
						ReflectionUtil.fillMapByReflect(data.getClass(), json));
			}

			@Override
			public void onFail(String url, String msg) {
				httpModuleHandleListener.onFail(data, msg);
			}
		});

	}

	/**
	 * Module and view variant with the same adaptation as the full-URL handle.
	 */
	protected void handle(String module, String view, final Object data,
			final HttpModuleHandleListener httpModuleHandleListener) {

		handleRequest(module, view, data, new HttpHandleListener() {
			@Override
			public void onComplete(String url,
					DownloadResponse downloadResponse, JSONObject json) {
				httpModuleHandleListener.onComplete(data,
						ReflectionUtil.fillMapByReflect(data.getClass(), json));
			}

			@Override
			public void onFail(String url, String msg) {
				httpModuleHandleListener.onFail(data, msg);
			}
		});

	}

	/**
	 * '&' is appended to the given URL before it is logged and posted.
	 */
	public void handleRequest(String requestUrl, final Object data,
			final HttpHandleListener httpHandleListener) {

		// With no network the user sees a toast and the listener gets onFail with empty url and
		// message; nothing is sent.
		if (!AndroidUtils.isNetworkConnected(XiaoYouApplication.getInstance())) {
			ToastUtils.show(XiaoYouApplication.getInstance(), "连不上网络咯!");
			httpHandleListener.onFail("", "");
			return;
		}

		String url = requestUrl + "&";
		EToolLog.d("request url:" + url);
		// The body starts with the pairs ReflectionUtil derives from data, then aid and imei are
		// appended.
		List<NameValuePair> nameValuePairs = ReflectionUtil
				.getPostUrlDataByReflect(data);
		fullRequestParams(nameValuePairs);
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// The listener is called from the task's completion callback. A null response is the
			// only case mapped to onFail; any other goes to onComplete with the parsed JSON, which
			// can itself be null.
			AsyncTasks.safeExecuteOnExecutor(new DownloadTask(
					new DownloadTask.DownloadTaskListener() {
						@Override
						public void onComplete(String url,
								DownloadResponse downloadResponse) {
							if (downloadResponse == null) {
								httpHandleListener.onFail(url, "data is null");
								return;
							} else {
								httpHandleListener.onComplete(url,
										downloadResponse,
										ProcotolParseUtil.parse(downloadResponse));

							}
						}
					}), new HttpUriRequest[] { httpPost });
		} catch (Exception e) {
			// Only failures while building or submitting the request land here, reported
			// synchronously on the calling thread.
			EToolLog.d("fail to fetch data: ", e);
			httpHandleListener.onFail(url, e.getMessage());
		}

	}

	protected void handleRequest(String module, String view,
			final Object data, final HttpHandleListener httpHandleListener) {

		if (!AndroidUtils.isNetworkConnected(XiaoYouApplication.getInstance())) {
			ToastUtils.show(XiaoYouApplication.getInstance(), "连不上网络咯!");
			httpHandleListener.onFail("", "");
			return;
		}
		// Module and view go into the query unencoded; module feed with view feed_main_insert
		// gives a URL ending in ?module=feed&viewid=feed_main_insert&.
		String url = "http://host-two.example/ireader/module.s?module=" + module + "&viewid=" + view + "&";

		EToolLog.d("request url:" + url);
		List<NameValuePair> nameValuePairs = ReflectionUtil
				.getPostUrlDataByReflect(data);
		fullRequestParams(nameValuePairs);
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Same dispatch as the full-URL handleRequest: a null response goes to onFail, any
			// other to onComplete with its parsed JSON.
			AsyncTasks.safeExecuteOnExecutor(new DownloadTask(
					new DownloadTask.DownloadTaskListener() {
						@Override
						public void onComplete(String url,
								DownloadResponse downloadResponse) {
							if (downloadResponse == null) {
								httpHandleListener.onFail(url, "data is null");
								return;
							} else {
								httpHandleListener.onComplete(url,
										downloadResponse,
										ProcotolParseUtil.parse(downloadResponse));

							}
						}
					}), new HttpUriRequest[] { httpPost });
		} catch (Exception e) {
			EToolLog.d("fail to fetch data: ", e);
			httpHandleListener.onFail(url, e.getMessage());
		}

	}
}
