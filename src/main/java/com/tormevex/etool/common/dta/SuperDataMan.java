/*
 * Gives the DataMans static typed getters and setters over the default shared preferences, plus a
 * path for form posts: handle wraps handleRequest, which turns the data into name-value pairs,
 * adds the client's aid and imei, posts them through DownloadTask and then converts the body for
 * the caller's listener. The converter and both listener callbacks run on the main thread, because
 * DownloadTask reports from onPostExecute. A missing network, or an error before the post is
 * queued, reaches onFail without any request being sent.
 */
package com.tormevex.etool.common.dta;

import android.content.SharedPreferences;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.common.ClientMetadata;
import com.tormevex.etool.common.DownloadResponse;
import com.tormevex.etool.common.DownloadTask;
import com.tormevex.etool.common.HttpResponses;
import com.tormevex.etool.common.SharedPreferencesHelper;
import com.tormevex.etool.common.util.AsyncTasks;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.ToastUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the etool DataMans: settings kept in the shared preferences and form posts whose body is
 * handed to a converter.
 */
public class SuperDataMan {

    public static final String SETTING_2G = "setting_2g_download";

    public static final String SETTING_PLAY_CLOSE = "setting_play_close";

    private static final String CONFIG_TO_MARKET_SCORES = "config_to_market_scores";

    /**
     * Looked up on every call from the application instance, so the static helpers work from any
     * class without a Context being passed.
     */
    private static SharedPreferences prefs() {
        return SharedPreferencesHelper.getSharedPreferences(EToolApplication.getInstance());
    }

    /**
     * commit writes synchronously and each setter commits one key, so a caller on the main thread
     * waits for that disk write.
     */
    public static void savePref(String name, String value) {
        prefs().edit().putString(name, value).commit();
    }

    public static String getPref(String name, String def) {
        return prefs().getString(name, def);
    }

    public static void savePref(String name, int value) {
        prefs().edit().putInt(name, value).commit();
    }

    public static int getPref(String name, int def) {
        return prefs().getInt(name, def);
    }

    public static void savePref(String name, long value) {
        prefs().edit().putLong(name, value).commit();
    }

    public static long getPref(String name, long def) {
        return prefs().getLong(name, def);
    }

    public static void savePref(String name, boolean value) {
        prefs().edit().putBoolean(name, value).commit();
    }

    public static boolean getPref(String name, boolean def) {
        return prefs().getBoolean(name, def);
    }

    /**
     * Once set, the flag stays true; nothing in this class clears it.
     */
    public static void setToMarketScores() {
        savePref(CONFIG_TO_MARKET_SCORES, true);
    }

    public static boolean isToMarketScores() {
        return getPref(CONFIG_TO_MARKET_SCORES, false);
    }

    /**
     * Appends aid and imei URL-encoded; if encoding throws, for example on a null value, the
     * exception is swallowed and any pair added before it stays in the list.
     */
    public void fullRequestParams(List<NameValuePair> data) {
        ClientMetadata clientMetadata = ClientMetadata.getInstance(EToolApplication.getInstance());
        String imei = clientMetadata.getImei();
        String auid = clientMetadata.getAuid();
        try {
            data.add(new BasicNameValuePair("aid", URLEncoder.encode(auid, "utf-8")));
            data.add(new BasicNameValuePair("imei", URLEncoder.encode(imei, "utf-8")));
        } catch (Exception e) {
        }
    }

    /**
     * Posts data (a name-value list, a map of plain values or a bean read by reflection) to url and hands the
     * converted body to the listener on the main thread.
     */
    protected void handle(String url, final Object data, final HttpModuleHandleListener httpModuleHandleListener,
                          final IHttpJsonConvert convert) {
        handleRequest(url, data, new HttpHandleListener() {
            @Override
            public void onFail(String url, String errMsg) {
                // The listener gets the original data object as its input, not the URL.
                httpModuleHandleListener.onFail(data, errMsg);
            }

            @Override
            public void onComplete(String url, DownloadResponse res, String response) {
                // convert runs here on the main thread, and its result, null included, is passed
                // on unchecked.
                httpModuleHandleListener.onComplete(data, convert.convert(response));
            }
        });
    }

    protected void handleRequest(String url, Object data, final HttpHandleListener httpHandleListener) {
        // With no network the user sees a toast and onFail gets an empty url and message, so no
        // request is queued.
        if (!AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
            ToastUtils.show("连不上网络咯!");
            httpHandleListener.onFail("", "");
            return;
        }
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // A List is taken as ready NameValuePairs; a Map's values go through String.valueOf
            // and URL encoding, so a null value becomes the text null; any other object is read
            // into pairs by reflection.
            if (data instanceof List<?>) {
                nameValuePairs.addAll((List<NameValuePair>) data);
            } else if (data instanceof Map<?, ?>) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                    nameValuePairs.add(new BasicNameValuePair(String.valueOf(entry.getKey()),
                            URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8")));
                }
            } else {
                nameValuePairs.addAll(ReflectionUtil.getPostUrlDataByReflect(data));
            }
            // Runs after the data pairs are in the list, so aid and imei follow them in the form.
            fullRequestParams(nameValuePairs);

            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String url, DownloadResponse downloadResponse) {
                    // DownloadTask gives null for a non-2xx status and for any failure; both reach
                    // onFail with the same message.
                    if (downloadResponse == null) {
                        httpHandleListener.onFail(url, "data is null");
                    } else {
                        httpHandleListener.onComplete(url, downloadResponse,
                                HttpResponses.asResponseString(downloadResponse));
                    }
                }
            }), new HttpUriRequest[]{httpPost});
        } catch (Exception e) {
            // Errors while building the pairs or the request are reported through onFail, not
            // thrown to the caller.
            httpHandleListener.onFail(url, e.getMessage());
        }
    }
}
