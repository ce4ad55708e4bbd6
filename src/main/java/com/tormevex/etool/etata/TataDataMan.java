/*
 * Fetches article lists from the remote api handlers, turns each JSON reply into TataActicle or
 * TataActicleMenu lists, and mirrors the results into string preferences so the load methods can
 * rebuild them later. Each fetch method builds a URL and passes an IHttpJsonConvert to the
 * inherited handle; the converter both parses the reply and writes the cache, and the listener
 * receives whatever the converter returns. The cache loaders decode the stored JSON as a list of
 * maps and wrap it under "datas", so the same reflection helper that parses server replies
 * rebuilds the objects. Several fetches share one cache key, so a load returns the list from
 * whichever of them last succeeded.
 */
package com.tormevex.etool.etata;

import android.text.TextUtils;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.cet.CetDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class TataDataMan extends SuperDataMan {

    /**
     * Lazily created single instance, reached only through getDataMan.
     */
    private static TataDataMan tataDataMan = null;

    private TataDataMan() {

    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance; every later
     * call returns the same object.
     */
    public static synchronized TataDataMan getDataMan() {
        if (tataDataMan == null){
            tataDataMan = new TataDataMan();
        }
        return tataDataMan;
    }

    /**
     * The code is appended to the URL as given, with no encoding.
     */
    public void listDailyActicleByCategory(final String code, HttpModuleHandleListener httpModuleHandleListener){
        String url = "http://api.example/api/api.s?h=QueryTataHistoryCategoryIndexHandler&code=" + code;
        Map<String, String> params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<TataActicle> acticles = new ArrayList<TataActicle>();
                try {
                    Class c = TataActicle.class;
                    // Gson reads the reply as an untyped map, and fillMapByReflect builds the
                    // typed list from it; the cache loaders make the same call after placing their
                    // stored list under "datas".
                    Map r = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = (List<TataActicle>)ReflectionUtil.fillMapByReflect(c, r);
                    // Writes to the same key as listDailyActicle and
                    // listDuotingDailyActicleByCategory, so loadDailyCache returns whichever list
                    // was parsed last, not the list for this code.
                    saveDailyCache(acticles);
                }catch (Exception e){

                }

                // If parsing throws, the catch leaves the empty list in place and the listener
                // receives that; no failure is reported from here.
                return acticles;
            }
        });

    }

    /**
     * Rebuilds, from the raw reply saved by listTopListen, the same two lists its converter
     * returns, keyed "hots" and "tops". With nothing saved, or on any parse error, the map stays
     * empty, because both puts come after all the parsing.
     */
    public Map<String, Object> loadListenTopCache(){
        String data = getPref("etata_article_listentop", "");
        Map<String, Object> results;
        if (TextUtils.isEmpty(data)){
             results = new HashMap<String, Object>();
        }else{
            results = new HashMap<String, Object>();
            try{
                List<TataActicle> hotActicles = new ArrayList<TataActicle>();
                Class c = TataActicle.class;
                Map r = EToolMan.getMananger().getGson().fromJson(data, HashMap.class);
                hotActicles = (List<TataActicle>)ReflectionUtil.fillMapByReflect(c, r);

                // Copies the "tops" array over "datas" so that the next parse reads it; this has
                // to come after the hots parse, which read the original "datas".
                Object ot = r.get("tops");
                r.put("datas", ot);
                ReflectionUtil.fillMapByReflect(TataActicle.class, r);
                List<TataActicle> atls = ReflectionUtil.fillMapByReflect(TataActicle.class, r);

                results.put("hots", hotActicles);
                results.put("tops", atls);
            }catch (Exception e){

            }
        }

        return results;
    }

    /**
     * Stores the raw JSON reply rather than serialized objects, so loadListenTopCache has to parse
     * it in the server's shape.
     */
    public void saveListenTopCache(String data){
        savePref("etata_article_listentop", data);
    }

    public void listTopListen(final HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://api.example/api/api.s?h=QueryTopListenHandler";
        Map<String, String> params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                Map<String, Object> results = new HashMap<String, Object>();
                try{
                    List<TataActicle> hotActicles = new ArrayList<TataActicle>();
                    Class c = TataActicle.class;
                    Map r = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    hotActicles = (List<TataActicle>)ReflectionUtil.fillMapByReflect(c, r);

                    Object ot = r.get("tops");
                    r.put("datas", ot);
                    ReflectionUtil.fillMapByReflect(TataActicle.class, r);
                    List<TataActicle> atls = ReflectionUtil.fillMapByReflect(TataActicle.class, r);

                    results.put("hots", hotActicles);
                    results.put("tops", atls);
                    // Saved only after both lists have parsed, so a reply that throws during
                    // parsing never replaces the last cached reply.
                    saveListenTopCache(json);
                }catch (Exception e){

                }

                return results;
            }
        });
    }

    /**
     * Plain daily article list; the result goes to the shared daily cache read by loadDailyCache.
     */
    public void listDailyActicle(final HttpModuleHandleListener httpModuleHandleListener){

        String url = "http://api.example/api/api.s?h=QueryTataDailyActicleHandler";
        Map<String, String> params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<TataActicle> acticles = new ArrayList<TataActicle>();
                try {
                    Class c = TataActicle.class;
                    Map r = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = (List<TataActicle>)ReflectionUtil.fillMapByReflect(c, r);
                    saveDailyCache(acticles);
                }catch (Exception e){

                }

                return acticles;
            }
        });
    }

    /**
     * Sends a statistics request whose outcome is ignored: it is skipped entirely when no network
     * is reported, both callbacks are empty and the converter discards the reply. The id and type
     * are appended to the URL as given.
     */
    public void transferStat(String id, String type){
        if (AndroidUtils.isNetworkConnected(EToolApplication.getInstance())){
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // Uses the handle variant that takes a NameValuePair list; here the list is empty, so
            // all data travels in the query string.
            handle("http://api.example/api/api.s?h=StatHandler"+"&type="+type+"&id="+id, nameValuePairs, new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {

                }

                @Override
                public void onComplete(Object input, Object datas) {

                }
            }, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    Map<String, Object> results = new HashMap<String, Object>();
                    return results;
                }
            });
        }
    }

    /**
     * Index menu lists go to the new-daily cache. listCetDailyIndex, listGaokaoDailyIndex and
     * listDuotingDailyActicle write the same key, so loadNewDailyCache returns whichever list was
     * parsed last.
     */
    public void listNewDailyActicle(final HttpModuleHandleListener httpModuleHandleListener){
        String url = "http://api.example/api/api.s?h=QueryTataIndexHandler";
        Map<String, String> params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
                try {
                    Class c = TataActicleMenu.class;
                    Map r = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = (List<TataActicleMenu>)ReflectionUtil.fillMapByReflect(c, r);
                    saveNewDailyCache(acticles);
                }catch (Exception e){

                }

                return acticles;
            }
        });
    }

    public void listCetDailyIndex(final HttpModuleHandleListener httpModuleHandleListener){
        // The level is read from CetDataMan on each call, so a level change applies to the next
        // request.
        String url = "http://api.example/api/api.s?h=QueryCetIndexHandler&type=" + CetDataMan.getDataMan().getCetLevel();
        Map<String, String> params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
                try {
                    Class c = TataActicleMenu.class;
                    Map r = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = (List<TataActicleMenu>)ReflectionUtil.fillMapByReflect(c, r);
                    saveNewDailyCache(acticles);
                }catch (Exception e){

                }

                return acticles;
            }
        });
    }

    public void listGaokaoDailyIndex(final HttpModuleHandleListener httpModuleHandleListener){
        // Takes the same CET level value as the type parameter.
        String url = "http://api.example/api/api.s?h=QueryGaokaoIndexHandler&type="+ CetDataMan.getDataMan().getCetLevel();
        Map<String, String> params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
                try {
                    Class c = TataActicleMenu.class;
                    Map r = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = (List<TataActicleMenu>)ReflectionUtil.fillMapByReflect(c, r);
                    saveNewDailyCache(acticles);
                }catch (Exception e){

                }

                return acticles;
            }
        });
    }

    /**
     * Same parsing as listDailyActicleByCategory, with the result also written to the shared daily
     * cache key.
     */
    public void listDuotingDailyActicleByCategory(final String code, HttpModuleHandleListener httpModuleHandleListener){
        String url = "http://api.example/api/api.s?h=QueryDuotingHistoryCategoryIndexHandler&code=" + code;
        Map<String, String> params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<TataActicle> acticles = new ArrayList<TataActicle>();
                try {
                    Class c = TataActicle.class;
                    Map r = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = (List<TataActicle>)ReflectionUtil.fillMapByReflect(c, r);
                    saveDailyCache(acticles);
                }catch (Exception e){

                }

                return acticles;
            }
        });

    }

    public void listDailyLines(final HttpModuleHandleListener httpModuleHandleListener){
        String url = "http://api.example/api/api.s?h=QueryDailyLineHandler";
        Map<String, String> params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {

            @Override
            public Object convert(String json) {
                List<TataActicle> acticles = new ArrayList<TataActicle>();
                try {
                    Class c = TataActicle.class;
                    Map r = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = (List<TataActicle>)ReflectionUtil.fillMapByReflect(c, r);
                    // Kept under its own key, read back by getDailyLines, so it does not disturb
                    // the daily article cache.
                    saveDailyLines(acticles);
                }catch (Exception e){

                }

                return acticles;
            }
        });
    }

    public void listDuotingDailyActicle(final HttpModuleHandleListener httpModuleHandleListener){
        String url = "http://api.example/api/api.s?h=QueryDuotingIndexHandler";
        Map<String, String> params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {

            @Override
            public Object convert(String json) {
                List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
                try {
                    Class c = TataActicleMenu.class;
                    Map r = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = (List<TataActicleMenu>)ReflectionUtil.fillMapByReflect(c, r);
                    saveNewDailyCache(acticles);
                }catch (Exception e){

                }

                return acticles;
            }
        });
    }
    //<editor-fold desc="缓存">

    public List<TataActicleMenu> loadNewDailyCache(){
        // A missing or empty preference gives a new empty list instead of a parse.
        String data = getPref("etata_article_newdaily", "");
        List<TataActicleMenu> list;
        if (TextUtils.isEmpty(data)){
            list = new ArrayList<>();
        }else{
            // Gson turns the stored array into a list of maps; wrapping it under "datas" gives the
            // shape of a server reply, so fillMapByReflect rebuilds TataActicleMenu objects the
            // same way it does for fresh data.
            List<Map<String, Object>> lid = EToolMan.getMananger().getGson().fromJson(data, List.class);
            Map<String, Object> r = new HashMap();
            r.put("datas", lid);
            list = ReflectionUtil.fillMapByReflect(TataActicleMenu.class, r);

        }
        return list;
    }

    public void saveDailyLines(List<TataActicle> las){
        // Serialized with Gson into a JSON array, the form getDailyLines decodes.
        String data = EToolMan.getMananger().getGson().toJson(las);
        savePref("etata_article_dailyline", data);
    }


    /**
     * Returns an empty list when nothing has been saved; otherwise decodes the array written by
     * saveDailyLines.
     */
    public List<TataActicle> getDailyLines(){
        String data = getPref("etata_article_dailyline", "");
        List<TataActicle> list;
        if (TextUtils.isEmpty(data)){
            list = new ArrayList<>();
        }else{
            List<Map<String, Object>> lid = EToolMan.getMananger().getGson().fromJson(data, List.class);
            Map<String, Object> r = new HashMap();
            r.put("datas", lid);
            list = ReflectionUtil.fillMapByReflect(TataActicle.class, r);

        }
        return list;
    }

    public void saveNewDailyCache(List<TataActicleMenu> las){
        // Overwrites the previous menu list; there is one slot for all index kinds.
        String data = EToolMan.getMananger().getGson().toJson(las);
        savePref("etata_article_newdaily", data);
    }

    /**
     * Returns an empty list when nothing has been saved; otherwise decodes the array written by
     * saveDailyCache.
     */
    public List<TataActicle> loadDailyCache(){
        String data = getPref("etata_article_daily", "");
        List<TataActicle> list;
        if (TextUtils.isEmpty(data)){
            list = new ArrayList<>();
        }else{
            List<Map<String, Object>> lid = EToolMan.getMananger().getGson().fromJson(data, List.class);
            Map<String, Object> r = new HashMap();
            r.put("datas", lid);
            list = ReflectionUtil.fillMapByReflect(TataActicle.class, r);

        }
        return list;
    }

    public void saveDailyCache(List<TataActicle> las){
        String data = EToolMan.getMananger().getGson().toJson(las);
        savePref("etata_article_daily", data);
    }

    /**
     * Each category code gets its own key; for example, code "abc" is stored under
     * etata_article_daily_abc and is read only by loadDailyCacheByCategory with the same code.
     */
    public void saveDailyCacheByCategory(String code, List<TataActicle> las){
        String data = EToolMan.getMananger().getGson().toJson(las);
        savePref("etata_article_daily_" + code, data);
    }

    public List<TataActicle> loadDailyCacheByCategory(String code){
        // An unknown or never-saved code finds an empty preference and yields an empty list.
        String data = getPref("etata_article_daily_" + code, "");
        List<TataActicle> list;
        if (TextUtils.isEmpty(data)){
            list = new ArrayList<>();
        }else{
            List<Map<String, Object>> lid = EToolMan.getMananger().getGson().fromJson(data, List.class);
            Map<String, Object> r = new HashMap();
            r.put("datas", lid);
            list = ReflectionUtil.fillMapByReflect(TataActicle.class, r);

        }
        return list;
    }
    //</editor-fold>
}
