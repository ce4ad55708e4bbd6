/*
 * Shows one book's detail screen: a header with cover, title, size, chapter count and action
 * buttons, followed by the chapter list. The book arrives serialised in the intent under "book".
 * onCreate builds the header from it, then fills the header via initData and the list via
 * loadData. onResume refreshes the book from the network once and the comment count every time.
 * The static openBookDetail methods are the entry points: they use the BookDataMan cache when it
 * holds the book, and otherwise fetch it, cache it and then open the screen.
 */
package com.tormevex.etool.book;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookChapter;
import com.tormevex.etool.book.data.BookData;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BookDownloadDataMan;
import com.tormevex.etool.book.data.BookInfo;
import com.tormevex.etool.book.db.BookHSQLDataMan;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BookDetailActivity extends EToolActivity {
    private Book book;
    private ListView mListView;
    private BookChapterAdapter mAdapter;
    private ImageView mainImage;
    private TextView titleText, chapterText, sizeText;
    private TextView readBtn, downloadBtn, saveBtn, commentBtn;
    private View detailContainer;

    /**
     * Requires an Activity as context, because it is cast before forwarding. A failed fetch shows
     * a toast, while a result without book data opens nothing.
     */
    public static void openBookDetail(Book book, final Context context) {
        Book cache = BookDataMan.getBookDataMan().getCacheBook(book.getId());
        if (cache != null) {
            BookForwardHelper.toBookDetailActivity((Activity) context, cache);
        } else {
            BookDataMan.getBookDataMan().pullBookByBookId(book.getId(), new HttpModuleHandleListener() {

                @Override
                public void onFail(Object input, String msg) {
                    ToastUtils.show("加载文章失败");
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    BookData newsData = (BookData) datas;
                    if (newsData != null && newsData.getDatas() != null) {
                        BookDataMan.getBookDataMan().putCacheBook(newsData.getDatas());
                        BookForwardHelper.toBookDetailActivity((Activity) context, newsData.getDatas());
                    }
                }
            });
        }
    }

    /**
     * Does the same lookup as the Book overload but takes only the id and passes the context
     * uncast. The new-task flag set by the forward helper lets a non-Activity context start the
     * screen.
     */
    public static void openBookDetail(Long bookId, final Context context) {
        Book cache = BookDataMan.getBookDataMan().getCacheBook(bookId);
        if (cache != null) {
            BookForwardHelper.toBookDetailActivity(context, cache);
        } else {
            BookDataMan.getBookDataMan().pullBookByBookId(bookId, new HttpModuleHandleListener() {

                @Override
                public void onFail(Object input, String msg) {
                    ToastUtils.show("加载文章失败");
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    BookData newsData = (BookData) datas;
                    if (newsData != null && newsData.getDatas() != null) {
                        BookDataMan.getBookDataMan().putCacheBook(newsData.getDatas());
                        BookForwardHelper.toBookDetailActivity(context, newsData.getDatas());
                    }
                }
            });
        }
    }

    /**
     * Inflates the header and stores its views in the fields that initData, refreshBookDetailInfo
     * and the click handlers use later, so it must run before those. It reads book, so book must
     * already be set.
     */
    private View getHeaderView(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View root = layoutInflater.inflate(R.layout.book_detail_head, parent, false);
        mainImage = (ImageView) root.findViewById(R.id.mainImage);
        titleText = (TextView) root.findViewById(R.id.titleText);
        sizeText = (TextView) root.findViewById(R.id.sizeText);
        chapterText = (TextView) root.findViewById(R.id.chapterText);
        readBtn = (TextView) root.findViewById(R.id.readBtn);
        // commentBtn is looked up in the activity's content view, not in the inflated header.
        commentBtn = (TextView) findViewById(R.id.commentBtn);
        saveBtn = (TextView) root.findViewById(R.id.saveBtn);
        downloadBtn = (TextView) root.findViewById(R.id.downloadBtn);
        detailContainer = root.findViewById(R.id.detailContainer);

        // A null chapter list is shown as zero chapters.
        List chapters = book.getChapters();
        if (chapters != null) {
            chapterText.setText("总共" + chapters.size() + "个章节");
        } else
            chapterText.setText("总共0个章节");

        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reader by book id; both wait callbacks are empty, so this screen does
                // nothing after success or failure.
                BookBrowserActivity.openByBookId(book.getId(), BookDetailActivity.this, null, new BookBrowserActivity.WaitListener() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void fail() {
                    }
                });
            }
        });

        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.toCommentActivity(BookDetailActivity.this, book.getId(), book.getTitle(), "book");
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection only a toast is shown; otherwise the button is
                // hidden and caching of the whole book starts.
                if (!AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
                    ToastUtils.show("请检查网络连接，再重试");
                } else {
                    downloadBtn.setVisibility(View.GONE);
                    BookDownloadDataMan.getBookDownloadDataMan().cacheAllBook(book);
                }
            }
        });

        saveBtn = (TextView) root.findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shelf membership is read from the database on every tap, so the toggle follows
                // the stored state rather than the button's label.
                boolean isBaseCollect = BookHSQLDataMan.getDbDataManager().isExistBook(book.getId());
                if (isBaseCollect) {
                    BookHSQLDataMan.getDbDataManager().deleteFavoriteBook(book);
                    saveBtn.setBackgroundResource(R.drawable.btn_round_border_btn);
                    saveBtn.setTextColor(getResources().getColor(R.color.main_color));
                    ToastUtils.show("已从书架中移除");
                    saveBtn.setText("加入书架");
                } else {
                    BookHSQLDataMan.getDbDataManager().saveFavoriteBook(book);
                    saveBtn.setBackgroundResource(R.drawable.btn_round_bg_tushu);
                    saveBtn.setTextColor(getResources().getColor(R.color.white));
                    ToastUtils.show("已添加到书架");
                    saveBtn.setText("从书架移除");
                    // Adding to the shelf also starts caching the whole book, but only on Wi-Fi.
                    if (AndroidUtils.isWifiAccess(BookDetailActivity.this)) {
                        BookDownloadDataMan.getBookDownloadDataMan().cacheAllBook(book);
                    }
                }
            }
        });

        // Any saved reading info for this book changes the read button's label to continue
        // reading.
        BookInfo bi = BookDataMan.getBookDataMan().getBookInfo(String.valueOf(book.getId()));
        if (bi != null) {
            readBtn.setText("继续阅读");
        }
        return root;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_detail);

        // Must be read before getHeaderView, which uses book.
        book = (Book) getIntent().getSerializableExtra("book");
        mListView = (ListView) findViewById(R.id.xListView);
        mAdapter = new BookChapterAdapter(this, new ArrayList<BookChapter>());

        View head = getHeaderView(mListView);

        // The header is added before the adapter is set, which is the order older Android versions
        // require for header views.
        mListView.addHeaderView(head);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position 0 is the header view
                BookChapter chapter = mAdapter.getItem(position - 1);
                // Clicking the first chapter row gives position 1 and index 0. That index is saved
                // with markBookPosition, with offset 0.0, before the reader opens at that chapter.
                if (chapter != null) {
                    BookDataMan.getBookDataMan().markBookPosition(String.valueOf(book.getId()), position - 1, 0.0, 1);
                    BookBrowserActivity.openByBookChapterId(book, chapter, BookDetailActivity.this, new BookBrowserActivity.WaitListener() {
                        @Override
                        public void success() {
                        }

                        @Override
                        public void fail() {
                        }
                    });

                }

            }
        });

        // initData fills the header views created by getHeaderView; loadData then fills the list
        // from the chapters carried in the intent.
        initData();
        loadData();
    }

    private void refreshCommentNum() {
        // The summary string is shown in commentBtn with leading spaces; a failed call leaves the
        // text unchanged.
        CommentDataMan.getCommentDataMan().listCommentSummary(book.getId(), "book", new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object data) {
                String content = (String) data;
                commentBtn.setText("   " + content);
            }

            @Override
            public void onFail(Object input, String msg) {

            }
        });
    }

    public void loadData() {
        mListView.setVisibility(View.VISIBLE);
        // Clearing first drops any rows from an earlier load before the book's chapters are handed
        // over.
        mAdapter.clear();

        mAdapter.updateTailChapters(book.getChapters());
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();

    }

    public void refreshBookDetailInfo() {
        // Does nothing without a book id. The title is replaced only when non-empty, while the
        // size is always rewritten.
        if (book != null && book.getId() != null) {
            if (!TextUtils.isEmpty(book.getTitle()))
                titleText.setText(book.getTitle());
            sizeText.setText("大小：" + book.toBookSizeStr());
        }
    }

    public void getAndRefreshBookDetailInfo() {
        if (book != null && book.getId() != null) {
            // A spinner overlay covers detailContainer while the book is fetched. Tapping it
            // dismisses it early, and both the failure and completion callbacks remove it.
            final SpinningProgressView spinningProgressView = new SpinningProgressView(this);
            spinningProgressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinningProgressView.removeFromRoot();
                }
            });
            if (detailContainer != null)
                spinningProgressView.addToRoot(detailContainer);

            BookDataMan.getBookDataMan().pullBookByBookId(book.getId(), new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {
                    if (spinningProgressView != null)
                        spinningProgressView.removeFromRoot();
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    BookData newsData = (BookData) datas;
                    if (newsData != null && newsData.getDatas() != null) {
                        BookDataMan.getBookDataMan().putCacheBook(newsData.getDatas());
                        // The fetched book replaces both the field and the cache entry, and the
                        // title and size are redrawn from it.
                        book = newsData.getDatas();

                        refreshBookDetailInfo();
                    }
                    if (spinningProgressView != null)
                        spinningProgressView.removeFromRoot();
                }
            });

        }
    }

    public void initData() {
        titleText.setText(book.getTitle());
        ImageManager.bindImage(mainImage, book.getMainImage());

        // The shelf button's starting look and label come from the stored state, matching what the
        // click handler sets after each toggle.
        boolean isBaseCollect = BookHSQLDataMan.getDbDataManager().isExistBook(book.getId());
        if (isBaseCollect) {
            saveBtn.setBackgroundResource(R.drawable.btn_round_bg_tushu);
            saveBtn.setTextColor(getResources().getColor(R.color.white));
            saveBtn.setText("从书架移除");
        } else {
            saveBtn.setBackgroundResource(R.drawable.btn_round_border_btn);
            saveBtn.setTextColor(getResources().getColor(R.color.main_color));
            saveBtn.setText("加入书架");
        }

        // isNeedDownloaded decides between styling the download button and hiding it.
        boolean need = BookDownloadDataMan.getBookDownloadDataMan().isNeedDownloaded(String.valueOf(book.getId()));
        if (need) {
            downloadBtn.setBackgroundResource(R.drawable.btn_round_bg_tushu);
            downloadBtn.setTextColor(getResources().getColor(R.color.white));
            downloadBtn.setText("下载所有");
        } else {
            downloadBtn.setVisibility(View.GONE);
        }
        downloadBtn.setVisibility(View.GONE);

        refreshBookDetailInfo();
    }


    /**
     * Makes onResume fetch fresh book details only on the first resume of this activity instance,
     * while the comment count is refreshed on every resume.
     */
    private boolean isFirst = true;
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isFirst){
			isFirst = false;
			getAndRefreshBookDetailInfo();
		}
		
		refreshCommentNum();
	}

}
