/*
 * Singleton service for the word book's network and media needs, built on SuperDataMan's handle()
 * and preference helpers. It lazily creates the one MediaPlayer that AudioMgr reuses for every
 * pronunciation. It fetches the word menus and stores the last parsed list as JSON in a
 * preference, so loadCacheWordMenus can rebuild it without the network. It also posts the whole
 * local word list to the server.
 */
package com.tormevex.etool.wordbook;

import android.media.MediaPlayer;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Word book services: the shared pronunciation player, the word menus and the upload of saved
 * words after login.
 */
public class WordBookDataMan extends SuperDataMan {

    private static WordBookDataMan wordBookDataMan;
    private MediaPlayer mediaPlayer;

    private WordBookDataMan() {
    }

    /**
     * Synchronized, so two threads asking at once still get a single instance.
     */
    public static synchronized WordBookDataMan getWordBookDataMan() {
        if (wordBookDataMan == null) {
            wordBookDataMan = new WordBookDataMan();
        }
        return wordBookDataMan;
    }

    /**
     * Created on first use and kept for the life of the singleton, so every caller shares one
     * player and a new playback replaces the current one.
     */
    public synchronized MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }

    /**
     * datas = List<WordBookMenu>; each result is cached under "wordbook_menus".
     */
    public void listWordMenus(HttpModuleHandleListener httpModuleHandleListener) {
        handle("http://api.example/api/api.s?h=QueryWordBookMenuHandler", new HashMap<String, String>(),
                httpModuleHandleListener, new IHttpJsonConvert() {
                    @Override
                    public Object convert(String json) {
                        List<WordBookMenu> menus = new ArrayList<WordBookMenu>();
                        try {
                            // The body is read as a raw map and then turned into WordBookMenu
                            // objects by ReflectionUtil, the same way loadCacheWordMenus rebuilds
                            // the cache by wrapping the stored list as a map's datas entry.
                            Map r = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                            menus = ReflectionUtil.fillMapByReflect(WordBookMenu.class, r);
                            // Written only after parsing succeeds; if fromJson or fillMapByReflect
                            // throws, the previous cache stays and an empty list is returned.
                            savePref("wordbook_menus", EToolMan.getMananger().getGson().toJson(menus));
                        } catch (Exception e) {
                        }
                        return menus;
                    }
                });
    }

    public List<WordBookMenu> loadCacheWordMenus() {
        Map<String, Object> r = new HashMap<String, Object>();
        // When nothing has been stored yet, the "[]" default yields an empty menu list.
        r.put("datas", EToolMan.getMananger().getGson().fromJson(getPref("wordbook_menus", "[]"), List.class));
        return ReflectionUtil.fillMapByReflect(WordBookMenu.class, r);
    }

    /**
     * Sends the saved words for the signed-in user; the answer is not used.
     */
    public void transferWords() {
        // Takes every saved word, newest first, and sends them as one Gson JSON array in the words
        // parameter.
        List<WordBook> wbs = WordBookSQLDataMan.getDbDataManager().listWordBooks();
        Map<String, String> params = new HashMap<String, String>();
        params.put("words", EToolMan.getMananger().getGson().toJson(wbs));
        // Both callbacks are empty and the converter returns the raw body, so a failure passes
        // silently and nothing local changes.
        handle("http://api.example/api/api.s?h=TransferWordsHandler", params, new HttpModuleHandleListener() {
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
}
