/*
 * Looks up words and translates sentences over HTTP, and caches word results as JSON in
 * preferences, behind one lazily created shared instance. query and queryLine each build a form
 * POST, hand it to a DownloadTask run through AsyncTasks, and report the outcome later to the
 * HttpModuleHandleListener. query1 answers at once without sending a request. getCacheQuery and
 * putCacheQuery build the same key from a fixed prefix plus the word, so a stored WordQuery is
 * found again by its word.
 */
package com.tormevex.etool.book.data;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.DownloadResponse;
import com.tormevex.etool.common.DownloadTask;
import com.tormevex.etool.common.HttpResponses;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.common.util.AsyncTasks;
import com.tormevex.etool.listen.WordQuery;
import com.tormevex.etool.util.ProcotolParseUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class SpeakDataMan extends SuperDataMan {

    private SpeakDataMan() {
    }

    private static SpeakDataMan speakDataMan;

    public static synchronized SpeakDataMan getSpeakDataMan() {
        if (speakDataMan == null) {
            speakDataMan = new SpeakDataMan();
        }
        return speakDataMan;
    }

    /**
     * Calls the listener before returning, on the caller's thread. The first argument is the
     * WordQuery itself and the second is a map holding it under wordResult. Nothing is sent, and a
     * null listener makes the call do nothing.
     */
    public void query1(final String word, final HttpModuleHandleListener httpModuleHandleListener) {

        WordQuery wq = new WordQuery();
        wq.setWord(word);
        wq.setMean("test");
        wq.setQueryTime(System.currentTimeMillis());
        wq.setSpell("test");

        if (httpModuleHandleListener != null) {
            Map<String, Object> datas = new HashMap<>();
            datas.put("wordResult", wq);
            httpModuleHandleListener.onComplete(wq, datas);
        }
    }

    /**
     * line is ignored, and a null or empty word returns without calling the listener.
     */
    public void queryNewWord(final String word, String line, final HttpModuleHandleListener httpModuleHandleListener) {
        if (!TextUtils.isEmpty(word)) {
            query(word, httpModuleHandleListener);
        }
    }

    /**
     * The listener must not be null, because it is called without a check. On success it receives
     * the word and a map holding the parsed WordQuery under wordResult, the same key query1 uses.
     */
    public void query(final String word, final HttpModuleHandleListener httpModuleHandleListener) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("q", word));
        nameValuePairs.add(new BasicNameValuePair("pos", "yidu"));
        nameValuePairs.add(new BasicNameValuePair("type", "1"));
        try {
            String url = "http://dict.youdao.com/jsonresult";
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type",
                    "application/x-www-form-urlencoded; charset=utf-8");

            // The fields are form-encoded as UTF-8, so non-ASCII letters are percent-encoded from
            // their UTF-8 bytes.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

            DownloadTask downloadTask = new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String url, DownloadResponse downloadResponse) {

                    if (downloadResponse == null) {
                        httpModuleHandleListener.onFail(url, "data is null");
                    } else {
                        Map<String, Object> result = new HashMap<String, Object>();
                        result.put("wordResult", ProcotolParseUtil.parseWordQuery(downloadResponse, word));
                        httpModuleHandleListener.onComplete(word, result);
                    }
                }
            });

            AsyncTasks.safeExecuteOnExecutor(downloadTask, new HttpUriRequest[]{httpPost});
        } catch (Exception e) {
            // An error while building or starting the request reaches onFail at once with the
            // fixed endpoint.
            httpModuleHandleListener.onFail("http://dict.youdao.com/jsonresult", e.getMessage());

        }

    }

    public void queryLine(final String line, final HttpModuleHandleListener httpModuleHandleListener) {
        try {
            // String.valueOf turns a null line into the text null. The line travels URL-encoded in
            // the query string, so hello world becomes hello+world.
            String url = "http://fanyi.youdao.com/openapi.do?keyfrom=YOUR_KEYFROM&key=YOUR_API_KEY&type=data&doctype=json&version=1.1&q="
                    + URLEncoder.encode(String.valueOf(line), "utf-8");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("q", "1"));

            // The form body holds q=1 plus whatever fullRequestParams adds to the same list.
            fullRequestParams(nameValuePairs);

            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            DownloadTask downloadTask = new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String url, DownloadResponse downloadResponse) {
                    if (downloadResponse == null) {
                        httpModuleHandleListener.onFail(url, "data is null");
                    } else {
                        // If the first entry of the translation array cannot be read, the error is
                        // logged and an empty string goes through onComplete, not onFail. Callers
                        // must therefore treat an empty result as no translation.
                        String translateLine = "";
                        try {
                            translateLine = HttpResponses.asJsonObject(downloadResponse).getJSONArray("translation")
                                    .getString(0);
                        } catch (Exception e) {
                            Log.w("translateline", e);
                        }
                        // Unlike query, the second argument is the translated String rather than a
                        // map.
                        httpModuleHandleListener.onComplete(line, translateLine);
                    }
                }
            });
            AsyncTasks.safeExecuteOnExecutor(downloadTask, new HttpUriRequest[]{httpPost});
        } catch (Exception e) {
            httpModuleHandleListener.onFail("", e.getMessage());
        }

    }


    public WordQuery getCacheQuery(String word) {
        String result = getPref("wordv1.0.6_" + word, "");

        WordQuery wordQuery = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                // Malformed stored JSON is swallowed and gives null, just like a missing key, so
                // null means not cached or unreadable.
                wordQuery = EToolMan.getMananger().getGson().fromJson(result, WordQuery.class);
            } catch (JsonSyntaxException e) {
            }
        }
        return wordQuery;
    }

    public void putCacheQuery(WordQuery wordQuery) {
        // A null query or an empty word stores nothing, and a later put for the same word replaces
        // the earlier entry.
        if (wordQuery != null && !TextUtils.isEmpty(wordQuery.getWord())) {
            String result = EToolMan.getMananger().getGson().toJson(wordQuery);
            savePref("wordv1.0.6_" + wordQuery.getWord(), result);
        }
    }

    /**
     * Static and concurrent, so a single map is shared by every instance and thread; it maps Long
     * keys to News values.
     */
    private static Map<Long, News> newsAnotationMap = new ConcurrentHashMap<Long, News>();
}
