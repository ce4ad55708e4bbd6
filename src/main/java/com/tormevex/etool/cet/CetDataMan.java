package com.tormevex.etool.cet;

import android.text.TextUtils;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.etool.wordbook.WordBook;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The exam level sent as the index "type", the words of an article or word menu (fetched and kept
 * in the preferences), and the word book statistics of the plan tabs.
 */
public class CetDataMan extends SuperDataMan {

    /**
     * Word menus are cached as the words of "article" code with this type.
     */
    public static final String TYPE_MENU = "menu";

    private static CetDataMan cetDataMan = null;

    private CetDataMan() {

    }

    public static synchronized CetDataMan getDataMan() {
        if (cetDataMan == null) {
            cetDataMan = new CetDataMan();
        }
        return cetDataMan;
    }

    /**
     * The gaokao app always studies for the gaokao, so its level is written on every start.
     */
    public void saveGaokaoLevel() {
        savePref("cet_level", "gaokao");
    }

    public String getCetLevel() {
        return getPref("cet_level", "cet4");
    }

    public int getRememberedCount() {
        return WordBookSQLDataMan.getDbDataManager().listWordSize();
    }

    /**
     * Words added to the word book on each of the last 7 days, oldest first, keyed "MM-dd".
     */
    public Map<String, Object> listRecentWordStats() {
        long day = 24 * 60 * 60 * 1000L;
        long today = TimeUtil.getDate(TimeUtil.getDate(System.currentTimeMillis()));
        Map<String, Object> stat = new LinkedHashMap<String, Object>();
        for (int i = 6; i >= 0; i--) {
            stat.put(TimeUtil.getDateMD(today - i * day), 0);
        }
        List<String[]> rows = WordBookSQLDataMan.getDbDataManager().getSystemDbContext().queryList(
                "select time from wordbook where time >= ?", new String[]{String.valueOf(today - 6 * day)});
        for (String[] row : rows) {
            String key = TimeUtil.getDateMD(Long.parseLong(row[0]));
            if (stat.containsKey(key)) {
                stat.put(key, (Integer) stat.get(key) + 1);
            }
        }
        return stat;
    }

    /**
     * Never null: empty when nothing is cached for the article and type.
     */
    public List<WordBook> loadCacheActicleWords(String articleId, String type) {
        String data = getPref("cet_words_" + type + "_" + articleId, "");
        if (TextUtils.isEmpty(data)) {
            return new ArrayList<WordBook>();
        }
        List<Map<String, Object>> lid = EToolMan.getMananger().getGson().fromJson(data, List.class);
        Map<String, Object> r = new HashMap<String, Object>();
        r.put("datas", lid);
        return ReflectionUtil.fillMapByReflect(WordBook.class, r);
    }

    /**
     * Hands over the words (null when the reply cannot be read) and caches a readable reply.
     */
    public void listActicleWords(final String articleId, final String type, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://api.example/api/api.s?h=QueryActicleWordsHandler&id=" + articleId + "&type=" + type;
        handle(url, new HashMap<String, String>(), httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<WordBook> words = null;
                try {
                    Map r = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    words = ReflectionUtil.fillMapByReflect(WordBook.class, r);
                    savePref("cet_words_" + type + "_" + articleId, EToolMan.getMananger().getGson().toJson(words));
                } catch (Exception e) {

                }
                return words;
            }
        });
    }

    public boolean isCachedMenuWords(String code) {
        return loadCacheActicleWords(code, TYPE_MENU).size() > 0;
    }
}
