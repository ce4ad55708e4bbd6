/*
 * Shows one book chapter at a time in a web view, turns its pages with horizontal flings, and lets
 * the reader tap a word to see its meaning and save it to the word book. The static open methods
 * pick a chapter from the saved position, the cache or the network, cache its content and start
 * this activity with the book and chapter as intent extras. Inside, three BookWebView instances
 * hold the previous, current and next chapter: changePage rotates them and preloads the new
 * neighbour, while onFling moves curPage and saves the position through BookDataMan. A tap in the
 * page calls the ReadBrowserApi JavaScript bridge, which posts a WordQuery on EventBus; the
 * main-thread handler then looks it up over the network and places the translation bar above the
 * word. curHtmlPage (1-based chapter) and curPage (1-based page in the chapter) are shared by
 * flinging, page info and position saving.
 */
package com.tormevex.etool.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.wordbook.AudioMgr;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookChapter;
import com.tormevex.etool.book.data.BookChapterData;
import com.tormevex.etool.book.data.BookData;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BookInfo;
import com.tormevex.etool.book.data.SpeakDataMan;
import com.tormevex.etool.book.data.SystemDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.listen.WordQuery;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.wordbook.WordBook;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class BookBrowserActivity extends EToolNoCloseActivity implements GestureDetector.OnGestureListener {
    /**
     * Static, so one listener serves every instance; set through setFinishListener and called from
     * finish() with the closing activity.
     */
    private static BookFinishListener finishListener;
    /**
     * The web view on screen. changePage repoints it, and page info, dialog placement and the
     * JavaScript hideResult calls all go through it.
     */
    BookWebView mWebView;
    private Book book;
    private BookChapter chapter;
    private View pageSettings; // 翻页控制面板
    private WordQuery mWordQuery; // 当前展示的单词的Query

    /**
     * Bridge object registered under the name "readBrowserApi" on all three web views in
     * initWebView.
     */
    ReadBrowserApi readBrowserApi;
    private LinearLayout mEpubLinearLayout;
    private TextView enType;
    private TextView cnType;
    private TextView biType;
    private TextView pageInfo;
    private TextView chapterInfo;
    private View closeBtn;
    private AnimationDrawable readAnimation;
    /**
     * Pronunciation URL of the word or phrase on screen. showTranslate clears it and
     * showWordQuery/showPhraseQuery set it only when a spelling exists.
     */
    private String speakRUrl;
    private ImageView queryUpIcon;
    /**
     * The lookup most recently started by query; showWordQuery drops any result whose word
     * differs, so a slow answer to an earlier tap cannot replace the current one.
     */
    private WordQuery queryingWord;
    private float touchY;

    //点击查单词
    private View wordTranslateBar; //单词翻译层
    private TextView wordText;
    private TextView wordMeanText;
    private TextView wordSpellText;
    private ImageView favorBtn;
    private ImageView readBtn; //发音按钮
    private View loadPanel;

    private View titleContainer;		//title 容器
    private View bottomContainer;		//底部按钮容器
    private TextView phraseSwitchBtn; //短语切换按钮

    private View bgPanel;
    private View bgCatchPanel; //捕捉按钮界面蒙板
    private View pageBtn;
    private TextView bannerTitle;
    private BookKernel bookKernel; //当前书
    /**
     * Tap position as strings that refreshDialogPosition parses and multiplies by the web view
     * size, so they are fractions of it, e.g. "0.5" is the middle. The "0" defaults keep parsing
     * valid before the first tap.
     */
    private String x = "0";
    private String y = "0";
    private TextView waitLabel; //等待

    private View yejianmoshi;
    private ImageView yejianmoshiicon;
    private TextView moshiText;

    long startTime = 0; //开始时间
    long finishLoadInterval = 0;
    long activeTime = 0; //激活时间
    /**
     * Foreground reading time in ms, accumulated by adjustHoverTime on each pause.
     */
    long hoverTime = 0; //悬浮时间
    /**
     * Read by the delayed check in headBarDisAppear.
     */
    private Long lastTouchTime = 0l; //上次手指触动屏幕的时间
    private boolean isToucheMove = false; //手指是否在上面移动
    /**
     * Time of the last fling that moved at least 20 px or was mostly vertical. Word taps within
     * 400 ms of it are dropped, and isCanCatchWord refuses within 600 ms.
     */
    private long lastPageFlingTime = 0;  // 上次页面跳转的时间
    /**
     * Counts chapter switches made by changePage in either direction.
     */
    private int flingPageNum = 0; //切换章节的次数
    private GestureDetector gd;

    /**
     * True means the next toggleWordPhrase call shows the phrase; query resets it for each new
     * lookup.
     */
    private boolean isWordPhraseSwitch = true; //单词短语切换


    /**
     * Persisted per book through BookDataMan and read back in onCreate; it picks the content
     * variant in getCurrentChapterContent.
     */
    private int languageType = 0; //语言类型,0纯英，1纯中，2双语
    /**
     * The three views swap roles in changePage instead of being recreated, so a neighbour chapter
     * is usually loaded before it is needed.
     */
    private BookWebView mCurEpubWebView = null;   // 当前的EpubWebView
    private BookWebView mPreEpubWebview = null;   // 上一个EpubWebView
    private BookWebView mNextEpubWebview = null;  // 下一个EpubWebView
    private int scrollWidth = 0;

    /**
     * Page count of the current chapter, refreshed from the current view at the start of each
     * fling.
     */
    private int mTotalPage = 0;
    /**
     * After initData adds 1, a 1-based chapter number; curHtmlPage - 1 indexes book.getChapters()
     * and is the position saved by markBookPosition.
     */
    private int curHtmlPage = 0;
    /**
     * Chapter count from BookKernel; curHtmlPage == htmlSize marks the last chapter.
     */
    private int htmlSize = 0;
    /**
     * Minimum finger travel in px for a fling to count, used on both axes.
     */
    private int verticalMinDistance = 20;
    /**
     * With 0, any nonzero horizontal speed passes the velocity test.
     */
    private int minVelocity = 0;
    /**
     * Horizontal scroll offset of the shown page, (curPage - 1) × screen width; page 3 on a 1080
     * px screen gives 2160.
     */
    private double mCurX = 0;
    /**
     * 1-based page inside the current chapter, kept as a double and cast to int for labels and
     * saving.
     */
    private double curPage = 1;

    /**
     * Direction arguments for changePage.
     */
    private static final int NEXT_PAGE = 0;
    private static final int PRE_PAGE = 1;


    /**
     * Opens the book at its saved chapter, falling back to the first one. A null book reports fail
     * at once; otherwise the choice goes to openByBookChapterId, which reports to the listener.
     */
    public static void open(Book book, Activity act, WaitListener listener) {
        if (book == null) {
            listener.fail();
        } else {
            BookInfo bi = BookDataMan.getBookDataMan().getBookInfo(String.valueOf(book.getId()));
            BookChapter bc = book.getChapters().get(0);
            if (bi != null) {
                int lastPos = bi.getLastPos();
                try {
                    // The chapter is taken from the book copy stored in BookInfo, e.g. lastPos 4
                    // gives the fifth chapter. If the lookup throws, such as for an index past the
                    // end, the first chapter of the passed book stays selected.
                    bc = bi.getBook().getChapters().get(lastPos);
                } catch (Exception e) {
                }
            }
            openByBookChapterId(book, bc, act, listener);
        }
    }

    /**
     * A null bookId does nothing and never calls the listener.
     */
    public static void openByBookId(Long bookId, final Activity act, View view, final WaitListener listener) {
        if (bookId != null) {
            // A cached book opens directly. Otherwise it is fetched, cached, and then opened.
            // Either way open reports to the listener once the chapter is shown or has failed.
            Book book = BookDataMan.getBookDataMan().getCacheBook(bookId);
            if (book != null) {
                open(book, act, listener);
            } else {
                BookDataMan.getBookDataMan().pullBookByBookId(bookId, new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object input, String msg) {
                        ToastUtils.show("加载错误");
                        listener.fail();
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        BookData bk = (BookData) datas;
                        if (bk != null && bk.getDatas() != null) {
                            BookDataMan.getBookDataMan().putCacheBook(bk.getDatas());
                            open(bk.getDatas(), act, listener);
                        } else {
                            // When the response carries no book, nothing opens but the listener
                            // still gets success, so callers can stop waiting.
                            listener.success();
                        }
                    }
                });
            }
        }
    }

    /**
     * The "book" and "chapter" extras are read back in onCreate; both objects travel serialized,
     * so the new activity works on copies.
     */
    public static void openBookChapterActivity(Book book, BookChapter bookChapter, Activity act) {
        Intent readerAct = new Intent(act, BookBrowserActivity.class);
        readerAct.putExtra("book", book);
        readerAct.putExtra("chapter", bookChapter);
        act.startActivityForResult(readerAct, 0);
        act.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    /**
     * 打开书的某一章
     *
     * @param book
     * @param chapter
     * @param act
     * @param listener
     */
    @SuppressLint("JavascriptInterface")
    public static void openByBookChapterId(final Book book, final BookChapter chapter, final Activity act, final WaitListener listener) {
        if (book == null && chapter == null) {
            listener.fail();
        } else {
            // Cached content is copied into the chapter and the reader opens at once; otherwise
            // the chapter is fetched by the key from getChapter(), filled by initContent, cached
            // under the book id and then opened.
            String content = BookDataMan.getBookDataMan().getCacheChapterContent(book.getId(), chapter);
            if (!TextUtils.isEmpty(content)) {
                chapter.setContent(content);
                openBookChapterActivity(book, chapter, act);
                if (listener != null) {
                    listener.success();
                }
            } else {
                BookDataMan.getBookDataMan().pullBookChapterByUrl(chapter.getChapter(), new HttpModuleHandleListener() {
                    @SuppressLint("JavascriptInterface")
                    @Override
                    public void onFail(Object input, String msg) {
                        ToastUtils.show("加载错误");
                        listener.fail();
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        BookChapterData bk = (BookChapterData) datas;
                        if (bk != null && bk.getDatas() != null) {
                            if (!TextUtils.isEmpty(bk.getDatas().getContent())) {
                                chapter.initContent(bk.getDatas());
                                BookDataMan.getBookDataMan().putCacheChapterContent(book.getId(), chapter.getChapter(), chapter);
                                openBookChapterActivity(book, chapter, act);
                            } else {
                                ToastUtils.show("读取错误");
                            }
                        }
                        // success is reported whether or not the chapter opened, including the
                        // empty-content case that only shows a toast, so callers use it just to
                        // stop waiting.
                        listener.success();
                    }
                });
            }
        }
    }

    /**
     * Same lookup as openByBookChapterId, but the calling activity is finished after the new
     * reader starts, so a reload or jump replaces the reader rather than stacking another one. The
     * listener may be null here.
     */
    public static void openByBookChapterIdWithClose(final Book book, final BookChapter chapter, final Activity act, final WaitListener listener) {
        if (book != null || chapter != null) {
            String content = BookDataMan.getBookDataMan().getCacheChapterContent(book.getId(), chapter);
            if (!TextUtils.isEmpty(content)) {
                chapter.setContent(content);
                openBookChapterActivity(book, chapter, act);
                // When act is this reader, finish() also runs BookForwardHelper.finish and the
                // static finish listener.
                act.finish();
                if(listener!=null ){
                	listener.fail();
                }
            } else {
                BookDataMan.getBookDataMan().pullBookChapterByUrl(chapter.getChapter(), new HttpModuleHandleListener() {

                    @SuppressLint("JavascriptInterface")
                    @Override
                    public void onFail(Object input, String msg) {
                        ToastUtils.show("读取错误");
                        if(listener!=null ){
                        	listener.fail();
                        }
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        BookChapterData bk = (BookChapterData) datas;
                        if (bk != null && bk.getDatas() != null) {
                            if (!TextUtils.isEmpty(bk.getDatas().getContent())) {
                                chapter.initContent(bk.getDatas());
                                BookDataMan.getBookDataMan().putCacheChapterContent(book.getId(), chapter.getChapter(), chapter);
                                openBookChapterActivity(book, chapter, act);
                                act.finish();
                            } else {
                                ToastUtils.show("读取错误");
                            }
                        }
                        if(listener!=null ){
                        	listener.success();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and view lookups come first because initData and initToolbar use these views;
        // the extras and language type must be read before initData, which loads the chapter in
        // that language.
        super.onCreate(savedInstanceState);
        gd = new GestureDetector(this);
        startTime = System.currentTimeMillis();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.bookbrowser);
        waitLabel = (TextView) this.findViewById(R.id.waitLabel);

        wordTranslateBar = this.findViewById(R.id.wordTranslateBar);
        wordText = (TextView) this.findViewById(R.id.word);
        wordMeanText = (TextView) this.findViewById(R.id.wordMeans);
        wordSpellText = (TextView) this.findViewById(R.id.wordSpell);
        readBtn = (ImageView) this.findViewById(R.id.readBtn);
        bgCatchPanel = findViewById(R.id.catchtips_Panel);
        loadPanel = findViewById(R.id.loadPanel);
        favorBtn = (ImageView) findViewById(R.id.favorBtn);
        titleContainer = findViewById(R.id.titleContainer);
        bottomContainer = findViewById(R.id.bottomContainer);
        bannerTitle = (TextView) findViewById(R.id.bannerTitle);
        pageBtn = findViewById(R.id.pageBtn);

        phraseSwitchBtn = (TextView) findViewById(R.id.phraseSwitchBtn);

        yejianmoshi = findViewById(R.id.yejianmoshi);
        yejianmoshiicon = (ImageView) findViewById(R.id.yejianmoshiicon);
        moshiText = (TextView) findViewById(R.id.moshiText);
        enType = (TextView) findViewById(R.id.enType);
        cnType = (TextView) findViewById(R.id.cnType);
        biType = (TextView) findViewById(R.id.biType);
        // Each language button stores its type for the book and reloads the chapter in a new
        // reader instance, where getCurrentChapterContent picks the matching variant.
        enType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageType = 0;
                BookDataMan.getBookDataMan().saveLanguageType(book.getId(), languageType);
                reloadCurrentChapter();
            }
        });

        cnType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageType = 1;
                BookDataMan.getBookDataMan().saveLanguageType(book.getId(), languageType);
                reloadCurrentChapter();
            }
        });

        biType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageType = 2;
                BookDataMan.getBookDataMan().saveLanguageType(book.getId(), languageType);
                reloadCurrentChapter();
            }
        });

        book = (Book) getIntent().getSerializableExtra("book");
        chapter = (BookChapter) getIntent().getSerializableExtra("chapter");
        languageType = BookDataMan.getBookDataMan().getLanguageType(book.getId());
        // Chapter position within the book; initData adds 1 to make it a 1-based chapter number.
        curHtmlPage = book.pos(chapter); //阅读当前位置

        bgPanel = findViewById(R.id.bgPanel);
        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // bgPanel is shown behind the translation bar while a word is displayed. Any touch on it
        // hides the bar, the arrow and the page's word highlight, and returning true keeps that
        // touch from reaching the page.
        bgPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bgPanel.setVisibility(View.GONE);
                wordTranslateBar.setVisibility(View.GONE);
                queryUpIcon.setVisibility(View.GONE);
                mWebView.loadUrl("javascript:window.catchWord.hideResult(); void 0");

                return true;
            }

        });
        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(speakRUrl);
            }
        });
        View wordSpell = findViewById(R.id.wordSpell);
        wordSpell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(speakRUrl);
            }
        });

        pageSettings = findViewById(R.id.pageSettings);
        View pageBtn = findViewById(R.id.pageBtn);
        // This button only closes the page settings panel; it never opens it.
        pageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageSettings.getVisibility() == View.VISIBLE) {
                    pageSettings.setVisibility(View.GONE);
                }
            }
        });
        queryUpIcon = (ImageView) findViewById(R.id.queryUpIcon);
        readBrowserApi = new ReadBrowserApi();
        // Registration lets the onEventMainThread handlers receive what the JavaScript bridge
        // posts; onDestroy unregisters.
        EventBus.getDefault().register(this);
        wordMeanText = (TextView) findViewById(R.id.wordMeans);
        enableCookies();
        AndroidUtils.isNetworkConnected(this);
        bgCatchPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgCatchPanel.setVisibility(View.GONE);
            }
        });
        this.refreshDrawerData();
        initData();
        initToolbar();
    }

    /**
     * Sets up each of the three page views the same way. The view background is made transparent,
     * and the bridge is exposed to page scripts as window.readBrowserApi.
     */
    private void initWebView(BookWebView webView) {
        webView.setBackgroundColor(0);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // 触摸时隐藏设置面板和查词结果，只有移动事件被拦截
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchY = ev.getY();
                        pageSettings.setVisibility(View.GONE);
                        wordTranslateBar.setVisibility(View.GONE);
                        bgPanel.setVisibility(View.GONE);
                        queryUpIcon.setVisibility(View.GONE);
                        return false;
                    case MotionEvent.ACTION_UP:
                        touchY = ev.getY();
                        pageSettings.setVisibility(View.GONE);
                        wordTranslateBar.setVisibility(View.GONE);
                        bgPanel.setVisibility(View.GONE);
                        queryUpIcon.setVisibility(View.GONE);
                        isToucheMove = false;
                        return false;
                    // Consuming moves stops the web view from scrolling itself, so only onFling's
                    // smoothScrollTo turns pages. dispatchTouchEvent has already passed the event
                    // to the gesture detector, so flings are still seen.
                    case MotionEvent.ACTION_MOVE:
                        pageSettings.setVisibility(View.GONE);
                        wordTranslateBar.setVisibility(View.GONE);
                        bgPanel.setVisibility(View.GONE);
                        queryUpIcon.setVisibility(View.GONE);
                        isToucheMove = true;
                        return true;
                    default:
                        return false;
                }
            }
        });
        webView.addJavascriptInterface(readBrowserApi, "readBrowserApi");
    }

    /**
     * 重新加载当前章节
     */
    private void reloadCurrentChapter() {
        openByBookChapterIdWithClose(book, chapter, BookBrowserActivity.this, new WaitListener() {
            @Override
            public void success() {

            }

            @Override
            public void fail() {

            }
        });
    }

    /**
     * 初始化书的数据，预加载前后两章
     */
    private void initData() {
        // Builds the chapter state, loads the current chapter, and preloads its neighbours into
        // the hidden side views.
        bannerTitle.setText(book.getTitle());
        bookKernel = new BookKernel(book, chapter);
        htmlSize = bookKernel.getPartSize();
        pageInfo = (TextView) findViewById(R.id.pageInfo);
        chapterInfo = (TextView) findViewById(R.id.chapterInfo);
        // 取当前章节
        bookKernel.getHtmlUrlByIndex(curHtmlPage);
        mCurEpubWebView = (BookWebView) findViewById(R.id.webview);
        mCurEpubWebView.setAct(this);
        mWebView = mCurEpubWebView;

        // Runs once, when the current view first reports a successful load. Clearing itself keeps
        // later loads into this view, after it rotates, from restoring the old position again.
        mCurEpubWebView.setSuccessListener(new BookWebView.SuccessListener() {
            @Override
            public void success() {
                mCurEpubWebView.setSuccessListener(null);
                BookInfo bi = BookDataMan.getBookDataMan().getBookInfo(String.valueOf(book.getId()));
                // Only the saved position of this chapter applies; another chapter starts at page 1.
                if (bi != null && bi.getLastPos() == curHtmlPage - 1) {
                    mCurX = bi.getOffset();
                    // The same +20 px as in onFling, so a restored page lines up with one reached
                    // by flinging.
                    mCurEpubWebView.smoothScrollTo((int) mCurX + 20, 0);
                    curPage = bi.getPage();
                }
                toCatchwordTips();
            }
        });
        mPreEpubWebview = (BookWebView) findViewById(R.id.webviewprev);
        mPreEpubWebview.setVisibility(View.GONE);
        mPreEpubWebview.setAct(this);

        // From here on curHtmlPage is 1-based; the success callback above runs later and so
        // compares against the adjusted value.
        curHtmlPage += 1;

        mNextEpubWebview = (BookWebView) findViewById(R.id.webviewnext);
        mNextEpubWebview.setAct(this);
        mNextEpubWebview.setVisibility(View.GONE);

        initWebView(mPreEpubWebview);
        initWebView(mCurEpubWebView);
        initWebView(mNextEpubWebview);

        mCurEpubWebView.loadBookData(this.getCurrentChapterContent(chapter));

        // With 10 chapters, chapter 10 preloads no next one; chapter 1 preloads no previous one
        // because 0 is not > 0.
        if ((curHtmlPage + 1) <= htmlSize) {
            preLoadNextHtml(mNextEpubWebview, curHtmlPage + 1);
        }
        if ((curHtmlPage - 1) > 0) {
            preLoadNextHtml(mPreEpubWebview, curHtmlPage - 1);
        }

        // 显示页面信息
        this.refreshPageInfo();
        // Shows the title bar briefly, then hides it after the delay.
        headBarDisAppear();
    }

    /**
     * 刷新页面信息
     */
    void refreshPageInfo() {
        // The page label reads curPage/total pages, e.g. "3/12". Only the chapter name ends up in
        // chapterInfo, because it overwrites the numbered labels built before it.
        String pageLabel = "";
        pageLabel = (int) curPage + "/" + mWebView.getTotalPage();
        String pageInfoText = pageLabel;

        pageLabel = (int) curPage + "/" + mWebView.getTotalPage();
        pageInfoText = pageLabel;
        pageInfo.setText(pageInfoText);

        String chapterLabel = "第" + curHtmlPage + "/" + htmlSize + "章";
        if (curHtmlPage == 0) {
            chapterLabel = "第1/" + mWebView.getTotalPage() + "页";
        }
        chapterLabel = chapter.getName();
        chapterInfo.setText(chapterLabel);
        bottomContainer.setVisibility(View.GONE); //总是不显示底部工具栏
    }

    /**
     * Every event goes to the gesture detector before normal dispatch, so flings are detected even
     * over web views that consume the moves.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gd.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        mTotalPage = mCurEpubWebView.getTotalPage();
        double intervalY = e2.getY() - e1.getY(); //纵向位移
        double intervalX = e2.getX() - e1.getX(); //横向位移
        // A zero horizontal move becomes 1 px so the slope division below cannot divide by zero.
        if (intervalX == 0) {
            intervalX = 1;
        }
        // While the page settings panel is open, flings are swallowed without turning pages.
        if (pageSettings.getVisibility() != View.VISIBLE) {
            if (Math.abs(intervalY) > verticalMinDistance || Math.abs(intervalX) > verticalMinDistance) {
                lastPageFlingTime = System.currentTimeMillis();
            }
            double r = intervalY / intervalX;
            // A slope above 2 means mostly vertical: dx = 30, dy = -120 gives r = -4, and since dy
            // < -50 the toolbar shows. A mostly vertical fling of 50 px or less falls through to
            // the horizontal checks.
            if (Math.abs(r) > 2) {
                if (intervalY > 50) {
                    showToolbar();
                    return true;
                } else if (intervalY < -50) {
                    showToolbar();
                    lastPageFlingTime = System.currentTimeMillis();
                    return true;
                }
            }

            // A finger moving left by more than 20 px goes to the next page.
            if ((e1.getX() - e2.getX()) > verticalMinDistance
                    && Math.abs(velocityX) > minVelocity) {
                if (curPage >= mTotalPage && curHtmlPage == htmlSize) { //到最后一页且是最后一章
                    return true;
                }
                curPage++;
                // Going past the last page of a chapter switches to the next one at page 1; with 5
                // pages, page 5 plus one is 6, so the views rotate and curPage resets.
                if (curPage > mTotalPage && curHtmlPage < htmlSize) {
                    curPage = 1;
                    changePage(NEXT_PAGE);
                }
                // Page 1 scrolls to x = 0 (+20); every page turn saves the chapter index, offset
                // and page number.
                mCurX = (curPage - 1) * UIHelper.getScreenWidth(this);
                mCurEpubWebView.smoothScrollTo((int) mCurX + 20, 0);
                BookDataMan.getBookDataMan().markBookPosition(String.valueOf(book.getId()), curHtmlPage - 1, mCurX, (int) curPage);
            } else if ((e2.getX() - e1.getX()) > verticalMinDistance
                    && Math.abs(velocityX) > minVelocity) {
                // On the first page of the first chapter there is nothing to go back to.
                if (curPage <= 1 && curHtmlPage <= 1) {
                    return true;
                }
                curPage--;
                if (curPage <= 0 && curHtmlPage <= htmlSize) { //翻过本章第一页，切到上一章
                    changePage(PRE_PAGE);
                    // The previous chapter was preloaded into the view that is now current, so its
                    // page count is known; with 8 pages on a 1080 px screen the reader lands on
                    // page 8 at offset 7560.
                    curPage = mCurEpubWebView.getTotalPage();
                }
                mCurX = (curPage - 1) * UIHelper.getScreenWidth(this);
                mCurEpubWebView.smoothScrollTo((int) mCurX + 20, 0);
                BookDataMan.getBookDataMan().markBookPosition(String.valueOf(book.getId()), curHtmlPage - 1, mCurX, (int) curPage);
            }
            this.refreshPageInfo();
        }
        return true;
    }

    /**
     * 移动页面
     *
     * @param num
     */
    private void changePage(int num) {
        // Rotates the three views by one chapter and loads the chapter that becomes newly
        // adjacent. Going forward from chapter 3 (views 2, 3, 4), view 4 becomes current, view 3
        // becomes previous, and the old view 2 is reused to load chapter 5.
        BookWebView tmpCurWebView = mCurEpubWebView;
        BookWebView tmpNextWebView = mNextEpubWebview;
        BookWebView tmpPreWebView = mPreEpubWebview;
        if (num == NEXT_PAGE) {
            mCurEpubWebView = tmpNextWebView;
            mPreEpubWebview = tmpCurWebView;
            mNextEpubWebview = tmpPreWebView;

            tmpNextWebView.setVisibility(View.VISIBLE);
            mWebView = tmpNextWebView;
            tmpCurWebView.setVisibility(View.GONE);
            tmpPreWebView.setVisibility(View.GONE);
            curHtmlPage++;
            if ((curHtmlPage + 1) <= htmlSize) {
                preLoadNextHtml(mNextEpubWebview, curHtmlPage + 1);
            }
            flingPageNum++;
        } else if (num == PRE_PAGE) {
            mCurEpubWebView = tmpPreWebView;
            mPreEpubWebview = tmpNextWebView;
            mNextEpubWebview = tmpCurWebView;

            tmpPreWebView.setVisibility(View.VISIBLE);
            mWebView = tmpPreWebView;
            tmpCurWebView.setVisibility(View.GONE);
            tmpNextWebView.setVisibility(View.GONE);
            curHtmlPage--;
            // Going back to chapter 1 leaves no earlier chapter, so nothing is preloaded.
            int preHtmlPage = curHtmlPage - 1;
            if (preHtmlPage >= 1) {
                this.preLoadNextHtml(mPreEpubWebview, preHtmlPage);
            }
            flingPageNum++;
        }
        // Keeps chapter in step with the view on screen; refreshPageInfo and later reloads read
        // it.
        chapter = book.getChapters().get(curHtmlPage - 1);
        this.refreshPageInfo();
        this.selectBookItem(chapter); //选中章
    }

    /**
     * 预加载下一页
     *
     * @param epubView
     * @param page
     */
    private void preLoadNextHtml(final BookWebView epubView, int page) {
        // page is 1-based, so page N loads chapters[N - 1]; a number past the end is ignored.
        if (page <= book.getChapters().size()) {
            BookChapter chapter = book.getChapters().get(page - 1);
            openBynNextBookChapterId(book, chapter, epubView);
        }
    }

    /**
     * Fills a side view with the chapter in the current language without starting an activity. A
     * missing cache entry is fetched and cached first; a failure only shows a toast and leaves the
     * view as it was.
     */
    public void openBynNextBookChapterId(final Book book, final BookChapter chapter, final BookWebView epubView) {
        if (book == null && chapter == null) {
        } else {
            final String content = BookDataMan.getBookDataMan().getCacheChapterContent(book.getId(), chapter);
            if (!TextUtils.isEmpty(content)) {
                epubView.loadBookData(getCurrentChapterContent(chapter));
            } else {
                BookDataMan.getBookDataMan().pullBookChapterByUrl(chapter.getChapter(), new HttpModuleHandleListener() {
                    @SuppressLint("JavascriptInterface")
                    @Override
                    public void onFail(Object input, String msg) {
                        ToastUtils.show("加载错误");
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        BookChapterData bk = (BookChapterData) datas;
                        if (bk != null && bk.getDatas() != null) {
                            if (!TextUtils.isEmpty(bk.getDatas().getContent())) {
                                chapter.initContent(bk.getDatas());
                                BookDataMan.getBookDataMan().putCacheChapterContent(book.getId(), chapter.getChapter(), chapter);
                                epubView.loadBookData(getCurrentChapterContent(chapter));
                            } else {
                                ToastUtils.show("读取错误");
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Called from finish() with the closing activity as context.
     */
    public interface BookFinishListener {
        public void finish(Context context);
    }

    /**
     * 跳转到某章
     *
     * @param chapter
     * @param view
     */
    public void jumpToChapter(Book book, final BookChapter chapter, View view) {
        // Shows a spinner on the given view's root while the chapter loads. Either listener
        // outcome removes it, and the new reader replaces this one.
        final SpinningProgressView spinningProgressView = new SpinningProgressView(this);
        if (view != null) {
            spinningProgressView.addToRoot(view);
        }
        openByBookChapterIdWithClose(book, chapter, BookBrowserActivity.this, new WaitListener() {
            @Override
            public void success() {
                if (spinningProgressView != null) {
                    spinningProgressView.removeFromRoot();
                }
            }

            @Override
            public void fail() {
                if (spinningProgressView != null) {
                    spinningProgressView.removeFromRoot();
                }
            }
        });
    }

    public void selectBookItem(BookChapter chapter) {
    }

    /**
     * 刷新数据
     */
    public void refreshDrawerData() {
        selectBookItem(chapter);
    }

    /**
     * Shows the title bar and hides it 1600 ms later if it is still visible. lastTouchTime is set
     * only here, so by then more than 1500 ms have passed and the check holds.
     */
    private void headBarDisAppear() {
        titleContainer.setVisibility(View.VISIBLE);
        lastTouchTime = System.currentTimeMillis();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastTouchTime > 1500 && titleContainer.getVisibility() == View.VISIBLE) {
                    titleContainer.setVisibility(View.GONE);
                }
            }
        }, 1600);
    }

    /**
     * The catch-word hint overlay appears only on the first read; the saved flag keeps it from
     * showing again, and a click on the overlay dismisses it.
     */
    public void toCatchwordTips() {
        if (SystemDataMan.getSystemDataMan().isFirstBookCatchTips()) {
            bgCatchPanel.setVisibility(View.VISIBLE);
            SystemDataMan.getSystemDataMan().saveFirstBookCatchTips();
        }
    }

    /* 播放单词发音 */
    public synchronized void playVoice(String speakUrl) {
        if (!TextUtils.isEmpty(speakRUrl) && speakRUrl.startsWith("http")) {
            readBtn.setBackgroundResource(R.drawable.readdrawable);
            readAnimation = (AnimationDrawable) readBtn.getBackground();
            readAnimation.start();
            AudioMgr.startPlayVoice(speakRUrl, new AudioMgr.SuccessListener() {
                @Override
                public void success() {
                }

                @Override
                public void playover() {
                    readAnimation.stop();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering matches the register call in onCreate, and the fullscreen flag set there
        // is cleared.
        EventBus.getDefault().unregister(this);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onDestroy();
    }

    /**
     * Back while the title bar is visible hides the toolbar and keeps the reader open; otherwise
     * default handling applies.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && titleContainer.getVisibility() == View.VISIBLE) {
            this.toggleToolbar();
            res = false;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    /**
     * A command posted from the page script; type tells the kind ("level", "custom", "type",
     * "source", "bodyclick", "translateline") and name carries the word or label. Only the
     * body-click check ignores case.
     */
    class EventCommand {
        public String type;
        public String name;

        public boolean isLevelLabel() {
            return "level".equals(type);
        }

        public boolean isCustomLabel() {
            return "custom".equals(type);
        }

        public boolean isTypeLabel() {
            return "type".equals(type);
        }

        public boolean isSource() {
            return "source".equals(type);
        }

        public boolean isBodyClick() {
            return "bodyclick".equalsIgnoreCase(type);
        }

        public boolean isTranslateLine() {
            return "translateline".equals(type);
        }

        public EventCommand(String type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    /**
     * EventBus runs this on the main thread, which is needed because bridge methods are called on
     * a WebView background thread. A tap within 400 ms of a fling counts as part of the page turn
     * and only clears the page highlight.
     */
    public void onEventMainThread(WordQuery wordQuery) {
        long now = System.currentTimeMillis();
        if (now - this.lastPageFlingTime < 400) {
            mWebView.loadUrl("javascript:window.catchWord.hideResult(); void 0");
        } else {
            query(wordQuery);
            titleContainer.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
        }


    }

    @SuppressLint("JavascriptInterface")
    class ReadBrowserApi {
        public ReadBrowserApi() {
        }

        @JavascriptInterface
        public void showTranslate(String word, String sentence, String x, String y) {
            speakRUrl = null;
            WordQuery wordQuery = new WordQuery();
            wordQuery.setWord(word);
            wordQuery.setX(x);
            wordQuery.setY(y);
            wordQuery.setSentence(sentence);
            EventBus.getDefault().post(wordQuery);
        }

        @JavascriptInterface
        public boolean isCanCatchWord() {
            long now = System.currentTimeMillis();
            if (now - lastPageFlingTime < 600) {
                return false;
            }
            return true;
        }

        @JavascriptInterface
        public void bodyClick() {
            EventBus.getDefault().post(new EventCommand("bodyclick", "bodyclick"));
        }

        @JavascriptInterface
        public void openSourceUrl() {
            EventBus.getDefault().post(new EventCommand("source", "source"));
        }

        @JavascriptInterface
        public void openLabels(String word, String type) {
            EventBus.getDefault().post(new EventCommand(type, word));

        }

        @JavascriptInterface
        public void hideTranslate() {
            EventBus.getDefault().post(View.GONE);
        }
    }

    public void onEventMainThread(EventCommand event) {
    }

    /**
     * 短语词组切换
     *
     * @param wordQuery
     */
    public void toggleWordPhrase(WordQuery wordQuery, WordQuery phraseQuery) {
        if (isWordPhraseSwitch) {
            this.showPhraseQuery(phraseQuery);
        } else {
            this.showWordQuery(wordQuery);
        }
        isWordPhraseSwitch = !isWordPhraseSwitch;
    }


    /**
     * Fills the bar from a phrase result and makes the word line scrollable for long phrases. The
     * favourite button is rebound to this phrase, and the bar is placed again after the 50 ms
     * delay.
     */
    public void showPhraseQuery(final WordQuery wordQuery) {
        if (wordQuery != null) {
            if (!TextUtils.isEmpty(wordQuery.getMean())) {
                wordMeanText.setText(wordQuery.getMean());
            }

            if (!TextUtils.isEmpty(wordQuery.getWord())) {
                wordText.setText(wordQuery.getWord());
                wordText.setMovementMethod(ScrollingMovementMethod.getInstance());
                wordText.setFocusable(true);
            }

            if (!TextUtils.isEmpty(wordQuery.getSpell())) {
                wordSpellText.setText(wordQuery.getSpell());
                wordSpellText.setVisibility(View.VISIBLE);
                readBtn.setVisibility(View.VISIBLE);
                speakRUrl = wordQuery.getSpeakResourceUrl();
            } else {
                wordSpellText.setVisibility(View.GONE);
                readBtn.setVisibility(View.GONE);
            }
            favorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleWordBarStatus(wordQuery.getWord(), wordQuery.getSentence(), wordQuery); //收藏或取消收藏
                }
            });
            this.refreshDialogByDelay();
            favorBtn.setVisibility(View.VISIBLE);
            this.refreshWordBarStatus(wordQuery.getWord());
            wordTranslateBar.setVisibility(View.VISIBLE);
            bgPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Results for a word other than queryingWord, compared without case, are dropped as stale. The
     * word line shows spelling and meaning together with line breaks removed, e.g. "/kæt/" and "n.
     * cat\n" become "/kæt/ n. cat".
     */
    public void showWordQuery(final WordQuery wordQuery) {
        if (wordQuery != null) {
            if (!queryingWord.getWord().equalsIgnoreCase(wordQuery.getWord())) {
                return;
            }
            mWordQuery = wordQuery;
            if (!TextUtils.isEmpty(wordQuery.getMean())) {
                String spell = wordQuery.getSpell();
                wordText.setText(spell + " " + wordQuery.getMean().replace("\n", ""));
            }
            if (!TextUtils.isEmpty(wordQuery.getWord())) {
            }

            if (!TextUtils.isEmpty(wordQuery.getSpell())) {
                wordSpellText.setText(wordQuery.getSpell());
                wordSpellText.setVisibility(View.VISIBLE);
                readBtn.setVisibility(View.VISIBLE);
                speakRUrl = wordQuery.getSpeakResourceUrl();
            } else {
                wordSpellText.setVisibility(View.GONE);
                readBtn.setVisibility(View.GONE);
            }
            wordTranslateBar.setVisibility(View.VISIBLE);
            bgPanel.setVisibility(View.VISIBLE);
            this.refreshDialogByDelay();
            favorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleWordBarStatus(wordQuery.getWord(), wordQuery.getSentence(), wordQuery); //收藏或取消收藏
                }
            });

            favorBtn.setVisibility(View.VISIBLE);
            this.refreshWordBarStatus(wordQuery.getWord());
            phraseSwitchBtn.setText("短语");
        }
    }

    /**
     * 延时刷新
     */
    public void refreshDialogByDelay() {
        // The 50 ms delay lets layout run after text and visibility changes, so
        // refreshDialogPosition reads the bar's new height.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshDialogPosition();
            }
        }, 50);
    }

    /**
     * Records the word and tap position, shows the overlay and wait label, hides the phrase switch
     * and resets the toggle, then starts the network lookup. Only one lookup is tracked at a time
     * through queryingWord.
     */
    public void query(final WordQuery wordQuery) {
        BookBrowserActivity.this.queryingWord = wordQuery;
        x = wordQuery.getX();
        y = wordQuery.getY();
        bgPanel.setVisibility(View.VISIBLE);
        waitLabel.setVisibility(View.GONE);
        waitLabel.setText("正在查询，请等待...");
        queryUpIcon.setVisibility(View.GONE);
        wordMeanText.setText("");
        refreshDialogByDelay();
        phraseSwitchBtn.setOnClickListener(null);
        phraseSwitchBtn.setVisibility(View.GONE);
        isWordPhraseSwitch = true;
        waitLabel.setVisibility(View.VISIBLE);
        lookupFromNetwork(wordQuery);
    }

    /**
     * 从网络查询
     */
    private void lookupFromNetwork(final WordQuery wordQuery) {
        // The result map holds "wordResult" and "phraseResult". The word result gets the tapped
        // sentence, is cached and shown; without one, the bar, overlay and arrow are hidden.
        SpeakDataMan.getSpeakDataMan().queryNewWord(wordQuery.getWord(), wordQuery.getSentence(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object results) {
                Map datas = (Map) results;
                final WordQuery nWordQuery = (WordQuery) datas.get("wordResult");
                final WordQuery nPhraseQuery = (WordQuery) datas.get("phraseResult");
                if (nWordQuery != null) {
                    nWordQuery.setSentence(wordQuery.getSentence());
                    SpeakDataMan.getSpeakDataMan().putCacheQuery(nWordQuery);
                    showWordQuery(nWordQuery);
                } else {
                    wordTranslateBar.setVisibility(View.GONE);
                    bgPanel.setVisibility(View.GONE);
                    queryUpIcon.setVisibility(View.GONE);
                }
                waitLabel.setVisibility(View.GONE);
                // The phrase switch appears only when both results exist and the word result
                // matches the phrase.
                if (nPhraseQuery != null && nWordQuery != null && nWordQuery.matchPhrase(nPhraseQuery)) {
                    nPhraseQuery.setSentence(wordQuery.getSentence());
                    phraseSwitchBtn.setVisibility(View.VISIBLE);
                    phraseSwitchBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleWordPhrase(nWordQuery, nPhraseQuery);
                        }
                    });
                } else {
                    phraseSwitchBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(Object input, String msg) {
                // On failure the overlay and wait label stay, now showing a retry message.
                waitLabel.setText("查询失败,请重试!");
            }
        });
    }

    /**
     * Places the translation bar above the tapped word and the arrow at the tap point. With a
     * 1080×1800 web view, x "0.5" and y "0.6" give left 540 and top 1080; the arrow top is 1080 -
     * 75 = 1005, and a 300 px bar gets a top margin of 1080 - 300 minus the 7 dp gap.
     */
    public void refreshDialogPosition() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float width = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        int webviewH = mWebView.getHeight();
        float density = dm.density;
        float xx = Float.parseFloat(x);
        float yy = Float.parseFloat(y);
        float left = xx * mWebView.getWidth();
        float top = yy * webviewH;
        int leftest = (int) (width - 100);
        float bottomSpace = webviewH - top - wordTranslateBar.getHeight() - 80;
        float ch = wordTranslateBar.getHeight();
        float arrowTop = top - 75;
        // 翻译窗口显示在所选单词上方
        top = top - ch - DensityUtil.dip2px(this, 7);

        // The arrow's left edge is clamped to 40 px through screen width - 100 px, e.g. 1080 - 100
        // = 980; the bar itself keeps fixed 30 px side margins.
        if (left < 40) {
            left = 40;
        }

        if (left > leftest) {
            left = leftest;
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) wordTranslateBar
                .getLayoutParams();
        lp.setMargins(30, (int) top, 30, 0);
        wordTranslateBar.setLayoutParams(lp);

        ViewGroup.MarginLayoutParams queryUplp = (ViewGroup.MarginLayoutParams) queryUpIcon
                .getLayoutParams();
        queryUplp.setMargins((int) left, (int) arrowTop, 0, 0);
        queryUpIcon.setLayoutParams(queryUplp);

        // After 2 s the word line takes focus so a long scrollable phrase can be moved.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                wordText.setFocusable(true);
                wordText.requestFocus();
            }
        }, 2000);
    }

    /**
     * The icon offers add or delete depending on whether the word is already in the word book.
     */
    public void refreshWordBarStatus(String word) {
        boolean isFavorWord = WordBookSQLDataMan.getDbDataManager().isExistWordBook(word);
        if (!isFavorWord) { //还没收藏
            favorBtn.setBackgroundResource(R.drawable.ic_quick_query_add_pressed);
        } else { //收藏的标号
            favorBtn.setBackgroundResource(R.drawable.ic_quick_query_del_pressed);
        }
    }

    /**
     * Deletes the word if it is saved; otherwise stores it with this book's id, meaning, spelling,
     * sentence, tap position and audio URL. The icon flips to match either way.
     */
    public void toggleWordBarStatus(String word, String line, WordQuery wordQuery) {
        boolean isFavorWord = WordBookSQLDataMan.getDbDataManager().isExistWordBook(word);
        if (isFavorWord) { //已经收藏了
            WordBookSQLDataMan.getDbDataManager().deleteWordBook(word);
            favorBtn.setBackgroundResource(R.drawable.ic_quick_query_add_pressed);
        } else {
            WordBook wb = new WordBook();
            wb.setWord(word);
            wb.setNewsId(BookBrowserActivity.this.book.getId());
            wb.setMeans(wordQuery.getMean());
            wb.setSpell(wordQuery.getSpell());
            wb.setLine(line);
            wb.setX(wordQuery.getX());
            wb.setY(wordQuery.getY());
            wb.setSpeakResourceUrl(wordQuery.getSpeakResourceUrl());
            WordBookSQLDataMan.getDbDataManager().saveWordbook(wb);
            ToastUtils.show("已添加到单词本");
            favorBtn.setBackgroundResource(R.drawable.ic_quick_query_del_pressed);
        }
    }

    public void onEventMainThread(int visibility) {
    }

    /**
     * Per-instance flag so onResume sends the statistic only once for each reader.
     */
    private boolean isFirst = true;

    /**
     * 语言类型
     * 0为纯英文
     * 1为中文
     * 2为双语
     */
    private void initToolbar() {
        // Only buttons for languages other than the current one are shown, and Chinese or
        // bilingual only when the chapter has that content; type 0 with Chinese text but no
        // bilingual text shows just cnType.
        enType.setVisibility(View.GONE);
        cnType.setVisibility(View.GONE);
        biType.setVisibility(View.GONE);
        if (languageType != 0) {
            enType.setVisibility(View.VISIBLE);
        }
        // 没有中文就不显示中文
        if (languageType != 1 && !TextUtils.isEmpty(chapter.getChContent())) {
            cnType.setVisibility(View.VISIBLE);
        }
        // 没有双语就不显示
        if (languageType != 2 && !TextUtils.isEmpty(chapter.getBiContent())) {
            biType.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取当前章节的内容
     *
     * @param chapter
     * @return
     */
    private String getCurrentChapterContent(BookChapter chapter) {
        // Falls back to the original content when the chosen variant is empty; type 2 with no
        // bilingual text returns getContent().
        String content = "";
        if (languageType == 0) {
            content = chapter.getContent();
        } else if (languageType == 1 && !TextUtils.isEmpty(chapter.getChContent())) {
            content = chapter.getChContent();
        } else if (languageType == 2 && !TextUtils.isEmpty(chapter.getBiContent())) {
            content = chapter.getBiContent();
        } else {
            content = chapter.getContent();
        }
        return content;
    }

    /**
     * Reloads the current chapter, in the current language, into the visible view after 100 ms.
     */
    public void putBrowserData() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.loadBookData(BookBrowserActivity.this.getCurrentChapterContent(BookBrowserActivity.this.chapter));
            }
        }, 100);
    }

    private void showToolbar() {
        titleContainer.setVisibility(View.VISIBLE);
    }

    private void toggleToolbar() {
        if (titleContainer.getVisibility() == View.GONE) {
            showToolbar();
        } else {
            hideToolbar();
        }
    }

    /**
     * Hides the title bar, the bottom bar and the settings panel together.
     */
    private void hideToolbar() {
        titleContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
        pageSettings.setVisibility(View.GONE);
    }

    /**
     * Cookie syncing starts here, stops in onPause and restarts in onResume.
     */
    private void enableCookies() {
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * Stops the shared media player so audio does not go on behind other screens, and adds the
     * time since the last resume to hoverTime.
     */
    protected void onPause() {
        super.onPause();
        SystemDataMan.getSystemDataMan().getMediaPlayer().stop();
        CookieSyncManager.getInstance().stopSync();
        this.adjustHoverTime();
    }

    /**
     * 调整悬浮时间
     */
    private void adjustHoverTime() {
        // Resumed at 10000 ms and paused at 70000 ms adds 60000; moving startTime to now keeps the
        // next interval from counting twice.
        long now = System.currentTimeMillis();
        long interval = now - startTime;
        startTime = now;
        hoverTime += interval;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (book != null) {
            // The book is added to the read list only the first time, and the flag tells other
            // screens that the list changed.
            boolean isReaded = BookDataMan.getBookDataMan().isReadedBook(String.valueOf(book.getId()));
            if (!isReaded) {
                BookDataMan.getBookDataMan().addReadedBook(String.valueOf(book.getId()), book);
                SystemDataMan.isBookReadChange = true;
            }
        }
        if (isFirst) {
            isFirst = false;
            try {
                // Failures of the statistics call are ignored so they cannot stop the reader from
                // opening.
                TataDataMan.getDataMan().transferStat(String.valueOf(book.getId()), "book");
            } catch (Exception e) {
            }
        }
        // Starting the timer again here means hoverTime counts only time in the foreground.
        startTime = System.currentTimeMillis();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void finish() {
        // Runs on every finish, including the one made by openByBookChapterIdWithClose on reload
        // or jump, so the helper and the static listener fire each time a reader closes.
        super.finish();
        BookForwardHelper.finish(this);
        if (finishListener != null) {
            finishListener.finish(this);
        }
    }

    public static void setFinishListener(BookFinishListener finishListener) {
        BookBrowserActivity.finishListener = finishListener;
    }

    /**
     * Result callback of the open methods: success when a chapter was opened or loading ended,
     * fail when nothing could be opened.
     */
    public static interface WaitListener {
        public void success();

        public void fail();
    }
}
