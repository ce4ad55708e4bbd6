/*
 * A single shared instance that wraps the listening HTTP requests and the local stores. Each
 * request goes through the inherited handle with a converter that turns the JSON reply into one
 * article, a list of beans or the raw text, and the result reaches the caller's listener. Local
 * lists are kept as Gson JSON under preference keys and are reloaded and rewritten whole on every
 * change, with articles matched by id. Saving the last article also adds an id@date entry to a
 * set, from which the history counts and the seven-day chart are computed.
 */
package com.tormevex.etool.listen;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Listening articles and menus from the server, plus the local stores kept in preferences:
 * downloads, favourites, menu caches, the last article, the listening history and the play mode.
 */
public class ListenDataMan extends SuperDataMan {

    private static final String KEY_DOWNLOADS = "listen_download_list";
    private static final String KEY_FAVORS = "listen_favor_list";
    private static final String KEY_LAST = "listen_last_acticle";
    /**
     * The key is public so code outside this class can read when the last article was saved.
     */
    public static final String KEY_LAST_TIME = "listen_last_time";
    private static final String KEY_HISTORY = "listen_history";
    private static final String KEY_PLAY_MODEL = "listen_play_model";
    /**
     * The prefix is joined with a menu id, e.g. menu 42 is cached under listen_menu_acticles_42.
     */
    private static final String KEY_MENU_CACHE = "listen_menu_acticles_";

    /**
     * The names follow play-model order 0, 1, 2, so the array index must match the values
     * getPlayModel returns.
     */
    private static final String[] PLAY_MODEL_NAMES = {"单曲循环", "列表循环", "随机播放"};

    private static ListenDataMan listenDataMan = null;

    private ListenDataMan() {
    }

    /**
     * The method is synchronized so two threads calling it at once cannot create two instances.
     */
    public static synchronized ListenDataMan getListenDataMan() {
        if (listenDataMan == null) {
            listenDataMan = new ListenDataMan();
        }
        return listenDataMan;
    }

    //<editor-fold desc="网络">

    public void listArticle(Long id, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://api.example/api/api.s?h=QueryDetailListenHandler&id=" + id;
        handle(url, new HashMap<String, String>(), httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                try {
                    // The reply is read as a generic map, and only an object under "data" becomes
                    // an article. Any other shape, or a parse error, makes the converter return
                    // null.
                    Map r = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    Object data = r.get("data");
                    if (data instanceof Map) {
                        return ReflectionUtil.fillObjectByReflect(ListenActicle.class, (Map) data);
                    }
                } catch (Exception e) {
                }
                return null;
            }
        });
    }

    public void listActicleByMenu(Long menuId, HttpModuleHandleListener httpModuleHandleListener) {
        listActicles("http://api.example/api/api.s?h=QueryListenByMenuHandler&menuId=" + menuId,
                new HashMap<String, String>(), httpModuleHandleListener);
    }

    public void listActicleByKeyword(String keyword, HttpModuleHandleListener httpModuleHandleListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", keyword);
        listActicles("http://api.example/api/api.s?h=QueryListenByKeywordHandler", params, httpModuleHandleListener);
    }

    public void listRadioActicleByKeyword(String keyword, HttpModuleHandleListener httpModuleHandleListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", keyword);
        listActicles("http://api.example/api/api.s?h=QueryListenRadioByKeywordHandler", params, httpModuleHandleListener);
    }

    public void listIndex(HttpModuleHandleListener httpModuleHandleListener) {
        listBeans("http://api.example/api/api.s?h=QueryListenIndexHandler", new HashMap<String, String>(),
                ListenMenu.class, httpModuleHandleListener);
    }

    public void listRadioMenuIndex(HttpModuleHandleListener httpModuleHandleListener) {
        listBeans("http://api.example/api/api.s?h=QueryListenRadioMenuHandler", new HashMap<String, String>(),
                ListenMenu.class, httpModuleHandleListener);
    }

    public void listMenuByCategory(String name, HttpModuleHandleListener httpModuleHandleListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("category", name);
        listBeans("http://api.example/api/api.s?h=QueryListenMenuByCategoryHandler", params,
                ListenMenu.class, httpModuleHandleListener);
    }

    public void listCategoryIndex(HttpModuleHandleListener httpModuleHandleListener) {
        listBeans("http://api.example/api/api.s?h=QueryListenCategoryIndexHandler", new HashMap<String, String>(),
                ListenCategoryItem.class, httpModuleHandleListener);
    }

    public void transferDownloadListens() {
        transferListens("download", listDownloadListen());
    }

    public void transferFavorListens() {
        transferListens("favor", listFavors());
    }

    /**
     * Ids are joined with commas, e.g. articles 3 and 7 give ids=3,7, and an empty list sends an
     * empty ids value. The reply is passed through as text, and both callbacks ignore it.
     */
    private void transferListens(String type, List<ListenActicle> las) {
        StringBuilder ids = new StringBuilder();
        for (ListenActicle la : las) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(la.getId());
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("ids", ids.toString());
        handle("http://api.example/api/api.s?h=TransferListenHandler", params, new HttpModuleHandleListener() {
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

    private void listActicles(String url, Map<String, String> params, HttpModuleHandleListener httpModuleHandleListener) {
        listBeans(url, params, ListenActicle.class, httpModuleHandleListener);
    }

    private void listBeans(String url, Map<String, String> params, final Class<?> c, HttpModuleHandleListener httpModuleHandleListener) {
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                // The list starts empty, so a reply that fails to parse yields an empty list
                // rather than null.
                List list = new ArrayList();
                try {
                    Map r = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    list = ReflectionUtil.fillMapByReflect(c, r);
                } catch (Exception e) {
                }
                return list;
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="本地">

    private List<ListenActicle> loadList(String key) {
        String data = getPref(key, "");
        List<ListenActicle> list = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                list = EToolMan.getMananger().getGson().fromJson(data, new TypeToken<List<ListenActicle>>() {
                }.getType());
            } catch (Exception e) {
            }
        }
        // A missing value, unreadable JSON or a null result all fall back to a new empty list.
        return list == null ? new ArrayList<ListenActicle>() : list;
    }

    private void saveList(String key, List<ListenActicle> las) {
        savePref(key, EToolMan.getMananger().getGson().toJson(las));
    }

    /**
     * This is a linear search by id. It returns -1 for a null article, and entries whose id is
     * null never match.
     */
    private static int indexOf(List<ListenActicle> las, ListenActicle la) {
        for (int i = 0; la != null && i < las.size(); i++) {
            if (las.get(i).getId() != null && las.get(i).getId().equals(la.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This method takes the id as text while saveCacheByMenu takes a Long. The two meet only when
     * the text is the Long's decimal form, e.g. "42" and 42L.
     */
    public List<ListenActicle> loadCacheByMenu(String menuId) {
        return loadList(KEY_MENU_CACHE + menuId);
    }

    public void saveCacheByMenu(Long menuId, List<ListenActicle> las) {
        // A null menu id turns into the key suffix "null".
        saveList(KEY_MENU_CACHE + String.valueOf(menuId), las);
    }

    /**
     * New downloads go to the front, and an id already present is left in place, so the list stays
     * newest first without duplicates.
     */
    public void saveDownloadListen(ListenActicle la) {
        List<ListenActicle> las = loadList(KEY_DOWNLOADS);
        if (indexOf(las, la) < 0) {
            las.add(0, la);
            saveList(KEY_DOWNLOADS, las);
        }
    }

    public boolean containDownloadListen(ListenActicle la) {
        return indexOf(loadList(KEY_DOWNLOADS), la) >= 0;
    }

    public List<ListenActicle> listDownloadListen() {
        return loadList(KEY_DOWNLOADS);
    }

    /**
     * Only the list entry is removed here; the mp3 file on disk is not touched.
     */
    public void removeDownloadListen(ListenActicle la) {
        List<ListenActicle> las = loadList(KEY_DOWNLOADS);
        int i = indexOf(las, la);
        if (i >= 0) {
            las.remove(i);
            saveList(KEY_DOWNLOADS, las);
        }
    }

    public void removeAllDownloadListen() {
        saveList(KEY_DOWNLOADS, new ArrayList<ListenActicle>());
    }

    public int getDownloadListenSize() {
        return loadList(KEY_DOWNLOADS).size();
    }

    /**
     * Total size of the downloaded files, in whole megabytes, e.g. "12M".
     */
    public String getDownloadListenDiskSizeStr() {
        long size = 0;
        // This adds up every file in the download folder, whether or not it is still in the
        // download list.
        File[] files = FileDownload.getDir().listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.length();
            }
        }
        return toSizeStr(size);
    }

    /**
     * Size of one article's file, or "" when it is not downloaded.
     */
    public String getDownloadListenDiskSizeStr(ListenActicle la) {
        // The check covers both a null mp3path and a file that is not on disk.
        if (!FileDownload.isExistFile(la.getMp3path())) {
            return "";
        }
        return toSizeStr(new File(FileDownload.getFile(la.getMp3path())).length());
    }

    private static String toSizeStr(long size) {
        // Bytes are converted to megabytes with one decimal, and a trailing .0 is dropped. For
        // example, 12582912 bytes gives 12.0M and then 12M, while 1572864 gives 1.5M.
        return String.format("%.1fM", size / 1024f / 1024f).replace(".0M", "M");
    }

    /**
     * An article whose id is already a favourite is removed; otherwise it is put first. The list
     * is saved in both cases.
     */
    public void toggleFavor(ListenActicle la) {
        List<ListenActicle> las = loadList(KEY_FAVORS);
        int i = indexOf(las, la);
        if (i >= 0) {
            las.remove(i);
        } else {
            las.add(0, la);
        }
        saveList(KEY_FAVORS, las);
    }

    public boolean containFavor(ListenActicle la) {
        return indexOf(loadList(KEY_FAVORS), la) >= 0;
    }

    public List<ListenActicle> listFavors() {
        return loadList(KEY_FAVORS);
    }

    public int getFavorSize() {
        return loadList(KEY_FAVORS).size();
    }

    /**
     * Also stamps the time (the home play bar opens the newer of listening and radio) and adds the
     * article to the day's history.
     */
    public void saveLastListenActicle(ListenActicle la) {
        savePref(KEY_LAST, EToolMan.getMananger().getGson().toJson(la));
        savePref(KEY_LAST_TIME, System.currentTimeMillis());
        Set<String> history = loadHistory();
        // The date is the device's local day. A second play on the same day produces the same
        // string, which the set keeps only once.
        history.add(la.getId() + "@" + new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
        savePref(KEY_HISTORY, EToolMan.getMananger().getGson().toJson(history));
    }

    public ListenActicle getLastListenActicle() {
        String data = getPref(KEY_LAST, "");
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        return EToolMan.getMananger().getGson().fromJson(data, ListenActicle.class);
    }

    /**
     * Entries "id@yyyy-MM-dd": each article once per day it was opened.
     */
    private Set<String> loadHistory() {
        Set<String> set = null;
        try {
            // A missing history is read as an empty JSON array, and a parse failure or null result
            // also gives an empty set.
            set = EToolMan.getMananger().getGson().fromJson(getPref(KEY_HISTORY, "[]"), new TypeToken<HashSet<String>>() {
            }.getType());
        } catch (Exception e) {
        }
        return set == null ? new HashSet<String>() : set;
    }

    /**
     * Number of different articles listened to.
     */
    public int getTotalHistorySize() {
        Set<String> ids = new HashSet<String>();
        for (String h : loadHistory()) {
            // This keeps the part before '@', so two entries for id 15 on different days count as
            // one article.
            ids.add(h.substring(0, h.indexOf('@')));
        }
        return ids.size();
    }

    /**
     * Number of days with any listening.
     */
    public int getTotalReadDay() {
        Set<String> days = new HashSet<String>();
        for (String h : loadHistory()) {
            // This keeps the part after '@', so three articles played on one day count as one day.
            days.add(h.substring(h.indexOf('@') + 1));
        }
        return days.size();
    }

    /**
     * Articles listened to on each of the last 7 days, oldest first, keyed "MM-dd".
     */
    public Map<String, Object> listRecentListenDay() {
        Set<String> history = loadHistory();
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Calendar c = Calendar.getInstance();
        // The calendar starts six days back so that the seven steps end on today, e.g. on the 10th
        // the keys cover the 4th to the 10th.
        c.add(Calendar.DAY_OF_MONTH, -6);
        for (int i = 0; i < 7; i++) {
            String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
            int n = 0;
            for (String h : history) {
                // The whole yyyy-MM-dd date is matched, so the same month and day in another year
                // is not counted.
                if (h.endsWith("@" + day)) {
                    n++;
                }
            }
            map.put(new SimpleDateFormat("MM-dd").format(c.getTime()), n);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return map;
    }

    /**
     * 0 single, 1 list, 2 random.
     */
    public int getPlayModel() {
        // The mode defaults to 1 when nothing is stored.
        return getPref(KEY_PLAY_MODEL, 1);
    }

    public int changePlayModelAndTip() {
        // Each call moves 0 to 1, 1 to 2 and 2 back to 0, then saves and announces the new mode.
        int model = (getPlayModel() + 1) % 3;
        savePref(KEY_PLAY_MODEL, model);
        ToastUtils.show(PLAY_MODEL_NAMES[model]);
        return model;
    }

    public ListenPlayModel getCurrentPlayModel(ListenActicle current, List<ListenActicle> list) {
        // The mode is read at this moment, so a later change to it needs a new ListenPlayModel.
        return new ListenPlayModel(getPlayModel(), current, list);
    }
    //</editor-fold>
}
