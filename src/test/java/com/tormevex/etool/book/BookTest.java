/*
 * Drives the book area under Robolectric against StandInServer: book detail, whole-book offline
 * downloads, the paged WebView reader with word lookup, category and search lists, the shelf, the
 * mall, and FileUtil. Activities go through start(), which records controllers for tearDown.
 * Asynchronous work is awaited by idleUntil, which alternates 50 ms sleeps with idling the main
 * looper until a condition holds or its rounds run out. Most tests begin with pullBook, which
 * fetches a Book through BookDataMan's listener. offline() clears the active network in the
 * shadowed ConnectivityManager and hands back the old one.
 */
package com.tormevex.etool.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookChapter;
import com.tormevex.etool.book.data.BookData;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BookDownloadDataMan;
import com.tormevex.etool.book.data.BookInfo;
import com.tormevex.etool.book.data.FileUtil;
import com.tormevex.etool.book.db.BookHSQLDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BaikeHandlers;
import stubs.server.BookHandlers;
import stubs.server.StandInServer;

/** Area C books: the jobs of issue 7 against the stand-in server. */
@RunWith(AppTestRunner.class)
public class BookTest {

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        // The cache is emptied first, so the lists loaded below start from no cached books.
        BookDataMan.getBookDataMan().deleteCache();
        BookDataMan.getBookDataMan().getReadedBook(); // the lists in memory as a fresh start reads them
        BookDownloadDataMan.getBookDownloadDataMan().getDownloadedBook();
        // Every MediaPlayer data source reports 1000 ms of length and no preparation delay, so
        // players the reader creates can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        // Clearing the cache and dropping favourites 9003 and 9004 keeps chapters on disk and
        // shelf rows from leaking into the next test.
        BookDataMan.getBookDataMan().deleteCache();
        BookHSQLDataMan.getDbDataManager().deleteFavoriteBook(java.util.Arrays.asList("9003", "9004"));
    }

    /**
     * start adds to this list and tearDown walks it.
     */
    private final java.util.List<ActivityController<?>> started = new java.util.ArrayList<>();

    <T extends android.app.Activity> T start(Class<T> cls, Intent in) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(cls, in).setup();
        started.add(c);
        // The idle runs all ten rounds, about half a second, so requests started in onCreate can
        // answer before views are read.
        idle();
        return c.get();
    }

    static void idle() throws Exception {
        idleUntil(() -> false, 10);
    }

    /**
     * The default of 100 rounds waits at most about five seconds.
     */
    static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        idleUntil(done, 100);
    }

    static Intent next(android.app.Activity a) throws Exception {
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void idleUntil(java.util.concurrent.Callable<Boolean> done, int rounds) throws Exception {
        for (int i = 0; i < rounds && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Blocks until the listener fires. The one-slot array lets the anonymous listener hand its
     * result out. On failure the message String is stored, so the cast to BookData throws
     * ClassCastException and the test stops there.
     */
    static Book pullBook(long id) throws Exception {
        final Object[] out = new Object[1];
        BookDataMan.getBookDataMan().pullBookByBookId(id, new HttpModuleHandleListener() {
            public void onComplete(Object input, Object data) {
                out[0] = data;
            }

            public void onFail(Object input, String msg) {
                out[0] = msg;
            }
        });
        idleUntil(() -> out[0] != null);
        return ((BookData) out[0]).getDatas();
    }

    /**
     * True when the chapter's content is cached on disk under the book id and chapter number.
     */
    static boolean onDisk(Book b, BookChapter c) {
        return BookDataMan.getBookDataMan().isExistBookChapterCache(b.getId(), c.getChapter());
    }

    @Test
    public void offlineDownloadOfAWholeBook() throws Exception {
        // cacheAllBook fetches every chapter; the test waits for the downloaded flag, then checks
        // each chapter is on disk.
        final Book book = pullBook(9001);
        BookDownloadDataMan.getBookDownloadDataMan().cacheAllBook(book);
        idleUntil(() -> BookDownloadDataMan.getBookDownloadDataMan().isDownloadedBook("9001"));

        assertTrue(BookDownloadDataMan.getBookDownloadDataMan().isDownloadedBook("9001"));
        for (BookChapter c : book.getChapters()) {
            assertTrue(c.getName(), onDisk(book, c));
        }
        // A chapter built with only its number is enough for getCacheChapterContent. The call
        // returns the cached text and also fills this chapter's ChContent, which it lacked before.
        BookChapter first = new BookChapter();
        first.setChapter(900101L);
        assertTrue(BookDataMan.getBookDataMan().getCacheChapterContent(9001L, first).contains("Happy Prince"));
        assertTrue(first.getChContent().contains("快乐王子"));
    }

    @Test
    public void aChapterAlreadyOnDiskIsNotFetchedAgain() throws Exception {
        final Book book = pullBook(9002);
        BookChapter first = book.getChapters().get(0);
        // The first chapter goes to disk with marker content before the download. The download
        // must skip it: the server sees no fetch of 900201 and one of 900202, and the marker
        // survives.
        first.setContent("<p>kept</p>");
        BookDataMan.getBookDataMan().putCacheChapterContent(9002L, first.getChapter(), first);

        BookDownloadDataMan.getBookDownloadDataMan().cacheAllBook(book);
        idleUntil(() -> BookDownloadDataMan.getBookDownloadDataMan().isDownloadedBook("9002"));

        assertEquals(0, BookHandlers.chapterFetches(900201));
        assertEquals(1, BookHandlers.chapterFetches(900202));
        assertTrue(onDisk(book, book.getChapters().get(1)));
        assertEquals("<p>kept</p>", BookDataMan.getBookDataMan().getCacheChapterContent(9002L, first).trim());
    }

    static int count(ListView list) {
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * A move event at x with y fixed at 200. The tests fling from 300 to 100 with velocity -1000,
     * a finger moving left, which turns a page forward.
     */
    static MotionEvent at(float x) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 200, 0);
    }

    /** Opens book 1 as the detail's read button does, and starts the reader it asks for. */
    BookBrowserActivity openReader() throws Exception {
        // The listener callbacks are ignored here; the Intent the call fires from the host is
        // captured and started as the reader.
        android.app.Activity host = start(android.app.Activity.class, new Intent());
        BookBrowserActivity.openByBookId(9001L, host, null, new BookBrowserActivity.WaitListener() {
            public void success() {
            }

            public void fail() {
            }
        });
        return start(BookBrowserActivity.class, next(host));
    }

    /**
     * The shadow WebView runs no script, so the page count is set directly on the "bookPage"
     * interface object and onPageFinished is called by hand.
     */
    static BookWebView pageLoaded(BookBrowserActivity a, int pages) {
        BookWebView cur = a.findViewById(R.id.webview);
        ((BookWebView.PageApi) shadowOf(cur).getJavascriptInterface("bookPage")).setPageCount(pages);
        shadowOf(cur).getWebViewClient().onPageFinished(cur, null);
        return cur;
    }

    @Test
    public void bookDetail() throws Exception {
        BookDetailActivity a = start(BookDetailActivity.class, new Intent().putExtra("book", pullBook(9001)));
        // The comment button's label changes once the detail's requests answer, so waiting for
        // that change means they are done.
        idleUntil(() -> !text(a, R.id.commentBtn).equals("评论"));
        // The unwrapped adapter counts one row beyond the three chapters.
        assertEquals(1 + 3, ((ListView) a.findViewById(R.id.xListView)).getAdapter().getCount());
        assertEquals("总共3个章节", text(a, R.id.chapterText));
        assertEquals("大小：8.40 KB", text(a, R.id.sizeText));
        assertEquals("0", text(a, R.id.commentBtn).trim());

        // saveBtn toggles book 9001 on the shelf, and its label follows.
        a.findViewById(R.id.saveBtn).performClick();
        assertTrue(BookHSQLDataMan.getDbDataManager().isExistBook(9001));
        assertEquals("从书架移除", text(a, R.id.saveBtn));
        a.findViewById(R.id.saveBtn).performClick();
        assertFalse(BookHSQLDataMan.getDbDataManager().isExistBook(9001));

        // readBtn must open the reader at the first chapter, 900101.
        a.findViewById(R.id.readBtn).performClick();
        Intent reader = next(a);
        assertEquals(BookBrowserActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(Long.valueOf(900101), ((BookChapter) reader.getSerializableExtra("chapter")).getChapter());
    }

    @Test
    public void readerTurnsPagesAndChaptersAndKeepsThePosition() throws Exception {
        BookBrowserActivity a = openReader();
        // Chapter 1 is given 2 pages.
        BookWebView cur = pageLoaded(a, 2);
        // Opening the book must be counted once by the server under the "book" kind.
        idleUntil(() -> BaikeHandlers.stats("book", 9001) > 0);
        assertEquals(1, BaikeHandlers.stats("book", 9001));
        assertTrue(shadowOf(cur).getLastLoadDataWithBaseURL().data.contains("Happy Prince"));

        // The first fling reaches page 2 of 2; the second, once the next chapter is loaded into
        // webviewnext, crosses into chapter 2.
        a.onFling(at(300), at(100), -1000, 0);
        assertEquals("2/2", text(a, R.id.pageInfo));
        idleUntil(() -> shadowOf((BookWebView) a.findViewById(R.id.webviewnext)).getLastLoadDataWithBaseURL() != null);
        a.onFling(at(300), at(100), -1000, 0);
        assertEquals("Chapter 2 The Swallow", text(a, R.id.chapterInfo));
        assertEquals(View.VISIBLE, a.findViewById(R.id.webviewnext).getVisibility());
        // lastPos is the zero-based chapter index and page is one-based: chapter 2 at its first
        // page saves 1 and 1.
        BookInfo bi = BookDataMan.getBookDataMan().getBookInfo("9001");
        assertEquals(1, bi.getLastPos());
        assertEquals(1, bi.getPage());

        // Reopening through open must resume at the saved chapter, 900102.
        android.app.Activity host = start(android.app.Activity.class, new Intent());
        BookBrowserActivity.open(pullBook(9001), host, null);
        assertEquals(Long.valueOf(900102), ((BookChapter) next(host).getSerializableExtra("chapter")).getChapter());
    }

    @Test
    public void tapAWordShowsItsMeaningAndAddsItToTheWordBook() throws Exception {
        BookBrowserActivity a = openReader();
        BookWebView cur = pageLoaded(a, 1);
        // The page's script reports taps through "readBrowserApi"; the test calls showTranslate on
        // it with the word, its sentence and two numeric strings.
        BookBrowserActivity.ReadBrowserApi api =
                (BookBrowserActivity.ReadBrowserApi) shadowOf(cur).getJavascriptInterface("readBrowserApi");
        api.showTranslate("statue", "stood the statue", "0.5", "0.4"); // no phonetic
        idleUntil(() -> text(a, R.id.word).contains("暂无"));
        // "the" has a phonetic, so the spelling view fills and the translate bar and its read
        // button show.
        api.showTranslate("the", "High above the city", "0.5", "0.4");
        idleUntil(() -> text(a, R.id.wordSpell).length() > 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.wordTranslateBar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.readBtn).getVisibility());
        assertTrue(text(a, R.id.word).length() > 0);

        // favorBtn toggles the looked-up word in the word book.
        a.findViewById(R.id.favorBtn).performClick();
        assertTrue(WordBookSQLDataMan.getDbDataManager().isExistWordBook("the"));
        a.findViewById(R.id.favorBtn).performClick();
        assertFalse(WordBookSQLDataMan.getDbDataManager().isExistWordBook("the"));
    }

    @Test
    public void languageSwitchReopensTheChapterInChinese() throws Exception {
        BookBrowserActivity a = openReader();
        assertEquals(View.VISIBLE, a.findViewById(R.id.cnType).getVisibility());
        // Switching to cnType stores language type 1 for book 9001 and finishes the reader. The
        // reader it launches must load the chapter in that language and offer enType to switch
        // back.
        a.findViewById(R.id.cnType).performClick();
        assertEquals(1, BookDataMan.getBookDataMan().getLanguageType(9001L));
        assertTrue(a.isFinishing());

        BookBrowserActivity cn = start(BookBrowserActivity.class, next(a));
        BookWebView cur = cn.findViewById(R.id.webview);
        idleUntil(() -> shadowOf(cur).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(cur).getLastLoadDataWithBaseURL().data.contains("快乐王子"));
        assertEquals(View.VISIBLE, cn.findViewById(R.id.enType).getVisibility());
    }

    @Test
    public void categoryBookListPagesAndTogglesTheShelf() throws Exception {
        QueryCategoryBookActivity a = start(QueryCategoryBookActivity.class,
                new Intent().putExtra("type", "classic").putExtra("showType", "经典名著"));
        ListView list = a.findViewById(R.id.xListView);
        // Category "classic" first shows 2 books; onLoadMore fetches the next page, giving 3.
        idleUntil(() -> count(list) == 2);
        assertEquals("经典名著", text(a, R.id.bannerTitle));
        a.onLoadMore();
        idleUntil(() -> count(list) == 3);
        assertEquals(3, count(list));

        // The row is built straight from the wrapped adapter; its saveBtn toggles book 9002, the
        // first listed book, on the shelf.
        View row = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        row.findViewById(R.id.saveBtn).performClick();
        assertTrue(BookHSQLDataMan.getDbDataManager().isExistBook(9002));
        row.findViewById(R.id.saveBtn).performClick();
        assertFalse(BookHSQLDataMan.getDbDataManager().isExistBook(9002));
    }

    @Test
    public void bookSearchWithItsHistory() throws Exception {
        QueryBookActivity a = start(QueryBookActivity.class, new Intent());
        ListView list = a.findViewById(R.id.xListView);
        EditText query = a.findViewById(R.id.queryText);
        query.setText("the");
        // Searching "the" gives 2 results. Loading more finds none, so a toast shows and the list
        // keeps its 2.
        a.findViewById(R.id.queryBtn).performClick();
        idleUntil(() -> count(list) == 2);
        assertEquals(2, count(list));
        a.onLoadMore();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("搜索无结果", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count(list));

        // With an empty query the history grid shows that one search; tapping it refills the query
        // and searches again.
        query.setText("");
        GridView history = a.findViewById(R.id.historyList);
        assertEquals(1, history.getAdapter().getCount());
        history.performItemClick(null, 0, 0);
        assertEquals("the", query.getText().toString());
        idleUntil(() -> count(list) == 2);
        assertEquals(2, count(list));
    }

    @Test
    public void searchHistoryKeepsTheTenNewestFirst() throws Exception {
        QueryBookActivity a = start(QueryBookActivity.class, new Intent());
        EditText query = a.findViewById(R.id.queryText);
        // Eleven searches, k1 to k11, leave ten in history, newest first: k11 at 0, k2 at 9, and
        // k1 dropped.
        for (int i = 1; i <= 11; i++) {
            query.setText("k" + i);
            a.findViewById(R.id.queryBtn).performClick();
        }
        query.setText("");
        GridView history = a.findViewById(R.id.historyList);
        assertEquals(10, history.getAdapter().getCount());
        assertEquals("k11", history.getAdapter().getItem(0));
        assertEquals("k2", history.getAdapter().getItem(9));
        // The final idle lets pending search replies land before tearDown.
        idle();
    }

    @Test
    public void bookshelfShowsTheBooksOnTheShelf() throws Exception {
        // A book saved to the favourites table must appear in MyBookActivity's grid.
        BookHSQLDataMan.getDbDataManager().saveFavoriteBook(pullBook(9003));
        MyBookActivity a = start(MyBookActivity.class, new Intent());
        GridView grid = a.findViewById(R.id.topicList);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Pride and Prejudice", ((Book) grid.getAdapter().getItem(0)).getTitle());
        BookHSQLDataMan.getDbDataManager().deleteFavoriteBook(pullBook(9003));
    }

    @Test
    public void mallShowsOneRowPerCategory() throws Exception {
        FragmentActivity host = start(FragmentActivity.class, new Intent());
        BookMallFragment f = new BookMallFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ListView list = f.getView().findViewById(R.id.topicList);
        // Two categories give two rows, and the loaded mall must be cached afterwards.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        assertNotNull(BookDataMan.getBookDataMan().getCacheBookMall());
    }

    /** A book whose detail is on disk, so that its download starts on the chapters at once. */
    static Book cached(long id) throws Exception {
        // putCacheBook writes the pulled detail to disk.
        Book b = pullBook(id);
        BookDataMan.getBookDataMan().putCacheBook(b);
        return b;
    }

    /** Takes the device off the network; returns the network to give back to online. */
    static NetworkInfo offline() {
        // The old NetworkInfo is saved so a test can restore it with setActiveNetworkInfo, as
        // aFailedPageIsAskedForAgain does.
        NetworkInfo on = cm().getActiveNetworkInfo();
        shadowOf(cm()).setActiveNetworkInfo(null);
        return on;
    }

    static ConnectivityManager cm() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void twoBooksDownloadingAtOnceBothFinish() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // replies come back in request order
        BookDownloadDataMan dm = BookDownloadDataMan.getBookDownloadDataMan();
        // Both books share the one BookDownloadDataMan and are queued back to back; both must
        // still end up marked downloaded.
        Book first = cached(9003), second = cached(9002);
        dm.cacheAllBook(first);
        dm.cacheAllBook(second);
        idleUntil(() -> dm.isDownloadedBook("9003") && dm.isDownloadedBook("9002"));
        assertTrue(dm.isDownloadedBook("9003"));
        assertTrue(dm.isDownloadedBook("9002"));
    }

    @Test
    public void aFailedChapterFetchLetsTheDownloadStartAgain() throws Exception {
        Book b = cached(9003);
        // With no network the chapter fetches fail; the book must still need downloading, so it
        // can be started again.
        offline();
        BookDownloadDataMan.getBookDownloadDataMan().cacheAllBook(b);
        assertTrue(BookDownloadDataMan.getBookDownloadDataMan().isNeedDownloaded("9003"));
    }

    @Test
    public void aBookWithAnEmptyChapterIsNotMarkedDownloaded() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Book b = cached(9004);
        java.util.Collections.reverse(b.getChapters()); // the empty part 2 answers first
        BookDownloadDataMan.getBookDownloadDataMan().cacheAllBook(b);
        // The test waits for the chapter now at index 1 to reach disk, then expects the book not
        // marked downloaded and still needing download.
        idleUntil(() -> onDisk(b, b.getChapters().get(1)));
        assertFalse(BookDownloadDataMan.getBookDownloadDataMan().isDownloadedBook("9004"));
        assertTrue(BookDownloadDataMan.getBookDownloadDataMan().isNeedDownloaded("9004"));
    }

    @Test
    public void savedRowsGetIds() throws Exception {
        com.tormevex.etool.wordbook.WordBook wb = new com.tormevex.etool.wordbook.WordBook();
        wb.setWord("prince");
        // Saving must give each row an id; queryUnique by word or bookId reads it back. The word
        // is deleted afterwards, and tearDown removes favourite 9003.
        WordBookSQLDataMan.getDbDataManager().saveWordbook(wb);
        assertNotNull(WordBookSQLDataMan.getDbDataManager().getSystemDbContext().queryUnique(
                "select id from wordbook where word=?", new String[]{"prince"}));
        WordBookSQLDataMan.getDbDataManager().deleteWordBook("prince");
        BookHSQLDataMan.getDbDataManager().saveFavoriteBook(pullBook(9003));
        assertNotNull(BookHSQLDataMan.getDbDataManager().getSystemDbContext().queryUnique(
                "select id from favorite_book where bookId=?", new String[]{"9003"}));
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        QueryCategoryBookActivity a = start(QueryCategoryBookActivity.class, new Intent().putExtra("type", "classic"));
        ListView list = a.findViewById(R.id.xListView);
        idleUntil(() -> count(list) == 2);
        // A loadMore while offline fails. After the network is restored, a second loadMore must
        // ask for the same page again, bringing the third book.
        NetworkInfo on = offline();
        a.onLoadMore();
        shadowOf(cm()).setActiveNetworkInfo(on);
        a.onLoadMore();
        idleUntil(() -> count(list) == 3);
        assertEquals(3, count(list));
    }

    @Test
    public void mallRefreshWithoutNetworkStopsTheSpinner() throws Exception {
        FragmentActivity host = start(FragmentActivity.class, new Intent());
        // Without network, onRefresh must turn the spinner off itself; the test sets it on just
        // before.
        offline();
        BookMallFragment f = new BookMallFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        SwipeRefreshLayout swipe = f.getView().findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        f.onRefresh();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void openingABookWhoseChapterIsOnDiskEndsTheWait() throws Exception {
        // With chapter 900101 already on disk, openByBookId must call success and fire the reader
        // Intent.
        BookChapter first = pullBook(9001).getChapters().get(0);
        first.setContent("<p>kept</p>");
        BookDataMan.getBookDataMan().putCacheChapterContent(9001L, first.getChapter(), first);
        android.app.Activity host = start(android.app.Activity.class, new Intent());
        final boolean[] done = new boolean[1];
        BookBrowserActivity.openByBookId(9001L, host, null, new BookBrowserActivity.WaitListener() {
            public void success() {
                done[0] = true;
            }

            public void fail() {
            }
        });
        idleUntil(() -> done[0]);
        assertTrue(done[0]);
        assertNotNull(next(host));
    }

    @Test
    public void jumpingToAnotherChapterStartsAtItsFirstPage() throws Exception {
        BookBrowserActivity a = openReader();
        pageLoaded(a, 2);
        // The jump leaves the first reader at page 2 of chapter 1. The new reader must start
        // chapter index 1 at page 1, so one fling saves lastPos 1 and page 2.
        a.onFling(at(300), at(100), -1000, 0);
        Book book = pullBook(9001);
        a.jumpToChapter(book, book.getChapters().get(1), null);
        BookBrowserActivity b = start(BookBrowserActivity.class, next(a));
        pageLoaded(b, 2);
        b.onFling(at(300), at(100), -1000, 0);
        BookInfo bi = BookDataMan.getBookDataMan().getBookInfo("9001");
        assertEquals(1, bi.getLastPos());
        assertEquals(2, bi.getPage());
    }

    @Test
    public void aWordWithAnAccentIsLookedUp() throws Exception {
        BookBrowserActivity a = openReader();
        BookWebView cur = pageLoaded(a, 1);
        ((BookBrowserActivity.ReadBrowserApi) shadowOf(cur).getJavascriptInterface("readBrowserApi"))
                .showTranslate("café", "a little café", "0.5", "0.4");
        idleUntil(() -> text(a, R.id.wordSpell).length() > 0);
        assertTrue(text(a, R.id.word).contains("咖啡馆"));
    }

    GridView shelf() throws Exception {
        // Puts book 9003 on the shelf and returns MyBookActivity's grid.
        BookHSQLDataMan.getDbDataManager().saveFavoriteBook(pullBook(9003));
        return start(MyBookActivity.class, new Intent()).findViewById(R.id.topicList);
    }

    @Test
    public void shelfRowsShowTheDownloadButtonAgainAfterEditing() throws Exception {
        GridView grid = shelf();
        BooIndexAdapter<?> ad = (BooIndexAdapter<?>) grid.getAdapter();
        // The row built in edit mode is reused as convertView after editing ends, so the adapter
        // must make downloadBtn visible again.
        ad.setEditable(true);
        View row = ad.getView(0, null, grid);
        ad.setEditable(false);
        ad.getView(0, row, grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.downloadBtn).getVisibility());
    }

    @Test
    public void emptyingTheShelfWithNullTellsTheGrid() throws Exception {
        GridView grid = shelf();
        ((BooIndexAdapter<?>) grid.getAdapter()).addBooks(null);
        assertEquals(0, grid.getCount());
    }

    @Test
    public void fileUtilDecodesAStreamWhole() throws Exception {
        // new char[40] gives 40 NUL characters, each replaced by two characters: 80 characters at
        // 3 UTF-8 bytes each, 240 bytes. Both readers must return the text whole.
        String text = new String(new char[40]).replace("\0", "王子"); // 3 bytes a character, past 100-byte chunks
        java.io.File f = java.io.File.createTempFile("book", ".txt");
        java.nio.file.Files.write(f.toPath(), text.getBytes("utf-8"));
        assertEquals(text, FileUtil.getStrByFile(new java.io.FileInputStream(f)));
        assertEquals(text, FileUtil.getStrByFileNoEncoding(f.getPath()));
    }

    @Test
    public void fileUtilReadsNoMissingFile() {
        // A missing path yields null rather than an exception.
        assertNull(FileUtil.getStrByFileNoEncoding("/no/such/book.txt"));
    }
}
