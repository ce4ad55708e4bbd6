/*
 * Robolectric tests of shared infrastructure against StandInServer. They cover ad config requests
 * through HttpModuleHandleListener (success with caching, failure, and offline with a toast),
 * multipart upload with FileUploadUtil, and typed preferences in SuperDataMan. They also cover
 * FileUtils MD5 text and Strings.fromStream decoding across a read boundary. Each asynchronous
 * test stores its outcome in a one-slot array and waits with await.
 */
package com.tormevex.etool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.tormevex.etool.common.FileUtils;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.util.Strings;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.monitor.AdConfig;
import com.tormevex.etool.util.FileUploadUtil;
import com.tormevex.gaokao.AppTestRunner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.server.StandInServer;

@RunWith(AppTestRunner.class)
public class FoundationTest {

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
    }

    /**
     * Polls until slot 0 is set, up to 100 rounds of 50 ms, idling the main looper so callbacks
     * posted there run. On timeout it returns the array with null for the assertion to report.
     */
    static Object[] await(final Object[] result) throws InterruptedException {
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void requestThroughHandleIsConvertedAndCached() throws Exception {
        final Object[] result = new Object[1];
        // Failures are stored as text starting with "fail", so a wrong path shows as an unequal
        // value, not a hang.
        AdConfig.getAdConfig().getAdPositions("list_slot", new HttpModuleHandleListener() {
            public void onComplete(Object input, Object output) {
                result[0] = output;
            }

            public void onFail(Object input, String msg) {
                result[0] = "fail " + msg;
            }
        });
        assertEquals(Arrays.asList(3, 7, 12), await(result)[0]);
        // getPoses takes no listener, so getting the same list here shows AdConfig kept the
        // earlier result.
        assertEquals(Arrays.asList(3, 7, 12), AdConfig.getAdConfig().getPoses("list_slot"));
    }

    @Test
    public void unknownAddressFailsWithoutThrowing() throws Exception {
        final Object[] result = new Object[1];
        AdConfig.getAdConfig().getAdConfig("no_such_slot", new HttpModuleHandleListener() {
            public void onComplete(Object input, Object output) {
                result[0] = "complete";
            }

            public void onFail(Object input, String msg) {
                result[0] = "fail " + msg;
            }
        });
        // onComplete would store "complete", so only this failure message passes.
        assertEquals("fail data is null", await(result)[0]);
    }

    @Test
    public void offlineRequestToastsThenFails() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectivityManager reports the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        final Object[] result = new Object[1];
        TataDataMan.getDataMan().listDailyActicleByCategory("daily", new HttpModuleHandleListener() {
            public void onComplete(Object input, Object output) {
                result[0] = "complete";
            }

            public void onFail(Object input, String msg) {
                result[0] = "fail";
            }
        });
        assertEquals("fail", await(result)[0]);
        // Idles once more so a toast posted to the main looper exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("连不上网络咯!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadedFileIsServedBack() throws Exception {
        File audio = File.createTempFile("voice", ".amr");
        Files.write(audio.toPath(), "voice bytes".getBytes("utf-8"));
        // A null comes before the file, and the response must show file0 as null and file1 as the
        // uploaded file's address, so parts are named by array index.
        String response = FileUploadUtil.uploadSubmit("http://filesystem.example/filesystem/file.s",
                Collections.singletonMap("userId", "7"), new File[]{null, audio});
        JSONObject json = new JSONObject(response);
        assertEquals("200", json.optString("code"));
        assertTrue(json.isNull("file0"));
        // Downloads the served file and compares its bytes with what was written.
        try (InputStream in = new URL(json.getString("file1")).openStream()) {
            assertArrayEquals("voice bytes".getBytes("utf-8"), in.readAllBytes());
        }
    }

    @Test
    public void settingsAreKeptByType() {
        SuperDataMan.savePref(SuperDataMan.SETTING_2G, true);
        SuperDataMan.savePref("CurrentPosition", 1200);
        // Each read passes a default of the saved value's type and must get the saved value, not
        // the default.
        assertTrue(SuperDataMan.getPref(SuperDataMan.SETTING_2G, false));
        assertEquals(1200, SuperDataMan.getPref("CurrentPosition", 0));
    }

    @Test
    public void fileMd5KeepsLeadingZeros() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "md5.txt");
        Files.write(f.toPath(), "word54".getBytes(StandardCharsets.UTF_8));
        // The expected digest starts with two zeros, so text that dropped leading zeros would be
        // shorter and fail.
        assertEquals("00e266ec2af77bed7b804ee9f9edfe6d", FileUtils.getFileMD5(f.getPath()));
    }

    @Test
    public void streamTextKeepsACharacterSplitBetweenReads() throws Exception {
        // 4095 one-byte characters put the first byte of 中 at offset 4095, so a 4096-byte read
        // would split it; the whole text must still come back unchanged.
        char[] a = new char[4095];
        Arrays.fill(a, 'a');
        String text = new String(a) + "中文";
        assertEquals(text, Strings.fromStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    }
}
