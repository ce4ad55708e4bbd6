package com.tormevex.etool.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookChapter;
import com.tormevex.etool.book.data.BookData;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BookDownloadDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.BookHandlers;
import stubs.server.StandInServer;

/** Area C books: the jobs of issue 7 against the stand-in server. */
@RunWith(AppTestRunner.class)
public class BookTest {

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        BookDataMan.getBookDataMan().deleteCache();
    }

    @After
    public void tearDown() {
        BookDataMan.getBookDataMan().deleteCache();
    }

    static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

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

    static boolean onDisk(Book b, BookChapter c) {
        return BookDataMan.getBookDataMan().isExistBookChapterCache(b.getId(), c.getChapter());
    }

    @Test
    public void offlineDownloadOfAWholeBook() throws Exception {
        final Book book = pullBook(9001);
        BookDownloadDataMan.getBookDataMan().cacheAllBook(book);
        idleUntil(() -> BookDownloadDataMan.getBookDataMan().isDownloadedBook("9001"));

        assertTrue(BookDownloadDataMan.getBookDataMan().isDownloadedBook("9001"));
        for (BookChapter c : book.getChapters()) {
            assertTrue(c.getName(), onDisk(book, c));
        }
        BookChapter first = new BookChapter();
        first.setChapter(900101L);
        assertTrue(BookDataMan.getBookDataMan().getCacheChapterContent(9001L, first).contains("Happy Prince"));
        assertTrue(first.getChContent().contains("快乐王子"));
    }

    @Test
    public void aChapterAlreadyOnDiskIsNotFetchedAgain() throws Exception {
        final Book book = pullBook(9002);
        BookChapter first = book.getChapters().get(0);
        first.setContent("<p>kept</p>");
        BookDataMan.getBookDataMan().putCacheChapterContent(9002L, first.getChapter(), first);

        BookDownloadDataMan.getBookDataMan().cacheAllBook(book);
        idleUntil(() -> BookDownloadDataMan.getBookDataMan().isDownloadedBook("9002"));

        assertEquals(0, BookHandlers.chapterFetches(900201));
        assertEquals(1, BookHandlers.chapterFetches(900202));
        assertTrue(onDisk(book, book.getChapters().get(1)));
        assertEquals("<p>kept</p>", BookDataMan.getBookDataMan().getCacheChapterContent(9002L, first).trim());
    }
}
