/*
 * Shows a listening article in a WebView, plays its audio through ListenMgr, highlights the
 * transcript line being played and offers tap-to-translate words that can be saved to the word
 * book. Scripts injected after each page load call back through ReadBrowserApi, which posts
 * EventData on EventBus; onEventMainThread(EventData) then seeks, records line start times or
 * starts a word lookup on the main thread. A one-second Timer posts a String event whose handler
 * moves the seek bar, the remaining-time label, the cache progress and the line highlight.
 * Playback starts in the first onResume via putListenData, and onDestroyView unregisters from
 * EventBus and cancels the timer.
 */
package com.tormevex.etool.listen;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.SpeakDataMan;
import com.tormevex.etool.book.DensityUtil;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.radio.RadioMgr;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.wordbook.AudioMgr;
import com.tormevex.etool.wordbook.WordBook;
import com.tormevex.etool.wordbook.WordBookDataMan;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ListenerBrowserFragment extends Fragment {

    private WebView mWebView;

    /**
     * Article being shown, read from the host activity's intent extra "la" and replaced by
     * changeListen when the user moves to another article.
     */
    private ListenActicle news;

    /**
     * Last lookup result shown in the word bar, set by showWordQuery.
     */
    private WordQuery mWordQuery;
    /**
     * Word handed to query, carrying the tap position the bar is placed at.
     */
    private WordQuery queryingWord;
    private TextView leftTime;

    private View bgCatchPanel;
    private View wordCatchBar;
    private View loadPanel;

    private ImageView readBtn;
    private View playNextBtn;
    private View playPrevBtn;
    private ImageView playBtn;
    private SeekBar playSeekBar;


    //api read
    private ReadBrowserApi readBrowserApi;

    /**
     * Fires every second from onCreateView until onDestroyView cancels it.
     */
    private Timer timer;

    /**
     * Parallel lists filled by addLine events: index i holds a transcript line's start time and
     * its id, in the order the page script reports them. getPlayLine reads them as consecutive
     * ranges, so it expects ascending times.
     */
    private List<Integer> lineStartTimes = new ArrayList<Integer>();
    private List<String> lineStartTimesIds = new ArrayList<String>();
    /**
     * Id last sent to readerController.selectLine, so the script is only called when the playing
     * line changes.
     */
    private String lastLineId;
    //catch word
    private TextView waitLabel;
    private TextView wordText;
    private TextView wordMeanText;
    private ImageView refreshDrawable;
    private ImageView favorWordBtn;
    private TextView wordSpellText;
    /**
     * Pronunciation URL of the last word shown with a spelling; playVoice plays this value.
     */
    private String speakRUrl;
    private AnimationDrawable rocketAnimation;

    /**
     * Word-catch switch: 1 means catching is off and audio plays, 0 means catching is on and audio
     * is paused.
     */
    private int model = 1;
    /**
     * Tap position as a fraction of the WebView's width and height, kept as the text the script
     * sent; refreshDialogPosition parses it, so "0.5" means the middle.
     */
    private String x = "0";
    private String y = "0";
    /**
     * Cleared on the first onResume, so the article is loaded and played once per fragment
     * instance.
     */
    private boolean isFirstFlag = true;

    /**
     * Static, so a single listener is shared by every instance of this fragment.
     */
    private static FinishListener finishListener;
    public static boolean isLocal = false;
    private ProgressDialog progressDialog = null;

    /**
     * Shows the dialog only if it exists and is hidden, so repeated calls do not reset its
     * message.
     */
    private void showLoadingView(String message) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    private void dismissLoadingView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Inflates the layout, wires the controls, gives the WebView the ReadBrowserApi bridge,
     * registers for EventBus events and starts the refresh timer. The page itself is not loaded
     * here; onResume does that, and onPageFinished then injects the scripts.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.listenerbrowserfragment, container, false);

        news = (ListenActicle) getActivity().getIntent().getSerializableExtra("la");

        bgCatchPanel = view.findViewById(R.id.catchtips_Panel);

        favorWordBtn = view.findViewById(R.id.favorWordBtn);
        waitLabel = view.findViewById(R.id.waitLabel);
        wordCatchBar = view.findViewById(R.id.wordCatchBar);
        wordText = view.findViewById(R.id.word);

        wordMeanText = view.findViewById(R.id.wordMeans);
        wordSpellText = view.findViewById(R.id.wordSpell);
        readBtn = view.findViewById(R.id.readBtn);
        readBtn.setBackgroundResource(R.drawable.readbtn);

        mWebView = view.findViewById(R.id.webview);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        WebSettings webSettings = mWebView.getSettings();
        //api
        readBrowserApi = new ReadBrowserApi();
        // Exposed to page scripts as window.readBrowserApi; its methods run on a WebView
        // background thread, which is why they only post events instead of touching views.
        mWebView.addJavascriptInterface(readBrowserApi, "readBrowserApi");
        webSettings.setJavaScriptEnabled(true);
        // Must be in place before the timer below starts posting, and is paired with the
        // unregister in onDestroyView.
        EventBus.getDefault().register(this);
        //refresh
        refreshDrawable = (ImageView) view.findViewById(R.id.refreshDrawable);
        refreshDrawable.setBackgroundResource(R.drawable.refreshdrawable);
        //加载动画
        rocketAnimation = (AnimationDrawable) refreshDrawable.getBackground();
        playBtn = view.findViewById(R.id.playBtn);
        playNextBtn = view.findViewById(R.id.playNextBtn);
        playPrevBtn = view.findViewById(R.id.playPrevBtn);

        leftTime = view.findViewById(R.id.leftTime);


        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);

        // Tapping the dim background closes the word bar as well as itself.
        bgCatchPanel.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        bgCatchPanel.setVisibility(View.GONE);
                        wordCatchBar.setVisibility(View.GONE);
                    }
                }
        );

        readBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                playVoice(speakRUrl);
            }
        });
        wordSpellText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                playVoice(speakRUrl);
            }
        });

        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                rocketAnimation.stop();
                refreshDrawable.setVisibility(View.GONE);
                loadBasic(view);
                loadInitial(view);
                // Ending with void 0 makes the javascript: URL evaluate to undefined, so the
                // WebView keeps the page instead of showing the expression's result.
                mWebView.loadUrl("javascript:document.body.style.padding=\"20px\"; void 0");
            }
        });


        final ImageView catchSwitchBtn = (ImageView) view.findViewById(R.id.catchSwitchBtn);
        catchSwitchBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Turning catching on tells the page script and pauses the audio; turning it off
                // tells the script and resumes playback.
                if (model == 1) {
                    model = 0;
                    mWebView.loadUrl("javascript:window.listenoptions.setCatch(true);");
                    catchSwitchBtn.setBackgroundResource(R.drawable.nottoci);
                    ToastUtils.show("已开启取词模式，可点击单词，查看翻译");
                    pausePlay();

                } else {
                    model = 1;
                    catchSwitchBtn.setBackgroundResource(R.drawable.toci);
                    mWebView.loadUrl("javascript:window.listenoptions.setCatch(false);");
                    ToastUtils.show("已关闭取词模式");
                    //取词后重新播放
                    startPlay();
                }
            }
        });

        playSeekBar = (SeekBar) view.findViewById(R.id.playSeekBar);
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags seek; the timer handler's setProgress calls also fire this
                // callback with fromUser false and are ignored here.
                if (fromUser) {
                    ListenMgr.playTo(getActivity(), progress);
                }
            }
        });

        mWebView.getSettings().setAppCacheEnabled(true);


        enableCookies();
        //加载动画
        rocketAnimation.start();

        playBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Toggles the shared player directly and sets the icon to match the new state.
                if (ListenMgr.isPlaying()) {
                    ListenMgr.mp.pause();
                    playBtn.setImageResource(R.drawable.play);
                } else {
                    ListenMgr.mp.start();
                    playBtn.setImageResource(R.drawable.bofang);
                }
            }
        });
        playPrevBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //上一个
                if (news != null) {
                    // playPrev returns the neighbouring article or null, in which case nothing
                    // changes; changeListen then fetches the full article.
                    ListenActicle la = ListenMgr.playPrev();
                    if (la != null) {
                        changeListen(la);
                    }
                }
            }
        });
        playNextBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //下一个
                if (news != null) {
                    ListenActicle la = ListenMgr.playNext();
                    if (la != null) {
                        changeListen(la);
                    }
                }
            }
        });
        ImageView listBtn = view.findViewById(R.id.listBtn);
        listBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                ListenForwardHelper.toListenListFileActivity(getActivity(), news.getMenuId(), news.getMenuName(), null);
            }
        });

        final ImageView playModelBtn = view.findViewById(R.id.playModelBtn);
        playModelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline playback keeps its mode; otherwise changePlayModelAndTip changes the
                // stored mode and returns the new value, which picks one of three icons and leaves
                // the icon as is for any other value.
                if (ListenerBrowserActivity.isLocal) {
                    ToastUtils.show("亲，离线播放无法设置播放模式");
                } else {
                    int model = ListenDataMan.getListenDataMan().changePlayModelAndTip();
                    if (model == 0) {
                        playModelBtn.setImageResource(R.drawable.play_single_circle_white);
                    } else if (1 == model) {
                        playModelBtn.setImageResource(R.drawable.liebiao_xunhuan_white);
                    } else if (2 == model) {
                        playModelBtn.setImageResource(R.drawable.suiji_white);
                    }
                }
            }
        });

        // This local shadows the catch-mode field model; it holds the stored play mode to choose
        // the initial icon.
        int model = ListenDataMan.getListenDataMan().getPlayModel();

        if (model == 0) {
            playModelBtn.setImageResource(R.drawable.play_single_circle_white);
        } else if (1 == model) {
            playModelBtn.setImageResource(R.drawable.liebiao_xunhuan_white);
        } else if (2 == model) {
            playModelBtn.setImageResource(R.drawable.suiji_white);
        }
        //加载动画
        progressDialog = new ProgressDialog(getActivity());
        showLoadingView("正在加载,请稍等");
        //进度
        timer = new Timer();
        // Posts on the timer's own thread; EventBus delivers the String to
        // onEventMainThread(String) on the main thread, where views may be touched. First run is
        // immediate, then every 1000 ms.
        timer.schedule(new TimerTask() {
            public void run() {
                EventBus.getDefault().post("refresh_seekbar");
            }
        }, 0, 1000);
        //电台释放
        RadioMgr.release();
        return view;
    }

    /**
     * Plays speakRUrl, the URL stored by showWordQuery, and only when it is non-empty and starts
     * with "http"; otherwise nothing happens and no toast appears.
     */
    public synchronized void playVoice(String speakUrl) {
        if (!TextUtils.isEmpty(speakRUrl) && speakRUrl.startsWith("http")) {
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
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // playBtn is null until onCreateView runs, so a visibility hint given earlier does not
        // touch the player.
        if (!isVisibleToUser && playBtn != null) {
            pausePlay();
        }
    }

    /**
     * Fills the word bar from a lookup result: the text line is spelling plus meaning with line
     * breaks removed, and the spelling row and read button appear only when a spelling exists. The
     * favorite button is rebound to this result each time, and its icon reflects whether the word
     * is already in the word book.
     */
    public void showWordQuery(final WordQuery wordQuery) {
        if (wordQuery != null) {
            mWordQuery = wordQuery;
            if (!TextUtils.isEmpty(wordQuery.getMean())) {
                String spell = wordQuery.getSpell();
                wordText.setText(spell + " " + wordQuery.getMean().replace("\n", ""));
            }
            TextUtils.isEmpty(wordQuery.getWord());
            if (!TextUtils.isEmpty(wordQuery.getSpell())) {
                wordSpellText.setText(wordQuery.getSpell());
                wordSpellText.setVisibility(View.VISIBLE);
                readBtn.setVisibility(View.VISIBLE);
                // Only set when a spelling exists, so a result without spelling keeps the previous
                // word's URL.
                speakRUrl = wordQuery.getSpeakResourceUrl();
            } else {
                wordSpellText.setVisibility(View.GONE);
                readBtn.setVisibility(View.GONE);
            }
            bgCatchPanel.setVisibility(View.VISIBLE);
            refreshDialogByDelay();
            favorWordBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleWordBarStatus(wordQuery.getWord(), wordQuery);
                }
            });
            favorWordBtn.setVisibility(View.VISIBLE);
            refreshWordBarStatus(wordQuery.getWord());
            readBtn.setBackgroundResource(R.drawable.readbtn);
        }
    }

    /**
     * Defers positioning by 50 ms on a Handler of the calling thread, which is the main thread for
     * every caller shown here.
     */
    public void refreshDialogByDelay() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                refreshDialogPosition();
            }

        }, 50);
    }

    /**
     * Places the word bar vertically near the tapped word by turning the fractional position into
     * pixels. Example: y "0.5" on an 1600 px tall WebView gives wy 800; with a 300 px tall bar and
     * 35 dp equal to 105 px, the top margin becomes 800 - 300 + 105 = 605.
     */
    public void refreshDialogPosition() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels;

        float wvWidth = mWebView.getWidth();
        float wvHeight = mWebView.getHeight();

        float wx = Float.parseFloat(x) * wvWidth;
        float wy = Float.parseFloat(y) * wvHeight;

        float x_ = wx;
        float y_ = wy;

        int leftest = (int) (screenWidth - 100);

        float ch = wordCatchBar.getHeight();
        y_ = wy - 75;
        // This assignment replaces the one above it, so the bar's top margin depends on its
        // measured height.
        y_ = wy - ch + DensityUtil.dip2px(getActivity(), 35);
        x_ = wx;
        if (x_ < 40) {
            x_ = 40;
        }
        if (x_ > leftest) {
            x_ = leftest;
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) wordCatchBar.getLayoutParams();
        // Side margins are a fixed 30 px, so the bar spans the width regardless of the tap's x.
        lp.setMargins(30, (int) y_, 30, 0);
        wordCatchBar.setLayoutParams(lp);
        wordCatchBar.setVisibility(View.VISIBLE);

        Handler handler = new Handler();
        // Moves focus to the word text two seconds after the bar is shown.
        handler.postDelayed(new Runnable() {
            public void run() {
                wordText.setFocusable(true);
                wordText.requestFocus();
            }
        }, 2000);
    }

    /**
     * Shows the add icon when the word is not in the word book and the delete icon when it is.
     */
    public void refreshWordBarStatus(String word) {
        boolean isFavorWord = WordBookSQLDataMan.getDbDataManager().isExistWordBook(word);
        if (!isFavorWord) {
            favorWordBtn.setBackgroundResource(R.drawable.ic_quick_query_add_pressed);
        } else {
            favorWordBtn.setBackgroundResource(R.drawable.ic_quick_query_del_pressed);
        }
    }

    /**
     * Removes the word if it is saved, otherwise saves it with the current article's id, meaning
     * and pronunciation, and flips the icon to match; news must be set for the save path.
     */
    public void toggleWordBarStatus(String word, WordQuery wordQuery) {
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
        }
    }

    /**
     * Starts a lookup for a tapped word: stores its position, clears the previous meaning, shows
     * the background and positions the bar before the asynchronous answer arrives.
     */
    public void query(WordQuery wordQuery) {
        queryingWord = wordQuery;

        x = wordQuery.getX();
        y = wordQuery.getY();

        bgCatchPanel.setVisibility(View.VISIBLE);
        waitLabel.setVisibility(View.GONE);
        waitLabel.setText("正在查询，请等待...");
        wordMeanText.setText("");
        refreshDialogByDelay();
        // The result comes back in a map under "wordResult"; a null entry leaves the bar without a
        // new meaning.
        SpeakDataMan.getSpeakDataMan().query(wordQuery.getWord(), new HttpModuleHandleListener() {
            public void onFail(Object input, String msg) {
                waitLabel.setText("查询失败,请重试!");
            }

            @SuppressWarnings("unchecked")
            public void onComplete(Object input, Object results) {
                Map<String, Object> map = (Map<String, Object>) results;
                WordQuery nWordQuery = (WordQuery) map.get("wordResult");
                if (nWordQuery != null) {
                    showWordQuery(nWordQuery);
                }
                waitLabel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Both methods use ListenMgr.mp directly and set the play icon to match.
     */
    public void pausePlay() {
        ListenMgr.mp.pause();
        playBtn.setImageResource(R.drawable.play);
    }

    public void startPlay() {
        ListenMgr.mp.start();
        playBtn.setImageResource(R.drawable.bofang);
    }

    /**
     * Fetches the full article by id; on success the fragment's news is replaced and the host
     * activity switches to it, on failure only a toast appears.
     */
    public void changeListen(final ListenActicle la) {
        ToastUtils.show("正在加载");
        ListenDataMan.getListenDataMan().listArticle(la.getId(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法获取听力文件");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                // The full article replaces news before the host activity switches to it. The host
                // must be a ListenerBrowserTabActivity, and is gone when the user left meanwhile.
                news = (ListenActicle) datas;
                if (getActivity() != null) {
                    ((ListenerBrowserTabActivity) getActivity()).changeListen(news);
                }
            }
        });
    }

    /**
     * Loads the article HTML into the WebView and starts its audio; an article with empty content
     * loads nothing and does not play.
     */
    public void putListenData() {
        if (!TextUtils.isEmpty(news.getContent())) {
            mWebView.loadData(news.getContent(), "text/html;charset=UTF-8", "UTF-8");
            // The reload fires onPageFinished again, which injects the scripts into the loaded
            // content.
            mWebView.reload();
            ListenMgr.startPlay(getActivity(), news);
        }
    }

    /**
     * Reads the bundled jQuery and initial.js assets and runs each as a javascript: URL. Each
     * asset is tried on its own, so a failure shows a toast and the other is still injected. The
     * buffer is sized from available() and filled by a single read.
     */
    public void loadBasic(WebView myWebview) {
        try {
            InputStream is = myWebview.getContext().getAssets().open("scripts/jquery-1.4.4.min.js");
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer); //获得javascript脚本
            is.close();
            myWebview.loadUrl("javascript:" + new String(buffer, "utf-8"));
        } catch (Exception e) {
            Toast.makeText(myWebview.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        try {
            InputStream is = myWebview.getContext().getAssets().open("scripts/initial.js");
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer); //获得javascript脚本
            is.close();
            myWebview.loadUrl("javascript:" + new String(buffer, "utf-8"));
        } catch (Exception e) {
            Toast.makeText(myWebview.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Injects catchword.js and play.js; each helper first runs loadBasic so its dependencies are
     * present.
     */
    public void loadInitial(WebView myWebview) {
        loadBasic(myWebview);
        loadCatchWord(myWebview);
        loadPlay(myWebview);
    }

    /**
     * Injects the playback script that reports line times and seek taps back through
     * readBrowserApi.
     */
    public void loadPlay(WebView myWebview) {
        loadBasic(myWebview);
        try {
            InputStream is = myWebview.getContext().getAssets().open("scripts/play.js");
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer); //获得javascript脚本
            is.close();
            myWebview.loadUrl("javascript:" + new String(buffer, "utf-8"));
        } catch (Exception e) {
            Toast.makeText(myWebview.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Injects the script that reports tapped words through readBrowserApi.showTranslate.
     */
    public void loadCatchWord(WebView myWebview) {
        loadBasic(myWebview);
        try {
            InputStream is = myWebview.getContext().getAssets().open("scripts/catchword.js");
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer); //获得javascript脚本
            is.close();
            myWebview.loadUrl("javascript:" + new String(buffer, "utf-8"));
        } catch (Exception e) {
            Toast.makeText(myWebview.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops event delivery, optionally pauses playback, and cancels the timer so no further
     * refresh events are posted.
     */
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        try {
            //选项
            boolean isContinue = SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE,true);
            if ( !isContinue && ListenMgr.mp != null){
                ListenMgr.pausePlay(getActivity());
                SuperDataMan.savePref("CurrentPosition",ListenMgr.mp.getCurrentPosition());
            }
        } catch (Exception e) {

        }
        timer.cancel();
    }

    /**
     * Handles script events on the main thread. Type 0 seeks to a line's time, type 1 records a
     * line start, type 2 starts a word lookup.
     */
    public void onEventMainThread(EventData ed) {
        try {
            if (ed.type == 0) {
                // Converts the script's time text with TimeUtil.getHourSeconds before seeking.
                int time = TimeUtil.getHourSeconds(ed.data);
                ListenMgr.playToSeconds(getActivity(), time);
            } else if (ed.type == 1) {
                int time = TimeUtil.getHourSeconds(ed.data2);
                lineStartTimes.add(time);
                lineStartTimesIds.add(ed.data);
            } else if (ed.type == 2) {
                if (TextUtils.isEmpty(ed.data2)) {
                    return;
                }
                String pos[] = ed.data2.split(",");
                if (pos.length < 2) {
                    return;
                }
                this.x = pos[0];
                this.y = pos[1];

                WordQuery wordQuery = new WordQuery();
                wordQuery.setWord(ed.data);
                wordQuery.setX(this.x);
                wordQuery.setY(this.y);
                query(wordQuery);
            }
        } catch (Exception e) {

        }
        // Reached after every event except a word tap with a bad position, which returns early, so
        // the loading dialog usually closes on the first script callback.
        dismissLoadingView();
    }

    /**
     * Shows how much of the streamed audio is buffered, on the same 400-step scale as the play
     * progress; nothing is updated when the mp3 exists as a local file.
     */
    public void refreshCacheProgress() {
        //本地缓存
        if (!FileDownload.isExistFile(news.getMp3path())) {
            //百分比
            int progress = ListenMgr.getPlayCacheProgress(400);
            Log.w("ttttttttt", "==================" + progress);
            this.playSeekBar.setSecondaryProgress(progress);
        }
    }

    /**
     * Returns the id of the line whose range holds the time, where a range runs from one start to
     * the next. Example: starts [0, 5, 12] with ids [a, b, c] give b for time 7 and null for time
     * 13, since the last line has no end bound. Returns null when fewer than two lines are
     * recorded.
     */
    public String getPlayLine(int time) {
        for (int i = 0; i < lineStartTimes.size() - 1; i++) {
            int start = lineStartTimes.get(i);
            int end = lineStartTimes.get(i + 1);
            if (time >= start && time < (end)) {
                return lineStartTimesIds.get(i);
            }
        }
        return null;
    }

    /**
     * Called every second by the timer event. It highlights the playing line when it changes, then
     * updates the seek bar, remaining time and cache progress; exceptions are swallowed so one
     * failing step skips the rest of that tick.
     */
    public void onEventMainThread(String type) {
        try {
            String pl = getPlayLine(ListenMgr.getPlayPosition());
            if (pl != null && lastLineId != pl) {
                lastLineId = pl;
                mWebView.loadUrl("javascript:readerController.selectLine('" + pl + "');");
            }
            playSeekBar.setProgress(ListenMgr.getPlayProgress(400));
            leftTime.setText(ListenMgr.getLeftSeconds());
            refreshCacheProgress();
        } catch (Exception e) {

        }
        try {
            int playProgress = ListenMgr.getPlayProgress(400);
            // Closes the loading dialog once the player has moved past position 1 and has not
            // reached the end of the 400-step scale.
            if (playProgress < 400 && ListenMgr.mp.getCurrentPosition() > 1) {
                dismissLoadingView();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Starts cookie syncing for the WebView; onPause stops it and onResume restarts it.
     */
    public void enableCookies() {
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().startSync();
    }

    @SuppressLint("JavascriptInterface")
    class ReadBrowserApi {
        @JavascriptInterface
        public void play(String lineId, String time) {
            ListenerBrowserFragment.EventData ed = new ListenerBrowserFragment.EventData();
            ed.type = 0;
            ed.data = time;
            EventBus.getDefault().post(ed);
        }

        @JavascriptInterface
        public void addLine(String lineId, String time) {
            ListenerBrowserFragment.EventData ed = new ListenerBrowserFragment.EventData();
            ed.type = 1;
            ed.data = lineId;
            ed.data2 = time;
            EventBus.getDefault().post(ed);
        }

        @JavascriptInterface
        public void showTranslate(String word, String x, String y) {
            ListenerBrowserFragment.EventData ed = new ListenerBrowserFragment.EventData();
            ed.type = 2;
            ed.data = word;

            ed.data2 = x + "," + y;
            EventBus.getDefault().post(ed);
        }

        @JavascriptInterface
        public void hideTranslate() {
            // Posts the Integer View.GONE rather than an EventData.
            EventBus.getDefault().post(View.GONE);
        }
    }

    /**
     * type selects the meaning: 0 seek to time data, 1 line id data starting at time data2, 2 word
     * data tapped at position data2 given as "x,y".
     */
    class EventData {
        int type;
        String data;
        String data2;
    }

    @Override
    public void onPause() {
        super.onPause();
        WordBookDataMan.getWordBookDataMan().getMediaPlayer().stop();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstFlag) {
            isFirstFlag = false;
            putListenData();
            // 统计
            try {
                // Failures of the statistic call are swallowed so they cannot stop the resume.
                TataDataMan.getDataMan().transferStat(String.valueOf(news.getId()), "listen");
            }catch (Exception e){

            }
        }
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * Stores the listener in the static field, so it replaces any listener set by another
     * instance.
     */
    public static void setFinishListener(FinishListener finishListener) {
        ListenerBrowserFragment.finishListener = finishListener;
    }


    public static interface FinishListener {
        public void finish(Context context);
    }
}
