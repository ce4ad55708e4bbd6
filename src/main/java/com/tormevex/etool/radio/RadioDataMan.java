/*
 * Lazily created singleton that keeps radios in preferences through SuperDataMan's savePref and
 * getPref, serialized with the shared Gson from EToolMan. One slot holds the last radio played and
 * a second holds the time it was saved. A third holds a JSON list of radios, newest first, which
 * getRadio scans.
 */
package com.tormevex.etool.radio;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.SuperDataMan;

import java.util.ArrayList;
import java.util.List;

/**
 * Radios kept on this device: the last one played (with its time) and every one opened.
 */
public class RadioDataMan extends SuperDataMan {

    private static final String KEY_LAST = "radio_last";
    public static final String KEY_LAST_TIME = "radio_last_time";
    private static final String KEY_RADIOS = "radio_list";

    private static RadioDataMan radioDataMan;

    private RadioDataMan() {
    }

    public static synchronized RadioDataMan getDataMan() {
        if (radioDataMan == null) {
            radioDataMan = new RadioDataMan();
        }
        return radioDataMan;
    }

    public void saveLastRadio(Radio radio) {
        savePref(KEY_LAST, EToolMan.getMananger().getGson().toJson(radio));
        // Stores the current wall-clock millis under KEY_LAST_TIME, the one key that other classes
        // can read, since it is public.
        savePref(KEY_LAST_TIME, System.currentTimeMillis());
    }

    public Radio getLastRadioActicle() {
        String data = getPref(KEY_LAST, "");
        return TextUtils.isEmpty(data) ? null : EToolMan.getMananger().getGson().fromJson(data, Radio.class);
    }

    private List<Radio> listRadios() {
        List<Radio> list = null;
        try {
            list = EToolMan.getMananger().getGson().fromJson(getPref(KEY_RADIOS, "[]"), new TypeToken<List<Radio>>() {
            }.getType());
        } catch (Exception e) {
        }
        // A missing key parses from the "[]" default, and a parse error or a null result still
        // yields a new empty list, so callers can add to it at once.
        return list == null ? new ArrayList<Radio>() : list;
    }

    /**
     * Keeps one copy per id, the newest.
     */
    public void saveRadio(Radio radio) {
        List<Radio> list = listRadios();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(radio.getId())) {
                list.remove(i);
                break;
            }
        }
        // Inserting at 0 keeps the newest first: saving B again into list [A, B, C] gives [B, A,
        // C].
        list.add(0, radio);
        savePref(KEY_RADIOS, EToolMan.getMananger().getGson().toJson(list));
    }

    /**
     * A radio opened on this device before, or null.
     */
    public Radio getRadio(Long id) {
        for (Radio r : listRadios()) {
            if (r.getId().equals(id)) {
                return r;
            }
        }
        return null;
    }
}
