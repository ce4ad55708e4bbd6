/*
 * Singleton that downloads a whole book and its chapters for offline reading and tracks each
 * book's state. cacheAllBook marks the book started, makes sure the book JSON is cached through
 * BookDataMan, then cacheAllBookChapters fetches every chapter not yet on disk. When all chapters
 * are in, the book is marked finished and its id added to a downloaded list kept in prefs, with a
 * BookInfo record created if none exists. downloadStatus lives only in memory, while the
 * downloaded list is loaded from prefs when the singleton is first made.
 */
package com.tormevex.etool.book.data;

import android.text.TextUtils;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookDownloadDataMan  extends SuperDataMan {
	public static final int DOWNLOAD_STATUS_NOT = 0;
	public static final int DOWNLOAD_STATUS_START = 1;
	public static final int DOWNLOAD_STATUS_FINISHED = 2;
	
	 private static BookDownloadDataMan bookDataMan;
	 private List<String> downloadedBooks = new ArrayList<String>();	 
	 /**
	  * Keyed by String.valueOf(bookId), so isNeedDownloaded must get the id in that same string
	  * form.
	  */
	 private Map<String, Integer> downloadStatus = new HashMap<String, Integer>();
	 
	    private BookDownloadDataMan() {
	    }

	    private void setDownloadNot(Long bookId){
	    	downloadStatus.put(String.valueOf(bookId), DOWNLOAD_STATUS_NOT);
	    }
	    private void setDownloadFinished(Long bookId){
	    	downloadStatus.put(String.valueOf(bookId), DOWNLOAD_STATUS_FINISHED);
	    }
	    private void setDownloadStart(Long bookId){
	    	downloadStatus.put(String.valueOf(bookId), DOWNLOAD_STATUS_START);
	    }
	    public boolean isDownloadedBook(String id){
	    	 return downloadedBooks.contains(id);
	    }
	    /**
	     * True unless the book is listed as downloaded or currently started; NOT, FINISHED and no
	     * entry all allow a download, so a failed download can be started again.
	     */
	    public boolean isNeedDownloaded(String id) {
			Integer status = downloadStatus.get(id);
			return !isDownloadedBook(id) && (status == null || status != DOWNLOAD_STATUS_START);
		}
	    public List<String> getDownloadedBook(){
	        String json = getPref("config_book_downloaded_bookinfo", "[]");
	        List<String> bis = EToolMan.getMananger().getGson().fromJson(json, List.class);
	        downloadedBooks = bis;
	        return bis;
	    }
	    
	    /**
	     * Reads the same pref key as BookDataMan.getBookInfo, so both managers share one reading
	     * record per book; null means none.
	     */
	    public BookInfo getBookInfo(String id){
	        String json = getPref("config_book_bookinfo_"+id, "{}");
	        BookInfo bi = EToolMan.getMananger().getGson().fromJson(json, BookInfo.class);
	        if(bi.getBook()==null )
	            return null;
	        return bi;
	    }
	    /**
	     * As in BookDataMan.addReadedBook, getDownloadedBook makes downloadIds and downloadedBooks
	     * one list, so the add shows up in the saved JSON.
	     */
	    public void addDownloadedBook(String id,Book bi){
	        String json = getPref("config_book_downloaded_bookinfo", "[]");
	        List<String> downloadIds = getDownloadedBook();
	        if(!downloadedBooks.contains(id)){
	        	downloadedBooks.add(id);
	        	json = EToolMan.getMananger().getGson().toJson(downloadIds);
	        	savePref("config_book_downloaded_bookinfo",json);
	           BookInfo bookInfo =  getBookInfo(id);
	           if(bookInfo == null){
		           BookInfo bookInfo1 = new BookInfo(bi);
		           json = EToolMan.getMananger().getGson().toJson(bookInfo1);
		           savePref("config_book_bookinfo_"+id,json);
	           }
	        }
	    }
	    public synchronized static BookDownloadDataMan getBookDownloadDataMan() {
	        if (bookDataMan == null) {
	            bookDataMan = new BookDownloadDataMan();
	            // Loading here lets isDownloadedBook answer without an earlier call to
	            // getDownloadedBook.
	            bookDataMan.getDownloadedBook();
	        }
	        return bookDataMan;
	    }
	    /**
	     * Both paths go on with the chapters of the book passed in, not those of the fetched book.
	     */
	    public void cacheAllBook(final Book book) {
	        if (book == null)
	            return;
	        setDownloadStart(book.getId());
	        Book cacheBook = BookDataMan.getBookDataMan().getCacheBook(book.getId());
	        if(cacheBook != null){
	        	cacheAllBookChapters(book);
	        }else{
		        BookDataMan.getBookDataMan().pullBookByBookId(book.getId(), new HttpModuleHandleListener() {
		
		            @Override
		            public void onFail(Object input, String msg) {
		            	ToastUtils.show("缓存图书失败");
		            	setDownloadNot(book.getId());
		            }
		
		            @Override
		            public void onComplete(Object input, Object datas) {
		                BookData bk = (BookData) datas;
		                if (bk == null || bk.getDatas() == null) {
		                	setDownloadNot(book.getId());
		                    return;
		                }
		                BookDataMan.getBookDataMan().putCacheBook(bk.getDatas());
		                cacheAllBookChapters(book);
		            }
		        });
	        }
	    }
	    /**
	     * downloadCount, one per call so that two books downloading at once keep their own, starts at
	     * the chapter count and drops once per cached chapter or per chapter fetched with content.
	     * For example, 5 chapters with 3 already on disk leave 2, and two successful fetches bring it
	     * to 0, which marks the book finished. A failed or empty chapter marks the book not
	     * downloaded, and its count never reaches 0.
	     */
	    private void cacheAllBookChapters(final Book book){
	        // With no chapter list nothing runs and the status stays START, so isNeedDownloaded
	        // returns false for the book for the rest of the process. An empty list starts the
	        // count at 0, but the loop never runs and the book is never marked finished.
	        if (book.getChapters() != null) {
	            List<BookChapter> bcs = book.getChapters();
	            // An array rather than an int, because the anonymous listeners can capture only
	            // final locals yet must lower the count.
	            final int[] downloadCount = {bcs.size()};
	            for (final BookChapter bc : bcs) {
	            	boolean isChapterCache =BookDataMan.getBookDataMan().isExistBookChapterCache(book.getId(), bc.getChapter());
	            	if(isChapterCache){
	            		downloadCount[0] = downloadCount[0] - 1;
	            		if(downloadCount[0] <= 0){
	                    	setDownloadFinished(book.getId());
	                    	addDownloadedBook(String.valueOf(book.getId()), book);
	            			return;
	            		}
	            		// already cached and counted, no need to pull it again
	            		continue;
	            	}
	                BookDataMan.getBookDataMan().pullBookChapterByUrl(bc.getChapter(),new HttpModuleHandleListener() {
	
	                    @Override
	                    public void onFail(Object input, String msg) {
	                    	setDownloadNot(book.getId());
	                    }
	
	                    @Override
	                    public void onComplete(Object input, Object datas) {
	                        BookChapterData bk = (BookChapterData) datas;
	                    	// Only a chapter with content counts, so the book is finished only when
	                    	// every chapter has arrived.
	                        if(bk != null && bk.getDatas() != null && !TextUtils.isEmpty(bk.getDatas().getContent())){
	                        	downloadCount[0] = downloadCount[0] - 1;
	                            bc.initContent(bk.getDatas());
	                            // Once written, the chapter counts as cached on a later run, so a
	                            // retry only fetches what is missing.
	                            BookDataMan.getBookDataMan().putCacheChapterContent(book.getId(), bc.getChapter(), bc);
	                            if(downloadCount[0] <= 0){
	                            	setDownloadFinished(book.getId());
	                            	addDownloadedBook(String.valueOf(book.getId()), book);
	                            }
	                        }else{
	                        	ToastUtils.show("读取文章数据失败");
	                        	setDownloadNot(book.getId());
	                        }
	                    }
	                });
	            }
	        }
	    }

}
