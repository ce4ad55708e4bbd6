/*
 * Serves the gaokao screens from one lazily made instance: sign-in state in the preferences,
 * category and article lists fetched by form post and turned into beans by reflection, a JSON copy
 * of each category's articles kept in the preferences, and word book figures taken from
 * CetDataMan. The fetch methods post an empty form, so only the aid and imei parameters go with
 * the query in the URL.
 */
package com.tormevex.etool.gaokao;

import android.text.TextUtils;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.cet.CetDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The gaokao tabs' data: the daily sign-in, the category index, the articles of a category (with a
 * cache per category code) and the word statistics of the plan tab.
 */
public class GaokaoDataMan extends SuperDataMan {

    private static GaokaoDataMan gaokaoDataMan = null;

    private GaokaoDataMan() {

    }

    /**
     * synchronized so two threads cannot each build their own instance.
     */
    public static synchronized GaokaoDataMan getDataMan() {
        if (gaokaoDataMan == null) {
            gaokaoDataMan = new GaokaoDataMan();
        }
        return gaokaoDataMan;
    }

    public boolean isTodaySignIn() {
        // Compares today's date text with the stored one; before the first sign-in the stored
        // value is empty and the result is false.
        return TimeUtil.getDate(System.currentTimeMillis()).equals(getPref("gaokao_signin_date", ""));
    }

    /**
     * Marks today as signed and counts one more day.
     */
    public void signIn() {
        savePref("gaokao_signin_date", TimeUtil.getDate(System.currentTimeMillis()));
        // The count rises on every call, a second one on the same day included, so callers check
        // isTodaySignIn first.
        savePref("gaokao_signin_day", getSignInDay() + 1);
    }

    public int getSignInDay() {
        return getPref("gaokao_signin_day", 0);
    }

    public void listCategoryIndex(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://api.example/api/api.s?h=QueryGaokaoCategoryIndexHandler";
        handle(url, new HashMap<String, String>(), httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<GaokaoCategoryItem> items = new ArrayList<GaokaoCategoryItem>();
                // An unreadable reply leaves this empty list in place, so the listener gets an
                // empty list rather than null.
                try {
                    Map r = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    items = ReflectionUtil.fillMapByReflect(GaokaoCategoryItem.class, r);
                } catch (Exception e) {

                }
                return items;
            }
        });
    }

    public void listActicleByCategory(String code, HttpModuleHandleListener httpModuleHandleListener) {
        // The code is appended to the query string as given.
        String url = "http://api.example/api/api.s?h=QueryTataHistoryCategoryIndexHandler&code=" + code;
        handle(url, new HashMap<String, String>(), httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<TataActicle> acticles = new ArrayList<TataActicle>();
                try {
                    Map r = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(TataActicle.class, r);
                } catch (Exception e) {

                }
                return acticles;
            }
        });
    }

    public void saveCacheByCategory(String code, List<TataActicle> las) {
        // Stored as a JSON array under one key per category code, overwriting any earlier copy.
        savePref("gaokao_acticle_category_" + code, EToolMan.getMananger().getGson().toJson(las));
    }

    /**
     * Never null: a code with nothing saved gives an empty list.
     */
    public List<TataActicle> loadCacheByCategory(String code) {
        String data = getPref("gaokao_acticle_category_" + code, "");
        if (TextUtils.isEmpty(data)) {
            return new ArrayList<TataActicle>();
        }
        List<Map<String, Object>> lid = EToolMan.getMananger().getGson().fromJson(data, List.class);
        // Wrapped under datas so the reflection helper reads the cached array the same way as a
        // server reply.
        Map<String, Object> r = new HashMap<String, Object>();
        r.put("datas", lid);
        return ReflectionUtil.fillMapByReflect(TataActicle.class, r);
    }

    /**
     * Both exams share one word book, so the count and the seven-day figures come from CetDataMan.
     */
    public int getRememberedCount() {
        return CetDataMan.getDataMan().getRememberedCount();
    }

    public Map<String, Object> listRecentWordStats() {
        return CetDataMan.getDataMan().listRecentWordStats();
    }
}
