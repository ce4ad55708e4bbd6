/*
 * Picks what the home play bar reflects: the last listening article from ListenDataMan or the last
 * radio from RadioDataMan, compared by the last-play times each keeps in preferences.
 * getLastActicle turns the winner into a small Recent value with image and title, and
 * openLastActicle reuses that same choice to open the matching player. The manager is a lazily
 * created singleton.
 */
package com.tormevex.etool.listen;

import android.app.Activity;

import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.radio.RadioDataMan;

/**
 * What the home play bar shows and reopens: the newer of the last listening article and the last
 * radio.
 */
public class RecentDataMan extends SuperDataMan {

    private static RecentDataMan recentDataMan;

    private RecentDataMan() {
    }

    public static synchronized RecentDataMan getDataMan() {
        if (recentDataMan == null) {
            recentDataMan = new RecentDataMan();
        }
        return recentDataMan;
    }

    /**
     * Null when nothing was played yet.
     */
    public Recent getLastActicle() {
        ListenActicle la = ListenDataMan.getListenDataMan().getLastListenActicle();
        Radio radio = RadioDataMan.getDataMan().getLastRadioActicle();
        // A missing time reads as 0, and a tie goes to listening, so with both times unset an
        // existing article wins over a radio.
        boolean listenFirst = getPref(ListenDataMan.KEY_LAST_TIME, 0L) >= getPref(RadioDataMan.KEY_LAST_TIME, 0L);
        // A radio is returned only when it is newer than an existing article, or when there is no
        // article at all.
        if (la != null && (listenFirst || radio == null)) {
            return new Recent(true, la.getImgUrl(), la.getTitle());
        }
        if (radio != null) {
            return new Recent(false, radio.getImgUrl(), radio.getName());
        }
        return null;
    }

    public void openLastActicle(Activity activity) {
        Recent recent = getLastActicle();
        // With nothing recorded, the listening player's openLast is still the one used.
        if (recent == null || recent.isListenFirst()) {
            ListenerBrowserActivity.openLast(activity);
        } else {
            RadioBrowserActivity.openLast(activity);
        }
    }

    public static class Recent {
        private boolean listenFirst;
        private String imgUrl;
        private String title;

        public Recent(boolean listenFirst, String imgUrl, String title) {
            this.listenFirst = listenFirst;
            this.imgUrl = imgUrl;
            this.title = title;
        }

        public boolean isListenFirst() {
            return listenFirst;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getTitle() {
            return title;
        }
    }
}
