/*
 * Shows one reading article in a WebView and turns word taps inside the page into dictionary
 * lookups shown in a floating bar. The static open methods fetch the article through ReadDataMan,
 * then start the activity with the article serialized in the Intent. onCreate loads the article
 * HTML, and after each page load injects bundled scripts whose callbacks reach ReadBrowserApi on a
 * WebView thread. ReadBrowserApi re-posts them as EventData through EventBus to onEventMainThread,
 * which runs query, then showWordQuery, then the bar positioning. Lifecycle hooks track favorites,
 * reading time, cookie sync and comment counts, and send reports for them.
 */
package com.tormevex.etool.read;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.ShareListener;
import com.tormevex.etool.book.DensityUtil;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.comment.SuperCommentActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.book.data.SpeakDataMan;
import com.tormevex.etool.user.FootPrintFactory;
import com.tormevex.etool.user.UserSQLDataMan;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.wordbook.AudioMgr;
import com.tormevex.etool.wordbook.WordBook;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.Map;

public class ReadBrowserActivity extends SuperCommentActivity {

    WebView mWebView;
    /**
     * Static, so one listener serves every instance; if it is still null when onCreate runs, the
     * share button is hidden for that screen.
     */
    private static ShareListener shareListener;      //分享监听器

    ReadBrowserApi readBrowserApi;
    private ReadActicle news;
    /**
     * Tap position as decimal strings, read as fractions of the WebView width and height by
     * refreshDialogPosition; "0" places the bar at the top-left clamp.
     */
    private String x = "0";
    private String y = "0";

    /**
     * Static hook run after every finish of any instance, set through setFinishListener.
     */
    private static ReadFinishListener finishListener;

    /**
     * Does nothing for a null id or context; otherwise fetches the full article asynchronously and
     * only starts the screen from the success callback, so a failed fetch shows a toast and
     * nothing opens.
     */
    public static void open(Long id, final Context context) {
        if (id == null || context == null)
            return;
        ReadDataMan.getReadDataMan().listArticle(id, new HttpModuleHandleListener() {
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法获取数据");
            }

            public void onComplete(Object input, Object datas) {
                Intent intent = new Intent(context, ReadBrowserActivity.class);
                ReadActicle news = (ReadActicle) datas;
                intent.putExtra("id", String.valueOf(news.getTitle()));
                intent.putExtra("title", news.getTitle());
                intent.putExtra("news", news);
                // Needed when context is not an Activity, because starting an activity from a
                // plain Context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (context instanceof Activity) {
                    Activity ac = (Activity) context;
                    ac.startActivityForResult(intent, 0);
                    ac.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
                } else {
                    context.startActivity(intent);
                }
                // Stored after the launch, so openLast can later reopen this article.
                ReadDataMan.getReadDataMan().saveLastReadActicle(news);
            }
        });

    }

    /**
     * Same flow as the id variant, but always starts for a result from the given activity and
     * refetches the article by its id rather than using the passed object's content.
     */
    public static void open(final ReadActicle readActicle, final Activity activity) {
        if (readActicle == null || activity == null)
            return;
        ReadDataMan.getReadDataMan().listArticle(readActicle.getId(), new HttpModuleHandleListener() {
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法获取数据");
            }

            public void onComplete(Object input, Object datas) {
                Intent intent = new Intent(activity, ReadBrowserActivity.class);
                ReadActicle news = (ReadActicle) datas;
                intent.putExtra("id", String.valueOf(news.getTitle()));
                intent.putExtra("title", news.getTitle());
                intent.putExtra("news", news);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 0);
                activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
                ReadDataMan.getReadDataMan().saveLastReadActicle(news);
            }
        });

    }

    /**
     * Reopens the article stored by the open methods; with none stored it only shows a toast.
     */
    public static void openLast(final Activity activity) {
        if (activity == null)
            return;
        ReadActicle la = ReadDataMan.getReadDataMan().getLastReadActicle();
        if (la == null)
            ToastUtils.show("你还没有看过文章呢");
        else {
            open(la, activity);
        }
    }

    /**
     * Wraps the article body in a head with a fixed viewport, which blocks pinch scaling, and the
     * inline stylesheet from loadFont.
     */
    public void loadData(final String data) {
        String head = "<head>\n" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
                "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; minimum-scale=1.0; maximum-scale=1.0\"/>\n" +
                "<style type='text/css'> \n" +
                "<!--\n\n" + loadFont() + "\n-->\n </style>\n" +
                "</head>\n";

        // The article's raw URL is the base, so relative links and images in the body resolve
        // against the original page.
        mWebView.loadDataWithBaseURL(news.getRawUrl(), head + data, "text/html", "utf-8", null);
    }

    public String loadFont() {
        StringBuilder sb = new StringBuilder();
        sb.append("body {");
        sb.append("font-family:'palatino';");
        sb.append("line-height:36px;");
        sb.append("font-size:18px;");
        sb.append("padding:12px;");
        sb.append("}\n");

        sb.append("@font-face {");
        sb.append("font-family: 'palatino';");
        sb.append("font-style: normal;");
        sb.append("font-weight: normal;");
        sb.append("src: url('file:///android_asset/palatino.ttf') ;");
        sb.append("}\n");

        return sb.toString();
    }

    @Override
    public void loginBack(View view) {
        finish();
    }

    /**
     * Reads the word-catching script from assets and runs it in the current page; any failure is
     * only shown as a short toast.
     */
    public void loadCatchWordJs(WebView webView) {
        try {
            InputStream is = webView.getContext().getAssets().open("scripts/read_catchword.js");
            // The buffer is sized from available() and filled by a single read, so the whole asset
            // is expected to arrive in one call.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String js = new String(buffer, "utf-8");
            // Loading a javascript: URL runs the script text in the already loaded page instead of
            // navigating away.
            webView.loadUrl("javascript:" + js);
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void loadBasic(WebView webView) {
        try {
            InputStream is = webView.getContext().getAssets().open("scripts/jquery-1.4.4.min.js");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String js = new String(buffer, "utf-8");
            webView.loadUrl("javascript:" + js);
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Injects jQuery first, then initial.js, so the second script can use jQuery; each step
     * reports its own failure by toast without stopping the next one.
     */
    public void loadInitial(WebView webView) {
        loadBasic(webView);
        try {
            InputStream is = webView.getContext().getAssets().open("scripts/initial.js");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String js = new String(buffer, "utf-8");
            webView.loadUrl("javascript:" + js);
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Start of the current visible period, reset in onCreate and onResume; onPause turns the gap
     * into seconds of reading time.
     */
    private long lastActiveTime = 0;
    private TextView commentBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up front, so a caller using startActivityForResult receives RESULT_OK whenever the
        // screen closes.
        setResult(Activity.RESULT_OK);

        // requestFeature must run before setContentView; any exception is swallowed and the screen
        // then shows no window progress.
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }
        setContentView(R.layout.read_browser);
        commentBtn = (TextView)findViewById(R.id.commentBtn);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.toCommentActivity(ReadBrowserActivity.this, news.getId(), news.getTitle(), "radio");
            }
        });
        getIntent().getExtras();
        // Every later step dereferences news, so the Intent must carry the "news" extra set by the
        // open methods.
        news = (ReadActicle) getIntent().getSerializableExtra("news");

        mWebView = (WebView) findViewById(R.id.webview);

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);

        WebSettings webSettings = mWebView.getSettings();
        readBrowserApi = new ReadBrowserApi();
        // Exposes ReadBrowserApi to page scripts under the name readBrowserApi; only its
        // @JavascriptInterface methods are callable.
        mWebView.addJavascriptInterface(readBrowserApi, "readBrowserApi");
        webSettings.setJavaScriptEnabled(true);

        // Subscribes onEventMainThread; it is unregistered in onDestroy so a destroyed screen
        // receives no more events.
        EventBus.getDefault().register(this);

        shareBtn = findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareListener != null)
                    shareListener.show(news, ReadBrowserActivity.this, shareBtn);
            }
        });
        if(shareListener == null)
            shareBtn.setVisibility(View.GONE);

        refreshDrawable = (ImageView) findViewById(R.id.refreshDrawable);
        refreshDrawable.setBackgroundResource(R.drawable.refreshdrawable);
        // The loading spinner frame animation; it starts at the end of onCreate and stops in
        // onPageFinished.
        rocketAnimation = (AnimationDrawable) refreshDrawable.getBackground();

        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(news.getTitle());

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);

        bgCatchPanel = findViewById(R.id.catchtips_Panel);
        favorWordBtn = (ImageView) findViewById(R.id.favorWordBtn);
        waitLabel = (TextView) findViewById(R.id.waitLabel);
        wordCatchBar = findViewById(R.id.wordCatchBar);
        wordText = (TextView) findViewById(R.id.word);
        wordMeanText = (TextView) findViewById(R.id.wordMeans);
        wordSpellText = (TextView) findViewById(R.id.wordSpell);

        readBtn = (ImageView) findViewById(R.id.readBtn);
        readBtn.setBackgroundResource(R.drawable.readbtn);

        mWebView.setWebViewClient(new WebViewClient() {
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                System.out.println("shouldInterceptRequest:" + url);
                if (url.endsWith("cj_all_picture.png")) {
                }
                return null;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels navigation, so tapped links stay on the article unless
                // their URL contains view_escape_identify=1; a null URL is left to the WebView.
                if (url != null && !url.contains("view_escape_identify=1"))
                    return true;
                else
                    return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished load: scripts are injected only once the DOM exists,
                // then the spinner stops and is hidden.
                loadInitial(view);
                loadCatchWordJs(view);
                rocketAnimation.stop();
                refreshDrawable.setVisibility(View.GONE);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView webView, int progress) {
                {
                    ReadBrowserActivity.this.setTitle("Loading...");
                    // Window progress runs from 0 to 10000, so 100 percent page progress becomes
                    // 10000 and fills the bar.
                    ReadBrowserActivity.this.setProgress(progress * 100);
                    if (progress == 100) {
                        ReadBrowserActivity.this.setTitle(webView.getUrl());
                    }
                }
            }

            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return false;
            }
        });

        // Tapping the dimmed backdrop hides both the backdrop and the word bar.
        bgCatchPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgCatchPanel.setVisibility(View.GONE);
                wordCatchBar.setVisibility(View.GONE);
            }
        });

        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(speakRUrl);
            }
        });
        wordSpellText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(speakRUrl);
            }
        });

        final ImageView favorBtn = (ImageView) findViewById(R.id.favorBtn);
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the article's favorite state in ReadDataMan and swaps the icon to match.
                if (!ReadDataMan.getReadDataMan().containFavor(news)) {
                    ReadDataMan.getReadDataMan().saveFavorReadActicle(news);
                    favorBtn.setImageResource(R.drawable.listenfavored);
                } else {
                    ReadDataMan.getReadDataMan().removeFavor(news);
                    favorBtn.setImageResource(R.drawable.listenfavor);
                }
            }
        });
        // Sets the starting icon from the stored favorite state.
        if (ReadDataMan.getReadDataMan().containFavor(news))
            favorBtn.setImageResource(R.drawable.listenfavored);
        else
            favorBtn.setImageResource(R.drawable.listenfavor);


        final TextView commentBtn = (TextView) findViewById(R.id.commentBtn);
        // This finds the same view as the commentBtn field; its listener, set last, replaces the
        // earlier one, so taps open comments with the "read" source.
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.toCommentActivity(ReadBrowserActivity.this, news.getId(), news.getTitle(), "read");
            }
        });
        loadData(news.getContent());
        mWebView.getSettings().setAppCacheEnabled(true);

        enableCookies();

        // Stopped in onPageFinished once loadData has rendered.
        rocketAnimation.start();

        initPubishView("read");

        // Records the read in history shortly after creation.
        saveHistoryRead();
        lastActiveTime = System.currentTimeMillis();
    }

    /**
     * Posts the history save and the "1" report 100 ms later on the calling thread's looper;
     * exceptions are swallowed so this bookkeeping never breaks the screen.
     */
    public void saveHistoryRead() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ReadDataMan.getReadDataMan().saveHistoryReadActicle(news);
                    ReadDataMan.getReadDataMan().report(String.valueOf(news.getId()), "1");
                } catch (Exception e) {
                }

            }
        }, 100);
    }

    /**
     * Called from every onResume, so the count shown beside the comment button updates after
     * returning from the comment screen; failures leave the old text.
     */
    private void refreshCommentNum(){
        CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(), "read", new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
            }

            @Override
            public void onComplete(Object input, Object datas) {
                String count = (String) datas;
                commentBtn.setText("   "+count);
            }
        });
    }

    /**
     * Checks and plays the speakRUrl field set by showWordQuery, doing nothing unless it is
     * non-empty and starts with "http".
     */
    public synchronized void playVoice(String speakUrl) {
        if (TextUtils.isEmpty(speakRUrl) || !speakRUrl.startsWith("http"))
            return;
        ToastUtils.show("正在发音");
        AudioMgr.startPlayVoice(speakRUrl, new AudioMgr.SuccessListener() {
            @Override
            public void success() {

            }

            @Override
            public void playover() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives EventData on the main thread; only events whose data2 holds at least two
     * comma-separated parts start a lookup, so play events, which leave data2 null, are ignored.
     */
    public void onEventMainThread(EventData ed) {
        if (TextUtils.isEmpty(ed.data2))
            return;
        // For data2 "0.25,0.6" this sets x="0.25" and y="0.6", and the lookup is built from the
        // tapped word in data.
        String[] pos = ed.data2.split(",");
        if (pos.length >= 2) {
            x = pos[0];
            y = pos[1];
            com.tormevex.etool.listen.WordQuery wordQuery = new com.tormevex.etool.listen.WordQuery();
            wordQuery.setWord(ed.data);
            wordQuery.setX(x);
            wordQuery.setY(y);
            query(wordQuery);
        }
    }

    private View bgCatchPanel;
    private View wordCatchBar;
    private TextView wordSpellText;
    private TextView wordText;
    private TextView wordMeanText;
    private TextView waitLabel;
    private ImageView favorWordBtn;
    private ImageView readBtn;
    private String speakRUrl;
    private com.tormevex.etool.listen.WordQuery queryingWord;
    private com.tormevex.etool.listen.WordQuery mWordQuery;
    private AnimationDrawable rocketAnimation;
    private ImageView refreshDrawable;
    private View shareBtn;
    private View loadPanel;

    /**
     * Remembers the word as the latest request, shows the backdrop, clears the old text and
     * positions the bar before the asynchronous lookup returns.
     */
    public void query(com.tormevex.etool.listen.WordQuery wordQuery) {
        queryingWord = wordQuery;
        x = wordQuery.getX();
        y = wordQuery.getY();
        bgCatchPanel.setVisibility(View.VISIBLE);
        waitLabel.setVisibility(View.GONE);

        waitLabel.setText("正在查询，请等待...");
        wordMeanText.setText("");
        wordText.setText("");

        refreshDialogByDelay();

        // The callback may arrive after a newer query; showWordQuery drops results that no longer
        // match queryingWord.
        SpeakDataMan.getSpeakDataMan().query(wordQuery.getWord(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                waitLabel.setText("查询失败,请重试!");
            }

            @Override
            public void onComplete(Object input, Object results) {
                // The result map carries the looked-up entry under the key "wordResult"; a null
                // entry leaves the bar cleared.
                final com.tormevex.etool.listen.WordQuery nWordQuery = (com.tormevex.etool.listen.WordQuery) ((Map) results).get("wordResult");
                if (nWordQuery != null) {
                    showWordQuery(nWordQuery);
                }
                waitLabel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the bar only for the most recent request: queried "Apple", then "banana", a late
     * result for "apple" fails the case-insensitive match against "banana" and is ignored.
     */
    public void showWordQuery(final com.tormevex.etool.listen.WordQuery wordQuery) {
        if(wordQuery == null)
            return;
        if(queryingWord == null || queryingWord.getWord() == null || queryingWord.getWord().equalsIgnoreCase(wordQuery.getWord()))//判断是否最后一次query
        {
            mWordQuery = wordQuery;
            if (!TextUtils.isEmpty(wordQuery.getMean())) {
                wordText.setText(wordQuery.getSpell()+" "+wordQuery.getMean().replace("\n", ""));
            }

            boolean isFull = false;
            if (TextUtils.isEmpty(wordQuery.getWord()))
                isFull = true;

            if (!TextUtils.isEmpty(wordQuery.getSpell())) {
                wordSpellText.setText(wordQuery.getSpell());
                wordSpellText.setVisibility(View.VISIBLE);
                readBtn.setVisibility(View.VISIBLE);
                // Kept in a field because readBtn and wordSpellText call playVoice without their
                // own URL.
                speakRUrl = wordQuery.getSpeakResourceUrl();
            } else {
                wordSpellText.setVisibility(View.GONE);
                readBtn.setVisibility(View.GONE);
            }

            bgCatchPanel.setVisibility(View.VISIBLE);
            refreshDialogByDelay();
            // The new listener captures this result, so the favorite button acts on the word now
            // shown.
            favorWordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleWordBarStatus(wordQuery.getWord(), wordQuery);
                }
            });

            favorWordBtn.setVisibility(View.VISIBLE);
            refreshWordBarStatus(wordQuery.getWord());

            readBtn.setBackgroundResource(R.drawable.readbtn);

            try {
                // Counts the lookup and reports it as the article id, "#", and the word, for
                // example "42#apple", with kind "2"; errors are swallowed.
                ReadDataMan.getReadDataMan().saveWordStat(wordQuery.getWord());
                ReadDataMan.getReadDataMan().report(String.valueOf(news.getId()) + "#" + wordQuery.getWord(), "2");
            } catch (Exception e) {

            }
        }
    }

    /**
     * Defers positioning by 50 ms so pending layout passes can run before view heights are read.
     */
    public void refreshDialogByDelay() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshDialogPosition();
            }
        }, 50);
    }

    /**
     * Places the word bar just above the tapped spot, with 30px side margins and a top margin
     * derived from y; the bar is then shown and wordText gets focus 2 seconds later.
     */
    public void refreshDialogPosition() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float winWidth = dm.widthPixels;
        float winHeight = dm.heightPixels;
        int webviewH = mWebView.getHeight();
        float density = dm.density;
        // x and y are multiplied by the WebView size, so with height 1000, y "0.5" gives top 500.
        float left = Float.parseFloat(x) * mWebView.getWidth();
        float top = Float.parseFloat(y) * webviewH;
        int leftest = (int) (winWidth - 100);

        float rest = mWebView.getHeight() - top - wordCatchBar.getHeight() - 80;
        // Lifts the bar by its own height, then lowers it by 35 dp converted through DensityUtil:
        // with a 120px bar, 500 becomes 380 plus that offset.
        top = top - wordCatchBar.getHeight() + DensityUtil.dip2px(this, 35);
        if (left < 40)
            left = 40;

        if (left > leftest)
            left = leftest;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) wordCatchBar.getLayoutParams();
        lp.setMargins(30, (int) (top), 30, 0);
        wordCatchBar.setLayoutParams(lp);
        wordCatchBar.setVisibility(View.VISIBLE);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                wordText.setFocusable(true);
                wordText.requestFocus();
            }
        }, 2000);
    }

    /**
     * Shows the add icon when the word is not in the word book and the delete icon when it is.
     */
    public void refreshWordBarStatus(final String word) {
        boolean isFavorWord = WordBookSQLDataMan.getDbDataManager().isExistWordBook(word);
        if (!isFavorWord) {
            favorWordBtn.setBackgroundResource(R.drawable.ic_quick_query_add_pressed);
        } else {
            favorWordBtn.setBackgroundResource(R.drawable.ic_quick_query_del_pressed);
        }
    }

    /**
     * Removes the word if stored; otherwise saves it with the article id, meaning, spelling and
     * audio URL. The icon is updated to the new state either way.
     */
    public void toggleWordBarStatus(final String word, com.tormevex.etool.listen.WordQuery wordQuery) {
        boolean isFavorWord = WordBookSQLDataMan.getDbDataManager().isExistWordBook(word);
        if (isFavorWord) {
            WordBookSQLDataMan.getDbDataManager().deleteWordBook(word);
            favorWordBtn.setBackgroundResource(R.drawable.ic_quick_query_add_pressed);
        } else {
            WordBook wb = new WordBook();
            wb.setWord(word);
            wb.setNewsId(news.getId());
            wb.setMeans(wordQuery.getMean());
            wb.setSpell(wordQuery.getSpell());
            wb.setSpeakResourceUrl(wordQuery.getSpeakResourceUrl());
            WordBookSQLDataMan.getDbDataManager().saveWordbook(wb);
            favorWordBtn.setBackgroundResource(R.drawable.ic_quick_query_del_pressed);
            // Only adding a word records a footprint; removing one does not.
            UserSQLDataMan.getDbDataManager().saveFootPrint(FootPrintFactory.createSaveWordFootPrint(wordQuery.getWord(), wordQuery.getMean()));
        }
    }

    /**
     * Bridge for page scripts; its methods run on a WebView background thread, so each posts an
     * event through EventBus instead of touching views directly.
     */
    @SuppressLint("JavascriptInterface")
    class ReadBrowserApi {

        public ReadBrowserApi() {
        }

        /**
         * Posts type 0 with only data set, which onEventMainThread ignores because data2 stays
         * null.
         */
        @JavascriptInterface
        public void play(String key, String data) {
            EventData ed = new EventData();
            ed.type = 0;
            ed.data = data;
            EventBus.getDefault().post(ed);
        }

        /**
         * Posts the text with its position string as data2, so a position of the form "x,y" starts
         * a lookup just like showTranslate.
         */
        @JavascriptInterface
        public void addLine(String text, String position) {
            EventData ed = new EventData();
            ed.type = 1;
            ed.data = text;
            ed.data2 = position;
            EventBus.getDefault().post(ed);
        }

        /**
         * Joins the two coordinates as "x,y" in data2, the format onEventMainThread splits.
         */
        @JavascriptInterface
        public void showTranslate(String word, String x, String y) {
            EventData ed = new EventData();
            ed.type = 2;
            ed.data = word;
            ed.data2 = x + "," + y;
            EventBus.getDefault().post(ed);
        }

        /**
         * Posts the View.GONE integer itself as the event, so only subscribers to Integer events
         * receive it.
         */
        @JavascriptInterface
        public void hideTranslate() {
            EventBus.getDefault().post(View.GONE);
        }
    }

    /**
     * Creates the sync manager before the startSync and stopSync calls in onResume and onPause,
     * which rely on its instance existing.
     */
    private void enableCookies() {
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * Payload carried from ReadBrowserApi to onEventMainThread: type tags the source method, data
     * holds the word or text, data2 the position.
     */
    class EventData {
        int type;

        String data;
        String data2;
    }

    /**
     * Saves and reports reading time since the last resume in whole seconds: resumed at 10000 ms
     * and paused at 75500 ms gives 65, the fraction truncated by integer division.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            int dura = (int) ((System.currentTimeMillis() - lastActiveTime) / 1000);
            ReadDataMan.getReadDataMan().saveHistoryReadArticleStat(String.valueOf(news.getId()), dura);
            ReadDataMan.getReadDataMan().report(String.valueOf(news.getId()) + "#" + String.valueOf(dura), "3");
        } catch (Exception e) {

        }
        CookieSyncManager.getInstance().stopSync();
    }

    private boolean isFirst = true;

    /**
     * Restarts cookie sync, refreshes the comment count, and resets the reading-time start so each
     * visible period is measured alone.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
        refreshCommentNum();
        // Sends the transfer statistic only on the first resume of this instance, not after
        // returning from other screens.
        if (isFirst) {
            isFirst = false;
            try {
                TataDataMan.getDataMan().transferStat(String.valueOf(news.getId()), "read");
            } catch (Exception e) {
            }
        }
        lastActiveTime = System.currentTimeMillis();
    }

    /**
     * The shared static listener runs after the system finish for every instance.
     */
    @Override
    public void finish() {
        super.finish();
        if (finishListener != null)
            finishListener.finish(this);
    }

    /**
     * Supplies the article id as the comment target for SuperCommentActivity.
     */
    @Override
    public String getTargetId() {
        return String.valueOf(news.getId());
    }

    /**
     * Fixed source tag, matching the "read" passed to initPubishView and the comment calls.
     */
    @Override
    public String getSource() {
        return "read";
    }

    /**
     * Replaces the one static listener used by every instance.
     */
    public static void setFinishListener(ReadFinishListener finishListener) {
        ReadBrowserActivity.finishListener = finishListener;
    }

    /**
     * Must be set before the activity is created for the share button to show.
     */
    public static void setShareListener(ShareListener sListener)
    {
        ReadBrowserActivity.shareListener = sListener;
    }

    /**
     * Callback receiving the finishing activity as its Context.
     */
    public interface ReadFinishListener {
        void finish(Context context);
    }
}
