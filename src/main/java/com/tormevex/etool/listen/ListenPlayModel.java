package com.tormevex.etool.listen;

import java.util.List;
import java.util.Random;

/**
 * Picks the article before or after the current one in the playlist: 0 repeats the current one,
 * 1 goes through the list in order and wraps, 2 picks at random.
 */
public class ListenPlayModel {
    private int model;
    private ListenActicle current;
    private List<ListenActicle> list;

    public ListenPlayModel(int model, ListenActicle current, List<ListenActicle> list) {
        this.model = model;
        this.current = current;
        this.list = list;
    }

    public ListenActicle next() {
        return step(1);
    }

    public ListenActicle prev() {
        return step(-1);
    }

    private ListenActicle step(int d) {
        if (model == 0 || list.isEmpty()) {
            return current;
        }
        if (model == 2) {
            return list.get(new Random().nextInt(list.size()));
        }
        int i = 0;
        for (; i < list.size(); i++) {
            if (list.get(i).getId().equals(current.getId())) {
                break;
            }
        }
        if (i == list.size()) {
            return list.get(0);
        }
        return list.get((i + d + list.size()) % list.size());
    }
}
