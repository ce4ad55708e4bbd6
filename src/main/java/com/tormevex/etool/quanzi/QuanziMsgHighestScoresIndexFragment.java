package com.tormevex.etool.quanzi;

/**
 * The third feed tab: the hot feed, cached under its own channel.
 */
public class QuanziMsgHighestScoresIndexFragment extends QuanziMsgHotestIndexFragment {

    public QuanziMsgHighestScoresIndexFragment() {
        super("index-score", 1);
    }
}
