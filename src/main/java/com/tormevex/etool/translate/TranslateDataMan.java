/*
 * Keeps the translation history as a process-wide singleton list mirrored into a preference as
 * JSON, and sends translation and dictionary lookups over HTTP. getDataMan creates the instance
 * once and loads the stored history. addTranslate and deleteTranslate change the in-memory list
 * and rewrite the whole JSON each time, so after either call the preference matches the list.
 * queryLine and queryWord post UTF-8 form requests on a background DownloadTask and report back
 * through the caller's HttpModuleHandleListener, while updateTranslate sends a record through the
 * inherited handle call. Static helpers test whether text contains Chinese or is a single English
 * word.
 */
package com.tormevex.etool.translate;

import android.text.TextUtils;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.DownloadResponse;
import com.tormevex.etool.common.DownloadTask;
import com.tormevex.etool.common.HttpResponses;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.common.util.AsyncTasks;
import com.tormevex.etool.listen.WordQuery;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ProcotolParseUtil;
import com.tormevex.etool.util.ReflectionUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TranslateDataMan extends SuperDataMan {
    /**
     * Endpoint for whole-line translation; its query string is fixed, and queryLine sends the text
     * itself in the POST body.
     */
    private static final String EE_FANYI_HOST = "http://fanyi.youdao.com/appapi/translate?from=voice&doctype=json&model=MI_NOTE_LTE&mid=4.4.4&vendor=xiaomi&screen=1080x1920&version=2.3.0&keyfrom=YOUR_KEYFROM";
    private static final String Word_HOST = "http://dict.youdao.com/jsonresult";

    private static TranslateDataMan dataMan;
    /**
     * In-memory history in insertion order; listTranslate hands out this same list.
     */
    private List<Translate> translates = new ArrayList<Translate>();

    private TranslateDataMan() {
    }

    /**
     * Lazy creation under the class lock, so only one instance is built and its history is loaded
     * once, before any caller sees it.
     */
    public static synchronized TranslateDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new TranslateDataMan();
            dataMan.initTranslates();
        }
        return dataMan;
    }

    /**
     * The preference holds "notused" until setTranslateUsed writes "used", after which this
     * returns false.
     */
    public boolean isFirstUseTranslate() {
        String first = getPref("translate_config_first_use", "notused");
        return "notused".equals(first);
    }

    public void setTranslateUsed() {
        savePref("translate_config_first_use", "used");
    }

    private void initTranslates() {
        String json = getPref("translate_history", "[]");
        // Gson parses into a raw List whose entries are generic maps, not Translate objects; a
        // missing preference yields "[]", an empty list.
        List result = EToolMan.getMananger().getGson().fromJson(json, List.class);

        // The parsed list is wrapped under the key "datas" and passed to fillMapByReflect with
        // Translate.class, whose result becomes the history.
        Map<String, Object> datas = new HashMap<String, Object>();
        datas.put("datas", result);

        // Clearing first makes the load a full replacement, not an append.
        translates.clear();
        translates.addAll(ReflectionUtil.fillMapByReflect(Translate.class, datas));
    }


    public void addTranslate(Translate translate) {
        // Records with empty content are dropped and nothing is saved.
        if (!TextUtils.isEmpty(translate.getContent())) {
            translates.add(translate);

            // The entire history is serialized again on every add, so the cost of each save grows
            // with the size of the list.
            String json = EToolMan.getMananger().getGson().toJson(translates);
            savePref("translate_history", json);
        }
    }

    public void deleteTranslate(final Translate translate) {

        for (int i = 0; i < translates.size(); i++) {
            Translate ts = translates.get(i);
            // Matching uses Translate.equals and removes only the first match, so equal duplicates
            // stay; when nothing matches, the preference is not rewritten.
            if (ts.equals(translate)) {
                translates.remove(i);

                String json = EToolMan.getMananger().getGson().toJson(translates);
                savePref("translate_history", json);

                break;

            }
        }
    }

    public void deleteAllTranslate() {
        // Writes the empty JSON array to the preference, then clears the list held in memory.
        savePref("translate_history", "[]");
        translates.clear();
    }

    /**
     * Returns the live list, so edits made through it change memory but are not saved until the
     * next add or delete.
     */
    public List<Translate> listTranslate() {
        return translates;
    }

    /**
     * find() succeeds on any single character in U+4E00 to U+9FA5, so "ok中" counts as Chinese.
     */
    public static boolean isChinese(String str) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);

        return m.find();
    }

    /**
     * Anchored pattern of letters and hyphens only: "well-known" matches, while "hello world"
     * (space) and "" (needs at least one character) do not.
     */
    public static boolean isEngWord(String str) {
        Pattern p = Pattern.compile("^[a-zA-Z\\-]+$");
        Matcher m = p.matcher(str);

        return m.find();
    }

    /**
     * With no network connection this returns without sending anything.
     */
    public void updateTranslate(String content, String result, String speakUrl, String translate) {
        if (AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                // Each value is URL-encoded as UTF-8 before it is placed in the form pairs.
                nameValuePairs.add(new BasicNameValuePair("result", URLEncoder.encode(result, "utf-8")));
                nameValuePairs.add(new BasicNameValuePair("content", URLEncoder.encode(content, "utf-8")));
                nameValuePairs.add(new BasicNameValuePair("speakUrl", URLEncoder.encode(speakUrl, "utf-8")));
                nameValuePairs.add(new BasicNameValuePair("translate", URLEncoder.encode(translate, "utf-8")));
            } catch (Exception e) {

            }

            // The converter returns "ok" whatever the response body holds.
            handle("http://comment.example/api/api.s?h=UpdateTranslateHandler", nameValuePairs, new HttpModuleHandleListener() {
                @Override
                public void onFail(Object params, String mess) {

                }

                @Override
                public void onComplete(Object params, Object data) {

                }
            }, new IHttpJsonConvert() {
                @Override
                public Object convert(String jsonstr) {

                    return "ok";
                }
            });
        }
    }

    /**
     * Posts the text with type AUTO. On success the listener receives the original line as the tag
     * and a WordQuery pairing the line with its decoded translation.
     */
    public void queryLine(final String line, final HttpModuleHandleListener httpModuleHandleListener) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("q", line));
        nameValuePairs.add(new BasicNameValuePair("type", "AUTO"));
        // fullRequestParams receives the list after q and type are added and before it is encoded
        // into the body.
        fullRequestParams(nameValuePairs);

        try {
            HttpPost httpPost = new HttpPost(EE_FANYI_HOST);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

            // The form body is encoded as UTF-8, matching the charset in the Content-Type header.
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
            httpPost.setEntity(formEntity);

            // The request runs on a background executor; the listener's callbacks come from
            // DownloadTask's completion, not from this method.
            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String tag, DownloadResponse downloadResponse) {
                    if (downloadResponse == null) {
                        httpModuleHandleListener.onFail(tag, "data is null");
                    } else {
                        try {
                            JSONObject jobj = HttpResponses.asJsonObject(downloadResponse);
                            // The translation is read from fanyi.trans and then URL-decoded as
                            // UTF-8 before it is stored as the mean.
                            String means = jobj.getJSONObject("fanyi").getString("trans");
                            WordQuery wq = new WordQuery();
                            wq.setWord(line);
                            wq.setMean(URLDecoder.decode(means, "utf-8"));
                            httpModuleHandleListener.onComplete(line, wq);
                        } catch (Exception e) {
                            // Any missing key, JSON error or decoding failure ends up here as a
                            // failure with the task's tag.
                            httpModuleHandleListener.onFail(tag, "parse fanyi is null");
                        }
                    }
                }
            }), httpPost);

        } catch (Exception e) {
            // Failures while building the request report the endpoint URL as the tag.
            httpModuleHandleListener.onFail(EE_FANYI_HOST, e.getMessage());
        }
    }

    /**
     * Dictionary lookup for a single word. Unlike queryLine, it does not call fullRequestParams,
     * and parsing is left to ProcotolParseUtil.
     */
    public void queryWord(final String word, final HttpModuleHandleListener httpModuleHandleListener) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("q", word));
        nameValuePairs.add(new BasicNameValuePair("pos", "yidu"));
        nameValuePairs.add(new BasicNameValuePair("type", "1"));
        try {
            HttpPost httpPost = new HttpPost(Word_HOST);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
            httpPost.setEntity(formEntity);

            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String tag, DownloadResponse downloadResponse) {
                    if (downloadResponse == null) {
                        httpModuleHandleListener.onFail(tag, "data is null");
                    } else {
                        Map<String, Object> result = new HashMap<String, Object>();
                        // The listener receives a map whose single key "wordResult" holds the
                        // parsed lookup, with the word itself as the tag.
                        result.put("wordResult", ProcotolParseUtil.parseWordQuery(downloadResponse, word));

                        httpModuleHandleListener.onComplete(word, result);
                    }
                }
            }), httpPost);
        } catch (Exception e) {
            // As in queryLine, a failure building the request reports the endpoint URL as the tag.
            httpModuleHandleListener.onFail(Word_HOST, e.getMessage());
        }

    }
}
