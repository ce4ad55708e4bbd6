/*
 * Checks ReflectionUtil.fillMapByReflect in its two forms. From a JSONObject it returns a map in
 * which object entries of "datas" become News beans. From a map that is already parsed it returns
 * only the News list.
 */
package com.tormevex.etool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormevex.etool.book.data.News;
import com.tormevex.etool.util.ReflectionUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflectionUtilTest {

    @Test
    public void jsonArraysBecomeBeansAndCodesStayIntegers() throws Exception {
        // The bare 7 in datas is not an object, so it stays the Integer 7, and code 200 also stays
        // an Integer.
        Map<String, Object> map = ReflectionUtil.fillMapByReflect(News.class, new JSONObject(
                "{\"code\":200,\"msg\":null,\"datas\":[{\"id\":12345,\"title\":\"t\",\"labels\":[\"a\",\"b\"]}, 7]}"));
        assertEquals(200, map.get("code"));
        assertNull(map.get("msg"));
        List<?> datas = (List<?>) map.get("datas");
        News news = (News) datas.get(0);
        assertEquals(Long.valueOf(12345), news.getId());
        assertEquals("t", news.getTitle());
        assertEquals(7, datas.get(1));
    }

    @Test
    public void gsonNumbersAreCoercedToTheFieldTypes() {
        // Gson reads every number in a HashMap as a Double, so the row carries 12345.0 and 4.0;
        // these must come out as Long 12345 and String "4", while the string "3" becomes Integer
        // 3.
        Map row = EToolMan.getMananger().getGson().fromJson(
                "{\"id\":12345.0,\"viewTimes\":\"3\",\"level\":4.0,\"labels\":[\"x\"],\"unknown\":1}", HashMap.class);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("datas", Arrays.asList(row, "not a row"));
        List<News> news = ReflectionUtil.fillMapByReflect(News.class, data);
        assertEquals(1, news.size());
        assertEquals(Long.valueOf(12345), news.get(0).getId());
        assertEquals(Integer.valueOf(3), news.get(0).getViewTimes());
        assertEquals("4", news.get(0).getLevel());
        assertEquals(Arrays.asList("x"), news.get(0).getLabels());
        assertTrue(ReflectionUtil.fillMapByReflect(News.class, new HashMap()).isEmpty());
    }
}
