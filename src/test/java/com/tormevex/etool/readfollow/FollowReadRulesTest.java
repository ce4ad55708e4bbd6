package com.tormevex.etool.readfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.tormevex.etool.read.DSteps;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import stubs.server.StandInServer;

@RunWith(AppTestRunner.class)
public class FollowReadRulesTest {

    /** The list's encrypted sentences arrive decrypted, in order, and are cached in plain text. */
    @Test
    public void listContentIsDecrypted() throws Exception {
        StandInServer.start();
        List<FollowRead> frs = (List<FollowRead>) DSteps.call(l -> FollowReadDataMan.getDataMan().listFollowReads("1", "listen", l));
        assertEquals(3, frs.size());
        assertEquals("Reading a few pages every day builds a habit.", frs.get(0).getContent());
        assertEquals("A habit grows slowly, but it lasts.", FollowReadDataMan.getDataMan().loadFollowReads("1", "listen").get(1).getContent());
    }

    /** One sentence always gives the same follow-read id and digest (one comment thread). */
    @Test
    public void sameSentenceSameThread() {
        FollowRead a = FollowReadFactory.createFollowRead("Life is short.", "baike", "Daily", "7");
        FollowRead b = FollowReadFactory.createFollowRead("Life is short.", "listen", "Other", "9");
        assertEquals(a.getId(), b.getId());
        assertEquals(a.getDigest(), b.getDigest());
        assertNotEquals(a.getId(), FollowReadFactory.createFollowRead("Life is long.", "baike", "Daily", "7").getId());
    }
}
