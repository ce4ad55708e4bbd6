/*
 * Singleton that keeps books and reading state on the device and fetches book data over HTTP.
 * Small records, such as the read-book list, per-book reading position, language choice, last
 * index and mall, go through the inherited getPref and savePref as Gson JSON, while whole books
 * and chapter texts are written as files under BOOK_PATH. Each pull or query method builds a
 * request and passes it with a converter to the inherited handle; the converter maps the reply
 * JSON to a model type and gives null when Gson throws. cacheAllBookChapters combines both sides,
 * fetching a book and each listed chapter and storing what arrives.
 */
package com.tormevex.etool.book.data;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ToastUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BookDataMan extends SuperDataMan {
    /**
     * Absolute directory for every cache file; getFile and isExistFile append names after a slash.
     */
    public static final String BOOK_PATH = "/sdcard/tatatimes/tushu/book";
    private static BookDataMan bookDataMan;
    /**
     * Memory copy of the read-book ids; it starts empty and is replaced only by getReadedBook, so
     * isReadedBook sees nothing until that or addReadedBook has run.
     */
    private List<String> readedBooks = new ArrayList<String>();

    public static boolean editable = false;
    
    private BookDataMan() {
    }

    /**
     * Deletes each entry directly inside BOOK_PATH; a subdirectory that is not empty stays, since
     * File.delete cannot remove it, and the pref records are untouched.
     */
    public void deleteCache(){
        String bookPath = BOOK_PATH;
        File dir = new File(bookPath);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for(File f : files){
                f.delete();
            }
        }
    }
    public boolean isReadedBook(String id){
        return readedBooks.contains(id);
    }
    /**
     * Parsing to the raw List.class lets Gson choose element types; ids stored as JSON strings
     * come back as String, so contains(id) in isReadedBook matches. The parsed list replaces
     * readedBooks.
     */
    public List<String> getReadedBook(){
        String json = getPref("config_book_readed_bookinfo", "[]");
        List<String> bis = EToolMan.getMananger().getGson().fromJson(json, List.class);
        readedBooks = bis;
        return bis;
    }
    public void putCacheLastIndexBook(BooksList booksList){
        String json = EToolMan.getMananger().getGson().toJson(booksList);
        savePref("config_book_index",json);
    }
    /**
     * One pref key per book, e.g. config_book_languagetype_12; getLanguageType returns 0 for a
     * book never saved.
     */
    public void saveLanguageType(Long bookId,int languageType){
         savePref("config_book_languagetype_"+bookId,languageType);
    }
    public int getLanguageType(Long bookId){
        return getPref("config_book_languagetype_"+bookId,0);
   }
    /**
     * The "{}" default parses to a BooksList with nothing set, not null, so callers get an empty
     * object before the first putCacheLastIndexBook.
     */
    public BooksList getCacheLastIndexBook(){
        String json = getPref("config_book_index", "{}");
        BooksList bi = EToolMan.getMananger().getGson().fromJson(json, BooksList.class);
        return bi;
    }
    /**
     * Before any record exists the "{}" default parses to a BookInfo whose book is null, and that
     * becomes a null return, so null means no record for this id.
     */
    public BookInfo getBookInfo(String id){
        String json = getPref("config_book_bookinfo_"+id, "{}");
        BookInfo bi = EToolMan.getMananger().getGson().fromJson(json, BookInfo.class);
        if(bi.getBook()==null )
            return null;
        return bi;
    }
    /**
     * Only updates a record already made by addReadedBook or by
     * BookDownloadDataMan.addDownloadedBook, which share this key; for any other id it does
     * nothing.
     */
    public void markBookPosition(String id,int index,double offset,int page){
    	BookInfo bi = getBookInfo(id);
    	if(bi != null){
	    	bi.setLastPos(index);
	    	bi.setOffset(offset);
	    	bi.setPage(page);
	    	String json = EToolMan.getMananger().getGson().toJson(bi);
	        savePref("config_book_bookinfo_"+id,json);
    	}
    }
    /**
     * getReadedBook replaces readedBooks with the list it returns, so readedIds and readedBooks
     * are one object and the add below is what gets serialized. A repeated id changes nothing, and
     * an existing BookInfo keeps its position.
     */
    public void addReadedBook(String id,Book bi){
        String json = getPref("config_book_readed_bookinfo", "[]");
        List<String> readedIds = getReadedBook();
        if(!readedBooks.contains(id)){
        	readedBooks.add(id);
        	json = EToolMan.getMananger().getGson().toJson(readedIds);
        	savePref("config_book_readed_bookinfo",json);
           BookInfo bookInfo =  getBookInfo(id);
           if(bookInfo == null){
	           BookInfo bookInfo1 = new BookInfo(bi);
	           json = EToolMan.getMananger().getGson().toJson(bookInfo1);
	           savePref("config_book_bookinfo_"+id,json);
           }
        }
    }
    /**
     * An empty Book goes to handle as its second argument; the reply is parsed as BookData and any
     * exception becomes null.
     */
    public void pullBookByBookId(Long id, final HttpModuleHandleListener httpModuleHandleListener) {
        Book news = new Book();
        String pullUrl = "http://books.example/api/api.s?h=QuerySimpleDetailBookHandler&id=" + id;
        handle(pullUrl, news, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BookData result = null;
                try {
                    result = EToolMan.getMananger().getGson().fromJson(json, BookData.class);
                } catch (Exception e) {
                }
                return result;
            }
        });
    }
    /**
     * The chapter id goes into the query string of a fixed endpoint; the reply is parsed as
     * BookChapterData.
     */
    public void pullBookChapterByUrl(Long chapter,final HttpModuleHandleListener httpModuleHandleListener) {
    	Book news = new Book();
        String pullUrl = "http://books.example/api/api.s?h=QueryDetailBookChapterHandler&id=" + chapter;
        handle(pullUrl, news, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
            	BookChapterData result = null;
                try {
                    result = EToolMan.getMananger().getGson().fromJson(json, BookChapterData.class);
                } catch (Exception e) {
                }
                return result;
            }
        });
    }

    /**
     * pullBookMall calls the same endpoint and differs only in parsing the reply as BookMall
     * instead of BooksList.
     */
    public void pullBookIndex(final HttpModuleHandleListener httpModuleHandleListener) {
        Book news = new Book();
        String pullUrl = "http://books.example/api/api.s?h=QueryBookIndexHandler";
        handle(pullUrl, news, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BooksList result = null;
                try {
                    result = EToolMan.getMananger().getGson().fromJson(json, BooksList.class);
                } catch (Exception e) {
                }
                return result;
            }
        });
    }
    public void putCacheBookMall(BookMall bm){
        String json = EToolMan.getMananger().getGson().toJson(bm);
        savePref("cache_book_mall", json);
    }
    /**
     * With nothing saved the default is empty and null is returned, so null means no cached mall.
     */
    public BookMall getCacheBookMall(){
        String json = getPref("cache_book_mall", "");
        return TextUtils.isEmpty(json) ? null : EToolMan.getMananger().getGson().fromJson(json, BookMall.class);
    }
    public void pullBookMall(final HttpModuleHandleListener httpModuleHandleListener) {
        Book news = new Book();
        String pullUrl = "http://books.example/api/api.s?h=QueryBookIndexHandler";
        handle(pullUrl, news, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BookMall result = null;
                try {
                    result = EToolMan.getMananger().getGson().fromJson(json, BookMall.class);
                } catch (Exception e) {
                }
                return result;
            }
        });
    }
    /**
     * Lazy singleton; synchronized so that two first calls on different threads still create one
     * instance.
     */
    public synchronized static BookDataMan getBookDataMan() {
        if (bookDataMan == null) {
            bookDataMan = new BookDataMan();
        }
        return bookDataMan;
    }

    /**
     * Creates BOOK_PATH and any missing parents before a file is written or read; the mkdirs
     * result is not checked.
     */
    private void checkCacheBase() {
        String bookPath = BOOK_PATH;
        File dir = new File(bookPath);
        if (!dir.exists()) {
            dir.mkdirs();
            return;
        }
    }

    /**
     * True for a directory too, since only existence is tested.
     */
    public static boolean isExistFile(String fileName) {
        String apkDir = BOOK_PATH + "/" + fileName;
        File dir = new File(apkDir);
        return dir.exists();
    }

    public static String getFile(String fileName) {
        return BOOK_PATH + "/" + fileName;
    }

    /**
     * A null book or one without chapters is skipped, so it never overwrites a cached copy. The
     * whole book is stored as JSON in book_<id>.txt, which getCacheBook reads back.
     */
    public void putCacheBook(Book book) {
        if (book == null || book.getChapters() == null || book.getChapters().size() < 1)
            return;
        checkCacheBase();
        String fileName = "book_" + book.getId() + ".txt";
        String path = getFile(fileName);
        String content = EToolMan.getMananger().getGson().toJson(book);
        FileUtil.writeFileString(content, path);
    }

    /**
     * Malformed JSON gives null; if the file text is null or empty, Gson's fromJson also returns
     * null, so null means no usable cached book.
     */
    public Book getCacheBook(Long bookId) {
        checkCacheBase();
        String fileName = "book_" + bookId + ".txt";
        String path = getFile(fileName);
        String bookStr = FileUtil.getStrByFile(path);
        Book book = null;
        try {
            book = EToolMan.getMananger().getGson().fromJson(bookStr, Book.class);
        } catch (JsonSyntaxException jse) {

        }
        return book;
    }

    /**
     * The keyword is UTF-8 percent-encoded into the query string; if encoding throws, the listener
     * gets onFail(null, null) and no request is sent.
     */
    public void queryBooksByCategory(String keyword, int page, final HttpModuleHandleListener httpModuleHandleListener) {
        Book news = new Book();
        String pullUrl;
        try {
            pullUrl = "http://books.example/api/api.s?h=QueryBookByCategoryHandler&page=" + page + "&k="
                    + URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            httpModuleHandleListener.onFail(null, null);
            return;
        }
        handle(pullUrl, news, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BooksList result = null;
                try {
                    result = EToolMan.getMananger().getGson().fromJson(json, BooksList.class);
                } catch (JsonSyntaxException e) {

                }
                return result;
            }
        });
    }

    /**
     * Parameters are sent as name/value pairs. If encoding throws on the first
     * add, the list stays empty and the request goes out without parameters.
     */
    public void queryBook(String keyword, int page, final HttpModuleHandleListener httpModuleHandleListener) {
        String pullUrl = "http://books.example/api/api.s?h=QueryBookHandler";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        try {
            nameValuePairs.add(new BasicNameValuePair("k", URLEncoder.encode(keyword, "utf-8")));
            nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(page)));
        } catch (UnsupportedEncodingException e) {
        }
        handle(pullUrl, nameValuePairs, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BooksList result = null;
                try {
                    result = EToolMan.getMananger().getGson().fromJson(json, BooksList.class);
                } catch (JsonSyntaxException e) {

                }
                return result;
            }
        });
    }

    /**
     * Writes only when content or enContent is non-empty. Chapter 7 of book 3 with content and
     * chContent gives book_3_7.txt and book_3_7_ch.txt; the main file holds getContent(), so
     * English text when content is null. File names use chapterId, not the chapter's own id.
     */
    public void putCacheChapterContent(Long bookId, Long chapterId, BookChapter content) {
        checkCacheBase();
        if (!TextUtils.isEmpty(content.getContent()) || !TextUtils.isEmpty(content.getEnContent())) {
            if (!TextUtils.isEmpty(content.getChContent())) {
                String fileName = "book_" + bookId + "_" + chapterId + "_ch.txt";
                String path = getFile(fileName);
                FileUtil.writeFileString(content.getChContent(), path);
            }
            if (!TextUtils.isEmpty(content.getBiContent())) {
                String fileName = "book_" + bookId + "_" + chapterId + "_bi.txt";
                String path = getFile(fileName);
                FileUtil.writeFileString(content.getBiContent(), path);
            }
            String fileName = "book_" + bookId + "_" + chapterId + ".txt";
            String path = getFile(fileName);
            FileUtil.writeFileString(content.getContent(), path);
        }

    }

    /**
     * Tests only the main text file; the _ch and _bi files are not checked.
     */
    public boolean isExistBookChapterCache(Long bookId, Long chapterId) {
        String fileName = "book_" + bookId + "_" + chapterId + ".txt";
        String path = getFile(fileName);
        return new File(path).exists();
    }

    /**
     * Each file is applied only when its text is non-empty, so a missing file leaves the chapter's
     * current value; the return is the main file's text, which may be empty.
     */
    public String getCacheChapterContent(Long bookId, BookChapter chapter) {
        String fileName = "book_" + bookId + "_" + chapter.getChapter() + ".txt";
        String path = getFile(fileName);
        String ct = FileUtil.getStrByFile(path);
        if (!TextUtils.isEmpty(ct)) {
            chapter.setContent(ct);
        }
        String content = FileUtil.getStrByFile(getFile("book_" + bookId + "_" + chapter.getChapter() + "_ch.txt"));
        if (!TextUtils.isEmpty(content)) {
            chapter.setChContent(content);
        }
        content = FileUtil.getStrByFile(getFile("book_" + bookId + "_" + chapter.getChapter() + "_bi.txt"));
        if (!TextUtils.isEmpty(content)) {
            chapter.setBiContent(content);
        }
        return ct;
    }

    /**
     * The book fetch and all chapter fetches start at once without waiting on each other, and
     * failures are dropped. Chapters come from the book passed in, not from the fetched one.
     */
    public void cacheAllBookChapters(final Book book) {
        if (book == null)
            return;
        getBookDataMan().pullBookByBookId(book.getId(), new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
            }

            @Override
            public void onComplete(Object input, Object datas) {
                BookData bk = (BookData) datas;
                if (bk == null || bk.getDatas() == null)
                    return;
                getBookDataMan().putCacheBook(bk.getDatas());
            }
        });
        if (book.getChapters() != null) {
            List<BookChapter> bcs = book.getChapters();
            // bc is final so each listener fills in and writes its own chapter object.
            for (final BookChapter bc : bcs) {
                getBookDataMan().pullBookChapterByUrl(bc.getChapter(),new HttpModuleHandleListener() {

                    @Override
                    public void onFail(Object input, String msg) {
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        BookChapterData bk = (BookChapterData) datas;
                        if (bk == null || bk.getDatas() == null)
                            return;
                        // A chapter reply without content shows a toast and nothing is written for
                        // it.
                        if(!TextUtils.isEmpty(bk.getDatas().getContent())){
                            bc.initContent(bk.getDatas());
                            getBookDataMan().putCacheChapterContent(book.getId(), bc.getChapter(), bc);
                        }else{
                            ToastUtils.show("读取文章数据失败");
                        }
                    }
                });
            }
        }
    }
}
