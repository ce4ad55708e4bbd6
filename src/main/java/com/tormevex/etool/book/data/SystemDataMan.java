/*
 * Keeps the app's settings and small caches as named preferences through the inherited savePref
 * and getPref calls, all reached through one shared instance from getSystemDataMan. Most settings
 * are setter and getter pairs on one key, and several one-time flags hold the text "true" until
 * their setter writes "false". It also owns one lazily built MediaPlayer for playing a path or
 * URL, and a category list that is loaded from a JSON preference and then kept in memory.
 */
package com.tormevex.etool.book.data;

import android.media.MediaPlayer;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.SuperDataMan;

import java.util.ArrayList;
import java.util.List;

public class SystemDataMan extends SuperDataMan {

    public static int MARKET_REMIND_TIMES = 10;
    public static boolean isBookReadChange = false;
    public static boolean isReadChange = false;

    /**
     * Volatile, so a value written on one thread is seen by readers on other threads.
     */
    public static volatile boolean isWifi = false;

    private static SystemDataMan systemDataMan;
    private static MediaPlayer mMediaPlayer;

    private SystemDataMan() {

    }

    public void saveRefreshTime(long t) {
        savePref("config_refreshtime", t);
    }

    public long getRefreshTime() {
        return getPref("config_refreshtime", 0L);
    }


    /**
     * Synchronized on the class, so two threads calling at once cannot both see null and build two
     * instances; the private constructor makes this the only way to get one.
     */
    public synchronized static SystemDataMan getSystemDataMan() {
        if (systemDataMan == null) {
            systemDataMan = new SystemDataMan();
        }
        return systemDataMan;
    }

    public synchronized MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            // The first call builds the player from the bundled raw resource office; later calls
            // return that same player, which startMediaPlayer then points at other sources.
            mMediaPlayer = MediaPlayer.create(EToolApplication.getInstance(), R.raw.office);
        }
        return mMediaPlayer;
    }

    public synchronized void startMediaPlayer(String pathurl) {
        MediaPlayer player = getMediaPlayer();
        // reset puts the player back in its idle state, which setDataSource requires, whatever it
        // was doing before.
        player.reset();
        try {
            player.setDataSource(pathurl);
            // prepare blocks until the source is ready; an exception from setting the source,
            // preparing or starting is caught, so the player just stays unstarted.
            player.prepare();
            player.start();
        } catch (Exception e) {
        }
    }

    private static List<String> allCategories;

    public static List<String> listAllCategories() {
        // The stored JSON is parsed only on the first call; after that, this cached list or
        // whatever setAllCategories last assigned is returned. With nothing stored, the default
        // "[]" gives an empty list.
        if (allCategories == null) {
            String data = getPref("datacache_categories", "[]");
            allCategories = EToolMan.getMananger().getGson().fromJson(data, ArrayList.class);
        }
        return allCategories;
    }

    public static void setAllCategories(List<String> cs) {
        allCategories = cs;
        // A null or empty list replaces the in-memory cache but is not written, so after a restart
        // listAllCategories reads the last non-empty list that was saved.
        if (cs != null && cs.size() > 0) {
            String str = EToolMan.getMananger().getGson().toJson(cs);
            savePref("datacache_categories", str);
        }
    }

    String[] levels = new String[]{"High School", "CET4", "CET6", "TOEFL", "IELTS", "GRE"};
    /**
     * Returns the index of name in levels, ignoring case, or -1 if it is absent: "cet6" gives 2
     * and "TOEIC" gives -1.
     */
    public int getLevel(String name) {
        int l = -1;
        for(int i = 0; i < levels.length; i ++) {
            if(levels[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return l;
    }

    public void setLevel(Integer level) {
        savePref("config_level_new", String.valueOf(level));
    }

    public int getLevel() {
        // The level is stored as text; with nothing saved, the default "5" gives 5, which is the
        // index of "GRE" in levels.
        String levels = getPref("config_level_new", "5");
        return Integer.parseInt(levels);
    }

    public void saveTranslateLevel(int level) {
        savePref("config_t_level", level);
    }

    public int getTranslateLevel() {
        return getPref("config_t_level", 1);
    }

    public void saveDayNight(int daynight) {
        // Each save also raises the flag that getDayNightThemeChanged reads, even when the value
        // saved is unchanged.
        savePref("config_day_night", daynight);
        saveDayNightThemeChanged(true);
    }

    public int getDayNight() {
        return getPref("config_day_night", 0);
    }

    public void setPushEnable(int ischeckPush) {
        savePref("config_push", ischeckPush);
    }

    public boolean isPushEnable() {
        // With nothing saved, the default 1 means enabled; any stored value other than 1 means
        // disabled.
        return (getPref("config_push", 1) == 1);
    }
    public void setSaveFlowModel(int isSave) {
        savePref("config_saveflow", isSave);
    }

    public boolean isSaveFlowModel() {
        return (getPref("config_saveflow", 1) == 1);
    }

    public void setSaveFlowFirst() {
        savePref("config_saveflow_first", 0);
    }

    public boolean isSaveFlowFirst() {
        return (getPref("config_saveflow_first", 1) == 1);
    }
    public boolean getDayNightThemeChanged() {
        return (getPref("config_day_night_theme_changed", 0) == 1);
    }

    public void saveDayNightThemeChanged(boolean daynightChanged) {
        savePref("config_day_night_theme_changed", (daynightChanged == true ? 1 : 0));
    }

    public void saveFontSize(int size) {
        savePref("config_fontsize", size);
    }

    public int getFontSize() {
        return getPref("config_fontsize", 1);
    }

    public void saveBrowserFontSize(int size) {
        savePref("config_browser_fontsize", size);
    }

    public int getBrowserFontSize() {
        return getPref("config_browser_fontsize", 0);
    }

    public void saveBrowserLevel(int browserLevel) {
        savePref("config_browser_level", browserLevel);
    }

    public int getBrowserLevel() {
        return getPref("config_browser_level", 0);
    }

    public boolean isFirtLevelSet() {
        // Reads true until setFirtLevelSet stores "false"; the one-time flags below follow the
        // same pattern, each with its own key.
        return "true".equals(getPref("config_levelset_v1.0.4", "true"));
    }

    public void setFirtLevelSet() {
        savePref("config_levelset_v1.0.4", "false");
    }

    public boolean isWhatsNew() {
        return "true".equals(getPref("config_whatsnew_v1.0", "true"));
    }

    public void setWhatsNewFirst() {
        savePref("config_whatsnew_v1.0", "false");
    }

    public boolean isFirstCatchTips() {
        return "true".equals(getPref("config_catchwordtip_v1.2.0", "true"));
    }

    public void saveFirstCatchTips() {
        savePref("config_catchwordtip_v1.2.0", "false");
    }

    public boolean isFirstBookCatchTips() {
        return "true".equals(getPref("config_book_catchwordtip_v1.0.0", "true"));
    }

    public void saveFirstBookCatchTips() {
        savePref("config_book_catchwordtip_v1.0.0", "false");
    }

}
