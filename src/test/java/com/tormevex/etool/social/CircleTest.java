package com.tormevex.etool.social;

import static org.junit.Assert.assertEquals;


import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.quanzi.QuanziDataMan;
import com.tormevex.etool.quanzi.UserProfile;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

@RunWith(AppTestRunner.class)
public class CircleTest {

    @Before
    public void setUp() {
        SocialSteps.start();
    }

    @Test
    public void followingTwiceAndUnfollowingAStrangerAreRefused() {
        SocialSteps.signIn();
        final Map[] got = new Map[3];
        QuanziDataMan.getDataMan().addFriend("2", listener(got, 0));
        SocialSteps.waitFor(() -> got[0] != null);
        QuanziDataMan.getDataMan().addFriend("2", listener(got, 1));
        QuanziDataMan.getDataMan().deleteFriend("3", listener(got, 2));
        SocialSteps.waitFor(() -> got[1] != null && got[2] != null);
        assertEquals("已关注", got[1].get("msg"));
        assertEquals("未关注", got[2].get("msg"));
    }

    @Test
    public void profileCountersAreKept() {
        String openId = SocialSteps.signInAs("seed:wang").getOpenId();
        final boolean[] done = new boolean[1];
        QuanziDataMan.getDataMan().pullProfile(openId, new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) {
                done[0] = true;
            }

            public void onFail(Object input, String msg) {
            }
        });
        SocialSteps.waitFor(() -> done[0]);
        UserProfile profile = QuanziDataMan.getDataMan().getUserProfile(openId);
        assertEquals(2, profile.getUserId());
        assertEquals(2, profile.getToFriendCount());
        assertEquals(1, profile.getGoldCoins());
    }

    private static HttpModuleHandleListener listener(final Map[] got, final int i) {
        return new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) {
                got[i] = (Map) datas;
            }

            public void onFail(Object input, String msg) {
            }
        };
    }
}
