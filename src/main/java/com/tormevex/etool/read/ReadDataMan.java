/*
 * Lazily created singleton over SuperDataMan that requests reading articles with handle() and
 * keeps local state as JSON strings in preferences, written with EToolMan's shared Gson. List
 * requests share listArticles, which parses each reply and saves the daily and duokan lists under
 * fixed keys; menu lists are saved only when a caller passes them to saveCacheByMenu. Last-read,
 * history and favourite entries go through summary(), so their content is null. Reading statistics
 * form one map keyed by "yyyy-MM-dd" day: each update loads the whole map, edits today's entry via
 * todayStat and writes it all back.
 */
package com.tormevex.etool.read;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ReflectionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reading articles: network lists and details, plus local caches, last article, history,
 * favourites and per-day statistics kept as JSON in the shared preferences.
 */
public class ReadDataMan extends SuperDataMan {

    private static final String PREF_DAILY = "read_article_daily";
    private static final String PREF_DUOKAN = "read_article_duokan";
    /**
     * A prefix, not a whole key: menu code "x1" is cached under "read_article_menu_x1".
     */
    private static final String PREF_MENU = "read_article_menu_";
    private static final String PREF_LAST = "read_article_last";
    private static final String PREF_HISTORY = "read_article_history";
    private static final String PREF_FAVOR = "read_article_favor";
    private static final String PREF_STAT = "read_article_stat";

    private static ReadDataMan readDataMan = null;

    /**
     * One day of reading: distinct article ids opened, distinct words looked up, seconds read.
     */
    static class ReadDayStat {
        /**
         * The lists start empty in their initializers, so a new day, or a stored entry that lacks
         * a key, still has lists to add to. ids holds article ids as strings.
         */
        @Expose
        List<String> ids = new ArrayList<String>();
        @Expose
        List<String> words = new ArrayList<String>();
        @Expose
        int seconds;
    }

    private ReadDataMan() {

    }

    /**
     * synchronized, so two threads calling at once still share one instance.
     */
    public static synchronized ReadDataMan getReadDataMan() {
        if (readDataMan == null) {
            readDataMan = new ReadDataMan();
        }
        return readDataMan;
    }

    private void listArticles(String url, final String cacheKey, HttpModuleHandleListener httpModuleHandleListener) {
        handle(url, new HashMap<String, String>(), httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<ReadActicle> acticles = new ArrayList<ReadActicle>();
                try {
                    // The reply is read into an untyped HashMap, and
                    // ReflectionUtil.fillMapByReflect builds the article list from it.
                    Map r = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(ReadActicle.class, r);
                    if (cacheKey != null) {
                        // The cache is written inside the conversion, before the list is returned.
                        saveList(cacheKey, acticles);
                    }
                } catch (Exception e) {

                }
                // A parse failure returns the empty list and saves nothing, so a bad reply never
                // overwrites an existing cache.
                return acticles;
            }
        });
    }

    public void listDailyActicle(HttpModuleHandleListener httpModuleHandleListener) {
        listArticles("http://api.example/api/api.s?h=QueryReadDailyHandler", PREF_DAILY, httpModuleHandleListener);
    }

    public List<ReadActicle> loadDailyCache() {
        // Returns an empty list when nothing was cached yet or the stored JSON cannot be parsed.
        return loadList(PREF_DAILY);
    }

    public void listDuoKanReadArticle(HttpModuleHandleListener httpModuleHandleListener) {
        listArticles("http://api.example/api/api.s?h=QueryDuokanReadHandler", PREF_DUOKAN, httpModuleHandleListener);
    }

    public List<ReadActicle> loadDuoKanDailyCache() {
        return loadList(PREF_DUOKAN);
    }

    public void listActicleByMenu(String code, HttpModuleHandleListener httpModuleHandleListener) {
        // code is joined to the query as given. A null cache key means this reply is not saved
        // here; callers keep it with saveCacheByMenu.
        listArticles("http://api.example/api/api.s?h=QueryReadByCategoryHandler&code=" + code, null, httpModuleHandleListener);
    }

    public void saveCacheByMenu(String code, List<ReadActicle> acticles) {
        saveList(PREF_MENU + code, acticles);
    }

    public List<ReadActicle> loadCacheByMenu(String code) {
        return loadList(PREF_MENU + code);
    }

    /**
     * Full article (content, rawUrl). A missing or unreadable article goes to onFail.
     */
    public void listArticle(Long id, final HttpModuleHandleListener httpModuleHandleListener) {
        // The caller's listener is wrapped so that a null conversion result reaches onFail with
        // "data is null" instead of onComplete.
        handle("http://api.example/api/api.s?h=QueryDetailReadHandler&id=" + id, new HashMap<String, String>(),
                new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object input, String msg) {
                        httpModuleHandleListener.onFail(input, msg);
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        if (datas == null) {
                            httpModuleHandleListener.onFail(input, "data is null");
                        } else {
                            httpModuleHandleListener.onComplete(input, datas);
                        }
                    }
                }, new IHttpJsonConvert() {
                    @Override
                    public Object convert(String json) {
                        try {
                            Map r = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                            Object data = r.get("data");
                            // Only a JSON object under "data" becomes an article: {"data": {...}}
                            // is filled by reflection, while a missing key, null, array or string
                            // there gives null.
                            return data instanceof Map ? ReflectionUtil.fillObjectByReflect(ReadActicle.class, (Map) data) : null;
                        } catch (Exception e) {
                            // Parse and reflection errors also give null, which the wrapper turns
                            // into onFail.
                            return null;
                        }
                    }
                });
    }

    /**
     * Fire-and-forget, skipped offline. kind "1" opened, "2" looked-up word, "3" seconds read.
     */
    public void report(String payload, String kind) {
        // Reports made while offline are dropped, not queued.
        if (!AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // The payload is sent as the single "data" parameter and kind as the type query value. The
        // reply is converted to itself and then ignored by both empty callbacks.
        params.put("data", payload);
        handle("http://api.example/api/api.s?h=ReadStatHandler&type=" + kind, params, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
            }

            @Override
            public void onComplete(Object input, Object datas) {
            }
        }, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                return json;
            }
        });
    }

    public void saveLastReadActicle(ReadActicle acticle) {
        // summary stores a copy without content, leaving the caller's article unchanged.
        savePref(PREF_LAST, EToolMan.getMananger().getGson().toJson(summary(acticle)));
    }

    public ReadActicle getLastReadActicle() {
        String data = getPref(PREF_LAST, "");
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return EToolMan.getMananger().getGson().fromJson(data, ReadActicle.class);
        } catch (Exception e) {
            // Malformed stored JSON gives null, the same as no saved article.
            return null;
        }
    }

    /**
     * Newest first; an article read again moves to the head and counts once. Also counts the
     * article once for today's statistics.
     */
    public void saveHistoryReadActicle(ReadActicle acticle) {
        List<ReadActicle> historys = listHistorys();
        removeById(historys, acticle.getId());
        // Example: history [A, B, C] with B read again gives [B, A, C]. The list has no size
        // limit.
        historys.add(0, summary(acticle));
        saveList(PREF_HISTORY, historys);

        Map<String, ReadDayStat> stats = loadStats();
        ReadDayStat stat = todayStat(stats);
        // String.valueOf turns a null id into "null", which then counts as one id.
        String id = String.valueOf(acticle.getId());
        // Only distinct ids count per day, so reopening an article on the same day adds nothing.
        if (!stat.ids.contains(id)) {
            stat.ids.add(id);
        }
        saveStats(stats);
    }

    public List<ReadActicle> listHistorys() {
        return loadList(PREF_HISTORY);
    }

    public void removeAllHistory() {
        // An empty string makes loadList return an empty list; the daily statistics are kept.
        savePref(PREF_HISTORY, "");
    }

    public int getTotalHistorySize() {
        return listHistorys().size();
    }

    public void saveHistoryReadArticleStat(String articleId, int seconds) {
        Map<String, ReadDayStat> stats = loadStats();
        // Seconds add up across calls: 90 and then 45 on one day store 135.
        todayStat(stats).seconds += seconds;
        saveStats(stats);
    }

    public int getTotalReadDay() {
        int days = 0;
        for (ReadDayStat stat : loadStats().values()) {
            // A day counts when it has an opened article or a positive number of seconds; word
            // lookups alone do not count.
            if (stat.ids.size() > 0 || stat.seconds > 0) {
                days++;
            }
        }
        return days;
    }

    public void saveWordStat(String word) {
        Map<String, ReadDayStat> stats = loadStats();
        ReadDayStat stat = todayStat(stats);
        // Words are compared exactly as given, so case differences make separate entries.
        if (!stat.words.contains(word)) {
            stat.words.add(word);
        }
        saveStats(stats);
    }

    /**
     * Distinct words looked up over all days.
     */
    public int getWordsSize() {
        List<String> words = new ArrayList<String>();
        for (ReadDayStat stat : loadStats().values()) {
            for (String w : stat.words) {
                if (!words.contains(w)) {
                    words.add(w);
                }
            }
        }
        return words.size();
    }

    /** Articles read per day over the last 7 days ("MM-dd" -> count, oldest first). */
    public Map<String, Object> listRecentReadDay() {
        return listRecent(0);
    }

    /** Minutes read per day over the last 7 days. */
    public Map<String, Object> listRecentReadDuration() {
        return listRecent(1);
    }

    /** Words looked up per day over the last 7 days. */
    public Map<String, Object> listRecentWordStats() {
        return listRecent(2);
    }

    private Map<String, Object> listRecent(int kind) {
        Map<String, ReadDayStat> stats = loadStats();
        Map<String, Object> results = new LinkedHashMap<String, Object>();
        // The walk starts six days back and steps forward one day per loop, giving seven keys from
        // six days ago to today, oldest first. LinkedHashMap keeps that order.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -6);
        for (int i = 0; i < 7; i++) {
            // Lookup keys use the same "yyyy-MM-dd" pattern as todayStat; if either pattern
            // changes, stored days are no longer found.
            ReadDayStat stat = stats.get(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
            int value = 0;
            if (stat != null) {
                // kind 0 counts distinct articles, kind 1 gives whole minutes by integer division
                // (119 seconds gives 1), and any other kind counts words.
                value = kind == 0 ? stat.ids.size() : kind == 1 ? stat.seconds / 60 : stat.words.size();
            }
            // Output keys are "MM-dd", and days with no entry still appear with 0.
            results.put(new SimpleDateFormat("MM-dd").format(c.getTime()), value);
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        return results;
    }

    public boolean containFavor(ReadActicle acticle) {
        for (ReadActicle ra : listFavors()) {
            // Entries with a null id never match, even when the given article's id is also null.
            if (ra.getId() != null && ra.getId().equals(acticle.getId())) {
                return true;
            }
        }
        return false;
    }

    public void saveFavorReadActicle(ReadActicle acticle) {
        List<ReadActicle> favors = listFavors();
        removeById(favors, acticle.getId());
        // Saving an existing favourite again moves it to the head instead of adding a second copy.
        favors.add(0, summary(acticle));
        saveList(PREF_FAVOR, favors);
    }

    public void removeFavor(ReadActicle acticle) {
        List<ReadActicle> favors = listFavors();
        removeById(favors, acticle.getId());
        saveList(PREF_FAVOR, favors);
    }

    public List<ReadActicle> listFavors() {
        return loadList(PREF_FAVOR);
    }

    public int getFavorSize() {
        return listFavors().size();
    }

    private static void removeById(List<ReadActicle> acticles, Long id) {
        // Walking from the end lets remove(i) run without shifting entries still to be visited,
        // and every match is removed, not just the first.
        for (int i = acticles.size() - 1; i >= 0; i--) {
            if (acticles.get(i).getId() != null && acticles.get(i).getId().equals(id)) {
                acticles.remove(i);
            }
        }
    }

    /**
     * Stored lists keep no article body: every reopen fetches the article again by id.
     */
    private static ReadActicle summary(ReadActicle acticle) {
        // A Gson round trip makes a separate copy, so clearing content below leaves the caller's
        // article intact. The copy keeps only what the shared Gson writes and reads.
        ReadActicle ra = EToolMan.getMananger().getGson().fromJson(
                EToolMan.getMananger().getGson().toJson(acticle), ReadActicle.class);
        ra.setContent(null);
        return ra;
    }

    private void saveList(String key, List<ReadActicle> acticles) {
        savePref(key, EToolMan.getMananger().getGson().toJson(acticles));
    }

    private List<ReadActicle> loadList(String key) {
        String data = getPref(key, "");
        List<ReadActicle> acticles = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                acticles = EToolMan.getMananger().getGson().fromJson(data, new TypeToken<List<ReadActicle>>() {
                }.getType());
            } catch (Exception e) {
            }
        }
        // A missing key, an empty value, bad JSON or a null result all give a new empty list that
        // callers may change and save.
        return acticles == null ? new ArrayList<ReadActicle>() : acticles;
    }

    private Map<String, ReadDayStat> loadStats() {
        String data = getPref(PREF_STAT, "");
        Map<String, ReadDayStat> stats = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                stats = EToolMan.getMananger().getGson().fromJson(data, new TypeToken<HashMap<String, ReadDayStat>>() {
                }.getType());
            } catch (Exception e) {
            }
        }
        // Same fallback as loadList: any unreadable state gives a new empty map.
        return stats == null ? new HashMap<String, ReadDayStat>() : stats;
    }

    private void saveStats(Map<String, ReadDayStat> stats) {
        // The whole map is rewritten each time and old days are never removed, so it gains one
        // entry for each day on which statistics are saved.
        savePref(PREF_STAT, EToolMan.getMananger().getGson().toJson(stats));
    }

    private static ReadDayStat todayStat(Map<String, ReadDayStat> stats) {
        // Today is taken from the device clock and default time zone.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        ReadDayStat stat = stats.get(day);
        if (stat == null) {
            stat = new ReadDayStat();
            // A new entry is put into the map at once, so the caller's edits reach preferences
            // when the map is saved.
            stats.put(day, stat);
        }
        return stat;
    }
}
