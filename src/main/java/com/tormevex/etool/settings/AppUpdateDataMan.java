/*
 * Fetches the latest app update description from a server and records whether the update prompt
 * was shown today. listAppUpdate checks connectivity and posts form-encoded parameters on a
 * background task. It turns the JSON reply into an AppUpdate for the listener's onComplete, and
 * every failure path calls onFail instead. isShowUpdateToday and setShowUpdateToday share one
 * preference key holding a date string. The class is a lazily created singleton.
 */
package com.tormevex.etool.settings;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.common.DownloadResponse;
import com.tormevex.etool.common.DownloadTask;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.common.util.AsyncTasks;
import com.tormevex.etool.login.UserConfig;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ProcotolParseUtil;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.common.EToolLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class AppUpdateDataMan extends SuperDataMan {

    private AppUpdateDataMan() {
    }

    private static AppUpdateDataMan appUpdateDataMan;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized AppUpdateDataMan getAppUpdateDataMan() {
        if (appUpdateDataMan == null) {
            appUpdateDataMan = new AppUpdateDataMan();
        }
        return appUpdateDataMan;
    }

    public void listAppUpdate(final HttpModuleHandleListener httpModuleHandleListener) {
        String url = "https://api.example/app/api.s?h=" + UserConfig.APP_UPDATE_HANDLER;
        Map<String, Object> params = new HashMap<String, Object>();

        // Offline, a "cannot connect to the network" toast appears and onFail runs at once with
        // empty arguments; no request is made.
        if (!AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
            ToastUtils.show(EToolApplication.getInstance(), "连不上网络咯!");
            httpModuleHandleListener.onFail("", "");
            return;
        }

        EToolLog.d("request url:" + url);
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        // fullRequestParams fills the form parameters that become the POST body below.
        fullRequestParams(parameters);
        try {
            HttpPost request = new HttpPost(url);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

            HttpEntity entity = new UrlEncodedFormEntity(parameters);
            request.setEntity(entity);

            // The callback's url parameter shadows the outer url, so listeners receive the url the
            // task reports.
            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String url, DownloadResponse result) {

                    if (result == null) {
                        httpModuleHandleListener.onFail(url, "data is null");
                        return;
                    }

                    // A null parse result and any missing or mistyped field both end in onFail;
                    // onComplete runs only after title, url, remark, ver and verCode are all read.
                    JSONObject jsonObject = ProcotolParseUtil.parse(result);

                    if (jsonObject != null) {
                        try {
                            AppUpdate appUpdate = new AppUpdate();
                            String title = jsonObject.getString("title");
                            appUpdate.setTitle(title);
                            String appUrl = jsonObject.getString("url");
                            appUpdate.setUrl(appUrl);
                            String remark = jsonObject.getString("remark");
                            appUpdate.setRemark(remark);
                            String ver = jsonObject.getString("ver");
                            appUpdate.setVer(ver);
                            int verCode = jsonObject.getInt("verCode");
                            appUpdate.setVerCode(verCode);

                            httpModuleHandleListener.onComplete(url, appUpdate);
                        } catch (Exception e) {
                            httpModuleHandleListener.onFail(url, "json parse error");
                        }
                    } else {
                        httpModuleHandleListener.onFail(url, "json parse error");
                    }
                }
            }), new HttpUriRequest[]{request});
        } catch (Exception e) {
            // Errors while building or submitting the request, such as an encoding failure in
            // UrlEncodedFormEntity, are logged and reported with the exception message.
            EToolLog.d("fail to fetch data: ", e);
            httpModuleHandleListener.onFail(url, e.getMessage());
        }
    }

    /**
     * True only when the stored date equals today's date from TimeUtil.getDate, so the flag lapses
     * on the next calendar day.
     */
    public boolean isShowUpdateToday() {
        String dateStr = TimeUtil.getDate(System.currentTimeMillis());
        String date = getPref("config_update_today", "");
        return date.equals(dateStr);
    }

    /**
     * Writes today's date under the key isShowUpdateToday reads.
     */
    public void setShowUpdateToday() {
        String dateStr = TimeUtil.getDate(System.currentTimeMillis());
        savePref("config_update_today", dateStr);
    }
}
