package com.tormevex.etool.readfollow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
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
        final Object[] result = new Object[1];
        FollowReadDataMan.getDataMan().listFollowReads("1", "listen", new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) {
                result[0] = datas;
            }

            public void onFail(Object input, String msg) {
                result[0] = "fail";
            }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<FollowRead> frs = (List<FollowRead>) result[0];
        assertEquals(3, frs.size());
        assertEquals("Reading a few pages every day builds a habit.", frs.get(0).getContent());
        assertEquals(Integer.valueOf(3200), frs.get(0).getSpeakTime());
        assertEquals("A habit grows slowly, but it lasts.", FollowReadDataMan.getDataMan().loadFollowReads("1", "listen").get(1).getContent());
    }

    /** One sentence always gives the same follow-read id and digest (one comment thread). */
    @Test
    public void sameSentenceSameThread() {
        FollowRead a = FollowReadFactory.createFollowRead("Life is short.", "baike", "Daily", "7");
        FollowRead b = FollowReadFactory.createFollowRead("Life is short.", "listen", "Other", "9");
        assertEquals(a.getId(), b.getId());
        assertEquals(a.getDigest(), b.getDigest());
        assertEquals(false, a.getId().equals(FollowReadFactory.createFollowRead("Life is long.", "baike", "Daily", "7").getId()));
    }

    /** Saved follow-reads list newest first for their user only; delete goes by digest. */
    @Test
    public void myFollowReadsStore() throws Exception {
        FollowReadHSQLDataMan dm = new FollowReadHSQLDataMan();
        dm.checkFollowRead();
        save(dm, "u1", 1000, "First.");
        save(dm, "u1", 3000, "Third.");
        save(dm, "u2", 2000, "Other user.");
        List<FollowRead> reads = dm.listFollowReads("u1", 0, 10);
        assertEquals(2, reads.size());
        assertEquals("Third.", reads.get(0).getContent());
        dm.deleteFollowRead(reads.get(0).getDigest());
        assertEquals(1, dm.listFollowReads("u1", 0, 10).size());
    }

    static void save(FollowReadHSQLDataMan dm, String openId, long time, String content) {
        FollowRead fr = FollowReadFactory.createFollowRead(content, "baike", "Daily", "7");
        dm.getSystemDbContext().executeSQL("insert into follow_read(digest,openId,time,content) values(?,?,?,?)",
                new String[]{fr.getDigest(), openId, String.valueOf(time), EToolMan.getMananger().getGson().toJson(fr)});
    }
}
