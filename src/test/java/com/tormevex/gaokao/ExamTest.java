/*
 * Exercises the home screen's exam tabs, the category article screen and the CET data helpers
 * against a test server that HomeSteps starts. Most tests open home with home() and pick a tab
 * fragment with tab(). They call drain() before a click, so that next() or
 * getNextStartedActivity() sees only the screen that click started. settle() gives asynchronous
 * replies time to land before the counts are checked.
 */
package com.tormevex.gaokao;

import static com.tormevex.gaokao.HomeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.tormevex.etool.R;
import com.tormevex.etool.cet.CetDataMan;
import com.tormevex.etool.cet.CetUtils;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.gaokao.GaokaoCategoryFragment;
import com.tormevex.etool.gaokao.GaokaoDataMan;
import com.tormevex.etool.gaokao.GaokaoIndexFragment;
import com.tormevex.etool.gaokao.GaokaoPlanFragment;
import com.tormevex.etool.gaokao.SimpleCategoryActicleActivity;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.etool.wordbook.WordBook;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

/** Issue 15: the exam tabs of the home screen, the category articles and the CET parts. */
@RunWith(AppTestRunner.class)
public class ExamTest {

    @Before
    public void setUp() {
        // Starts and resets the shared server before each test.
        server();
    }

    /**
     * Finds the xListView that each tab and the category screen use for their rows.
     */
    private static ListView list(View root) {
        return (ListView) root.findViewById(R.id.xListView);
    }

    @Test
    public void examIndexTabShowsTheListeningOfTheGaokaoLevel() throws Exception {
        GaokaoIndexFragment tab = tab(home(), GaokaoIndexFragment.class);
        ListView lv = list(tab.getView());
        // two headers, then the listening items of the gaokao menus (the read item is left out)
        assertEquals(2 + 3, lv.getCount());
        // Position 2 is the first listening item after the two headers.
        assertEquals("2016 全国卷听力 第一节", ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.title)).getText().toString());
        String days = ((TextView) tab.getView().findViewById(R.id.dayText)).getText().toString();
        assertTrue(days.startsWith("距离高考 "));
        // the count ends on the next 7 June, the gaokao's day every year
        LocalDate exam = LocalDate.now().plusDays(Integer.parseInt(days.replaceAll("\\D", "")));
        // The day count is the label with every non-digit removed. The resulting date is in
        // yyyy-MM-dd form, so substring(5) keeps only the month and day.
        assertEquals("06-07", exam.toString().substring(5));
        // The same date one year earlier must already be past, so the count targets the nearest 7
        // June and not a later one.
        assertTrue(exam.minusYears(1).isBefore(LocalDate.now()));
        // Loading the tab also stores the daily article under this preference key, so the value is
        // no longer empty.
        assertNotEquals("", SuperDataMan.getPref("etata_article_newdaily", ""));

        // A refresh reloads the list, and after settling it still holds the same five rows, so
        // refreshing does not duplicate items.
        tab.onRefresh();
        settle(800);
        assertEquals(5, lv.getCount());
    }

    @Test
    public void signingInTwiceOnOneDayCountsOnce() throws Exception {
        TextView sign = (TextView) tab(home(), GaokaoIndexFragment.class).getView().findViewById(R.id.signInBtn);
        assertEquals("今日签到", sign.getText().toString());
        // The first click records today and turns the label into a one-day count.
        sign.performClick();
        assertEquals("1天", sign.getText().toString());
        sign.performClick();
        // settle(0) idles the main looper once, so the toast posted by the second click is shown.
        settle(0);
        assertEquals("你今天已签到", ShadowToast.getTextOfLatestToast());
        // The second click on the same day leaves the count at 1, in the label and in
        // GaokaoDataMan alike.
        assertEquals("1天", sign.getText().toString());
        assertEquals(1, GaokaoDataMan.getDataMan().getSignInDay());
    }

    @Test
    public void signingInOnTheNextDayCountsAnotherDay() throws Exception {
        // Yesterday is stored as the last sign-in date with a 4-day run, so today's click
        // continues the run: 4 + 1 = 5.
        SuperDataMan.savePref("gaokao_signin_date", TimeUtil.getDate(System.currentTimeMillis() - 24 * 3600 * 1000L));
        SuperDataMan.savePref("gaokao_signin_day", 4);
        TextView sign = (TextView) tab(home(), GaokaoIndexFragment.class).getView().findViewById(R.id.signInBtn);
        sign.performClick();
        assertEquals("5天", sign.getText().toString());
    }

    @Test
    public void categoriesTabGroupsCategoriesAndOpensOne() throws Exception {
        Tabhome home = home();
        ListView lv = list(tab(home, GaokaoCategoryFragment.class).getView());
        // 5 categories in 3 groups, each with a header; the EListView adds its own header row
        assertEquals(8, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
        // Loading the tab also caches the category menus in preferences, and the cached text holds
        // one of the codes.
        assertTrue(SuperDataMan.getPref("gaokao_index_category_menus", "").contains("gaokao-wanxing"));

        drain();
        // Adapter position headers + 1 skips the list header and the first group header, landing
        // on the first category, gaokao-tingli.
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, null, lv);
        row.performClick();
        Intent in = shadowOf(home).getNextStartedActivity();
        assertEquals(SimpleCategoryActicleActivity.class.getName(), in.getComponent().getClassName());
        // The row passes its code and its display name as intent extras.
        assertEquals("gaokao-tingli", in.getStringExtra("code"));
        assertEquals("高考听力真题", in.getStringExtra("category"));
    }

    /**
     * Starts the category screen for code with a fixed display name. start() settles for 1.5 s, so
     * the articles have arrived by the time it returns.
     */
    private static SimpleCategoryActicleActivity category(String code) throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SimpleCategoryActicleActivity.class);
        in.putExtra("code", code).putExtra("category", "分类");
        return start(SimpleCategoryActicleActivity.class, in);
    }

    @Test
    public void categoryArticlesOpenTheScreenOfTheirType() throws Exception {
        SimpleCategoryActicleActivity a = category("gaokao-tingli");
        ListView lv = (ListView) a.findViewById(R.id.xListView);
        // Six articles are listed, and all six are cached under the category code.
        assertEquals(6, lv.getCount());
        assertEquals(6, GaokaoDataMan.getDataMan().loadCacheByCategory("gaokao-tingli").size());
        // a follow-read listening item goes through FollowReadBrowserActivity.open, which opens the player
        String[] screens = {"com.tormevex.etool.listen.ListenerBrowserTabActivity",
                "com.tormevex.etool.listen.ListenerBrowserTabActivity", "com.tormevex.etool.book.BookDetailActivity",
                "com.tormevex.etool.read.ReadBrowserActivity", "com.tormevex.etool.baike.BaikeDetailActivity",
                "com.tormevex.etool.radio.RadioBrowserActivity"};
        // Row i must open screens[i]. drain() before each click discards what the previous row
        // started, and next() waits for screens that start only after a reply.
        for (int i = 0; i < screens.length; i++) {
            drain();
            lv.performItemClick(lv.getChildAt(i), i, i);
            assertEquals(screens[i], next());
        }
    }

    @Test
    public void aCategoryOfTwoOrFewerArticlesShowsNoList() throws Exception {
        SimpleCategoryActicleActivity a = category("gaokao-jiqiao");
        // The list stays empty although one article is cached, since a category with two or fewer
        // articles shows none.
        assertEquals(0, ((ListView) a.findViewById(R.id.xListView)).getCount());
        assertEquals(1, GaokaoDataMan.getDataMan().loadCacheByCategory("gaokao-jiqiao").size());
    }

    @Test
    public void planTabShowsCountsChartsAndTheDailyLine() throws Exception {
        // A word saved before the tab opens makes the look-up count match the store and puts at
        // least one word into today's chart point.
        WordBook word = new WordBook();
        word.setWord("campus");
        WordBookSQLDataMan.getDbDataManager().saveWordbook(word);
        int words = WordBookSQLDataMan.getDbDataManager().listWordSize();
        Tabhome home = home();
        View head = tab(home, GaokaoPlanFragment.class).getView();
        assertEquals(words + " 个", ((TextView) head.findViewById(R.id.lookUpText)).getText().toString());
        assertTrue(((TextView) head.findViewById(R.id.readNumText)).getText().toString().endsWith(" 篇"));
        // words added per day over the last 7 days, today last
        LineData added = ((LineChart) head.findViewById(R.id.line_chart2)).getData();
        // The chart has seven x values, one per day; index 6 is today and must count the word
        // saved above.
        assertEquals(7, added.getXVals().size());
        assertTrue(added.getDataSetByIndex(0).getYVals().get(6).getVal() >= 1);
        assertNotNull(((LineChart) head.findViewById(R.id.line_chart)).getData());
        assertNotEquals("", ((TextView) head.findViewById(R.id.dailyLineText)).getText().toString());

        drain();
        // The more button opens the article category screen for the daily-line code meiriyiju.
        head.findViewById(R.id.moreBtn).performClick();
        Intent in = shadowOf(home).getNextStartedActivity();
        assertEquals("com.tormevex.etool.etata.CategoryActicleActivity", in.getComponent().getClassName());
        assertEquals("meiriyiju", in.getStringExtra("code"));
    }

    @Test
    public void examListeningShortcutOpensTheListeningCategory() throws Exception {
        Tabhome home = home();
        drain();
        // The listening shortcut opens the listening category screen, passing the category name as
        // the "name" extra.
        tab(home, GaokaoIndexFragment.class).getView().findViewById(R.id.listenBtn).performClick();
        Intent in = shadowOf(home).getNextStartedActivity();
        assertEquals("com.tormevex.etool.listen.ListenCategoryActivity", in.getComponent().getClassName());
        assertEquals("高考真题", in.getStringExtra("name"));
    }

    @Test
    public void articleAndMenuWordsAreFetchedAndKept() throws Exception {
        CetDataMan cet = CetDataMan.getDataMan();
        // The CET data manager is set to the gaokao level by the time a test runs.
        assertEquals("gaokao", cet.getCetLevel());
        // Article 101's listen words are not cached before the fetch.
        assertEquals(0, cet.loadCacheActicleWords("101", "listen").size());
        final Object[] got = new Object[1];
        // The callback stores either the word list or the failure message. After settling it must
        // hold a list of two.
        cet.listActicleWords("101", "listen", new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) { got[0] = datas; }
            public void onFail(Object input, String msg) { got[0] = msg; }
        });
        settle(800);
        assertEquals(2, ((List<?>) got[0]).size());
        // The fetch caches the article words, first "campus", but the words of menu gaokao-core
        // stay uncached.
        assertEquals("campus", cet.loadCacheActicleWords("101", "listen").get(0).getWord());
        assertFalse(cet.isCachedMenuWords("gaokao-core"));
    }

    @Test
    public void cetCountdownsReachTheNextExamDay() {
        // Years after the 2016 dates, each count still ends on its exam day (22 and 23 June or
        // December), the first one on or after today.
        LocalDate today = LocalDate.now();
        LocalDate cet4 = today.plusDays(CetUtils.getDayIntervalToCet4());
        LocalDate cet6 = today.plusDays(CetUtils.getDayIntervalToCet6());
        assertEquals(22, cet4.getDayOfMonth());
        assertEquals(23, cet6.getDayOfMonth());
        // A month that is a multiple of 6 is June or December. The date six months earlier must be
        // past, so each count targets the nearest exam day.
        assertEquals(0, cet4.getMonthValue() % 6);
        assertEquals(0, cet6.getMonthValue() % 6);
        assertTrue(cet4.minusMonths(6).isBefore(today));
        assertTrue(cet6.minusMonths(6).isBefore(today));
    }
}
