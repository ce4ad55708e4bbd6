/*
 * Hosts the main screen: a four-page ViewPager that is driven both by a tab strip and by four
 * bottom icon-and-label pairs, plus a player bar for the most recent listen or radio item.
 * onCreate builds the pager and tabs, registers finish and share callbacks on other activities,
 * and stores itself in a static field that those callbacks read. onResume runs the update check on
 * the first resume only. On every resume it refreshes messages and the player bar. The back key
 * first goes through checkTranslate, and then needs a second press within 800 ms before it reaches
 * the superclass.
 */
package com.tormevex.gaokao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tata.xiaoyou.app.AppDData;
import com.tata.xiaoyou.app.AppDownload;
import com.tormevex.etool.ShareListener;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.book.BookBrowserActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.gaokao.GaokaoCategoryFragment;
import com.tormevex.etool.gaokao.GaokaoIndexFragment;
import com.tormevex.etool.gaokao.GaokaoPlanFragment;
import com.tormevex.etool.listen.ListenMgr;
import com.tormevex.etool.listen.ListenerBrowserTabActivity;
import com.tormevex.etool.listen.RecentDataMan;
import com.tormevex.etool.market.MarketUtils;
import com.tormevex.etool.msg.MsgDataMan;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.radio.RadioDataMan;
import com.tormevex.etool.radio.RadioMgr;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.translate.TranslateFragment;
import com.tormevex.etool.ui.component.PagerSlidingTabStrip;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.DialogUtils;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.settings.AppUpdate;
import com.tormevex.gaokao.dta.AppUpdateDataMan;
import com.tormevex.gaokao.share.ShareDialog;

import java.util.WeakHashMap;

public class Tabhome extends XiaoYouFragmentActivity {

    /**
     * Fragment of the page last selected. It is set to page 0 in initView and replaced on every
     * page change, and checkTranslate reads it so the back key can be offered to that page first.
     */
    private Fragment currentTab;

    private PagerSlidingTabStrip tabs;

    private ViewPager contentPager;

    private mPagerAdapter adapter;

    private View indexTab1;

    private View indexTab2;

    private View indexTab3;

    private View indexTab4;

    private ImageView mTab1;

    private ImageView mTab2;

    private ImageView mTab3;

    private ImageView mTab4;

    private TextView tabpoint1;

    private TextView tabpoint2;

    private TextView tabpoint3;

    private TextView tabpoint4;

    private int zero = 0;

    private int currIndex = 0;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; onKeyDown measures
     * the next press against it.
     */
    private long firstTime = 0;

    /**
     * Lets onResume run the update query and reset to page 0 only on the first resume after
     * creation.
     */
    private boolean isFirstIn = true;

    private ImageView playBtn;

    Handler handler = new Handler();

    private ImageView playImage;

    private TextView playTitle;

    private View playPanel;

    /**
     * Rotation loaded in initPlayBar with a linear interpolator; playAnimate runs it on playImage
     * while audio is playing.
     */
    Animation operatingAnim;

    /**
     * Result of the last update query. downloadApp reads its URL, so updateAppVersion must have
     * completed before a download is started.
     */
    private AppUpdate appUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabhome);
        // Keeps the soft keyboard hidden when this screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Published before initView registers the finish callbacks, which read it through
        // getInstance.
        instance = this;
        initView();
        initPlayBar();
    }

    private void initView() {
        contentPager = (ViewPager) findViewById(R.id.pager);
        adapter = new Tabhome.mPagerAdapter(getSupportFragmentManager());
        contentPager.setAdapter(adapter);// 给ViewPager设置适配器
        // Keeps up to four pages on each side of the current one alive, so with four pages in
        // total none are torn down while swiping.
        contentPager.setOffscreenPageLimit(4);
        // 初始化PagerSlidingTabStrip
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);
        tabs.setViewPager(contentPager);

        // Keeps currentTab and the bottom icons in step with the pager, whether the change came
        // from a swipe, the tab strip or a bottom button.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int page) {
                currentTab = adapter.getItem(page);
                selectTab(page);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        // Gives currentTab a value before any page-change event fires.
        currentTab = adapter.getItem(0);
        // 初始化按钮
        mTab1 = (ImageView) findViewById(R.id.tab1);
        mTab2 = (ImageView) findViewById(R.id.tab2);
        mTab3 = (ImageView) findViewById(R.id.tab3);
        mTab4 = (ImageView) findViewById(R.id.tab4);
        indexTab1 = findViewById(R.id.index_tab1);
        indexTab2 = findViewById(R.id.index_tab2);
        indexTab3 = findViewById(R.id.index_tab3);
        indexTab4 = findViewById(R.id.index_tab4);

        // 初始化标签文字
        tabpoint1 = (TextView) findViewById(R.id.tabpoint1);
        tabpoint2 = (TextView) findViewById(R.id.tabpoint2);
        tabpoint3 = (TextView) findViewById(R.id.tabpoint3);
        tabpoint4 = (TextView) findViewById(R.id.tabpoint4);

        // Each icon and its surrounding index view share one listener that jumps the pager to a
        // fixed page; the page-change listener then restyles the icons.
        View.OnClickListener click1 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentPager.setCurrentItem(0);// 选择第一个页卡
            }
        };
        View.OnClickListener click2 = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                contentPager.setCurrentItem(1);// 选择第二个页卡
            }
        };

        View.OnClickListener click3 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentPager.setCurrentItem(2);// 选择第三个页卡
            }
        };

        View.OnClickListener click4 = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                contentPager.setCurrentItem(3);// 选择第四个页卡
            }
        };

        mTab1.setOnClickListener(click1);
        mTab2.setOnClickListener(click2);
        mTab3.setOnClickListener(click3);
        mTab4.setOnClickListener(click4);

        indexTab1.setOnClickListener(click1);
        indexTab2.setOnClickListener(click2);
        indexTab3.setOnClickListener(click3);
        indexTab4.setOnClickListener(click4);
        // 监听关闭窗口
        ListenerBrowserTabActivity
                .setFinishListener(new ListenerBrowserTabActivity.ListenFinishListener() {

                    @Override
                    public void finish(Context context) {
                        // When one of these detail activities finishes, the main screen is
                        // reopened through ForwardHelper.toMain only if no Tabhome exists or the
                        // current one is finishing; otherwise the user returns to the live
                        // Tabhome. The same rule is registered for the listen, radio, book, read
                        // and baike activities, and in each case the callback's Context is cast to
                        // Activity, so it must be one.
                        Tabhome th = getInstance();
                        if (th == null) {
                            ForwardHelper.toMain((Activity) context);
                        } else if (th.isFinishing()) {
                            ForwardHelper.toMain((Activity) context);
                        }
                    }
                });
        RadioBrowserActivity.setFinishListener(new RadioBrowserActivity.RadioFinishListener() {

            @Override
            public void finish(Context context) {
                Tabhome th = getInstance();
                if (th == null) {
                    ForwardHelper.toMain((Activity) context);
                } else if (th.isFinishing()) {
                    ForwardHelper.toMain((Activity) context);
                }
            }
        });

        BookBrowserActivity.setFinishListener(new BookBrowserActivity.BookFinishListener() {

            @Override
            public void finish(Context context) {
                Tabhome th = getInstance();
                if (th == null) {
                    ForwardHelper.toMain((Activity) context);
                } else if (th.isFinishing()) {
                    ForwardHelper.toMain((Activity) context);
                }
            }
        });

        ReadBrowserActivity.setFinishListener(new ReadBrowserActivity.ReadFinishListener() {

            @Override
            public void finish(Context context) {
                Tabhome th = getInstance();
                if (th == null) {
                    ForwardHelper.toMain((Activity) context);
                } else if (th.isFinishing()) {
                    ForwardHelper.toMain((Activity) context);
                }
            }
        });

        BaikeDetailActivity.setFinishListener(new BaikeDetailActivity.BaikeFinishListener() {

            @Override
            public void finish(Context context) {
                Tabhome th = getInstance();
                if (th == null) {
                    ForwardHelper.toMain((Activity) context);
                } else if (th.isFinishing()) {
                    ForwardHelper.toMain((Activity) context);
                }
            }
        });

        // Starts on the first page.
        contentPager.setCurrentItem(0);

        bindShare();
    }

    /**
     * Registers how baike detail pages build a share. For a BaikeActicle, its id and title go into
     * the share URL's query string with type baike; for any other value the title stays empty and
     * the base URL is used. For example, an article with id 7 and title T yields a query of id=7,
     * type=baike and title=T.
     */
    private void bindShare() {
        BaikeDetailActivity.setShareListener(new ShareListener() {

            @Override
            public void show(Object value, Activity context, View parent) {
                String title = "";
                String type = "baike";
                String url = "http://share.example";
                if (value instanceof BaikeActicle) {
                    BaikeActicle ba = (BaikeActicle) value;
                    title = ba.getTitle();
                    url = "http://share.example/ttshare.html?id="
                            + ba.getId() + "&type=" + "baike" + "&title="
                            + title;
                }
                ShareDialog sd = new ShareDialog(context, title, type, url);
                sd.showShare(parent, 0, 0, 0);
            }

        });
    }

    /**
     * Static handle to the last created Tabhome, set in onCreate. The finish callbacks check it
     * for null and for isFinishing before deciding whether to reopen the main screen.
     */
    private static Tabhome instance = null;

    public static Tabhome getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        // On the first resume only, this starts the update query and returns to page 0. On every
        // resume it refreshes messages when a user is logged in, redraws the player bar and polls
        // messages for the listed categories.
        super.onResume();
        if (isFirstIn) {
            isFirstIn = false;
            updateAppVersion();
            contentPager.setCurrentItem(0);
        }
        User user = UserDataMan.getUserDataMan().getUser();
        if (user != null) {
            refreshNewsMsg(user.getOpenId());
        }

        refreshPlayBar();

        // This category list differs from the one in refreshNewsMsg, which also includes
        // followread.
        MsgDataMan.getDataMan().receiveMsgs(
                "audio,baike,read,person,friend");

    }

    private void refreshNewsMsg(String openId) {
        // Both listener callbacks are empty, so any effect of this request comes from MsgDataMan
        // itself.
        MsgDataMan.getDataMan().receiveMsgsFromUI(
                "audio,baike,read,person,followread,friend",
                new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object input, Object datas) {
                    }

                    @Override
                    public void onFail(Object input, String msg) {
                    }
                });
    }

    /**
     * Resets all four icons to their blurred drawables and all labels to grey, then gives the
     * chosen tab its full icon and highlight colour. Any index other than 0, 1 or 2 highlights the
     * fourth tab.
     */
    public void selectTab(int i) {
        mTab1.setImageResource(R.drawable.zhuye_blur);
        mTab2.setImageResource(R.drawable.fenlei_blur);
        mTab3.setImageResource(R.drawable.query_blur);
        mTab4.setImageResource(R.drawable.wo_blur);

        tabpoint1.setTextColor(0xffaaaaaa);
        tabpoint2.setTextColor(0xffaaaaaa);
        tabpoint3.setTextColor(0xffaaaaaa);
        tabpoint4.setTextColor(0xffaaaaaa);

        if (i == 0) {
            mTab1.setImageResource(R.drawable.zhuye);

            tabpoint1.setTextColor(0xff47a1a1);
        } else if (i == 1) {
            mTab2.setImageResource(R.drawable.fenlei);
            tabpoint2.setTextColor(0xff47a1a1);
        } else if (i == 2) {
            mTab3.setImageResource(R.drawable.query);
            tabpoint3.setTextColor(0xff47a1a1);
        } else {
            mTab4.setImageResource(R.drawable.wo);
            tabpoint4.setTextColor(0xff47a1a1);
        }
    }

    /**
     * Supplies the four pages, creating each fragment on first request and caching it by position
     * in a WeakHashMap. Repeated getItem calls for a position therefore return the same instance
     * while the map still holds it.
     */
    private class mPagerAdapter extends FragmentStatePagerAdapter {

        private WeakHashMap<Integer, Fragment> fragments = new WeakHashMap();

        public mPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Position 0 is the home page, 1 the category page and 2 the plan page; any other
            // position gets the settings list.
            Fragment ft = fragments.get(i);
            if (ft == null) {
                if (i == 0) {
                    ft = new GaokaoIndexFragment();
                } else if (i == 1) {
                    ft = new GaokaoCategoryFragment();
                } else if (i == 2) {
                    ft = new GaokaoPlanFragment();
                } else {
                    ft = new SettingListFragment();
                }
                fragments.put(i, ft);
            }
            return ft;
        }

        @Override
        public int getCount() {
            // Fixed at four, which matches the four bottom tabs and the cases in selectTab.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page reports the same title.
            return "多看英语";
        }
    }

    /**
     * Returns true when the back press should go on to the exit logic. If the current page is a
     * TranslateFragment, that fragment's onKeyDown result decides, and a false result makes
     * onKeyDown stop without exiting.
     */
    public boolean checkTranslate(int keyCode, KeyEvent event) {
        boolean isFalseBack = true;
        if (currentTab instanceof TranslateFragment) {
            TranslateFragment tf = (TranslateFragment) currentTab;
            isFalseBack = tf.onKeyDown(keyCode, event);
        }
        return isFalseBack;
    }

    /**
     * Tapping the panel, the title or the image opens the last item through RecentDataMan, while
     * the play button toggles playback of that item. operatingAnim is loaded first because
     * playAnimate depends on it.
     */
    private void initPlayBar() {
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.play_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        playBtn = (ImageView) findViewById(R.id.playBtn);
        // 初始化按钮
        playImage = (ImageView) findViewById(R.id.playImage);
        playTitle = (TextView) findViewById(R.id.playTitle);
        playPanel = findViewById(R.id.playpanel);

        View.OnClickListener toPlayListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RecentDataMan.getDataMan().openLastActicle(Tabhome.this);
            }
        };

        playPanel.setOnClickListener(toPlayListener);

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RecentDataMan.Recent recent = RecentDataMan.getDataMan()
                        .getLastActicle();

                if (recent != null) {
                    // Listen items pause or resume ListenMgr's player in place. Radio items
                    // release the stream when stopping, and when starting they replay the play URL
                    // of the last radio item.
                    if (recent.isListenFirst()) {
                        if (ListenMgr.isPlaying()) {
                            ListenMgr.mp.pause();
                            // 显示为播放状态
                            playBtn.setImageResource(R.drawable.play);
                            if (operatingAnim != null) {
                                playImage.clearAnimation();
                            }
                        } else {
                            // 继续播放
                            ListenMgr.mp.start();

                            // The bofang drawable is shown while playing and the play drawable
                            // while paused.
                            playBtn.setImageResource(R.drawable.bofang);
                            playAnimate();
                        }
                    } else {

                        if (RadioMgr.isPlaying()) {
                            playBtn.setImageResource(R.drawable.play);
                            RadioMgr.release();
                            if (operatingAnim != null) {
                                playImage.clearAnimation();
                            }
                        } else {
                            // 继续播放
                            RadioMgr.play(RadioDataMan.getDataMan().getLastRadioActicle().getPlayUrl());
                            playBtn.setImageResource(R.drawable.bofang);
                            playAnimate();
                        }
                    }
                }
            }
        };
        playBtn.setOnClickListener(listener);
        playTitle.setOnClickListener(toPlayListener);
        playImage.setOnClickListener(toPlayListener);
    }

    /**
     * Starts the rotation only when ListenMgr or RadioMgr reports that it is playing, and
     * otherwise stops it. Clearing before starting restarts the animation from the beginning.
     */
    public void playAnimate() {
        if (operatingAnim != null
                && (ListenMgr.isPlaying() || RadioMgr.isPlaying())) {
            playImage.clearAnimation();
            playImage.startAnimation(operatingAnim);
        } else {
            if (operatingAnim != null) {
                playImage.clearAnimation();
            }
        }
    }

    /**
     * Does nothing when there is no recent item. Otherwise it binds the circular image and shows
     * the panel only while listen or radio audio is playing. It keeps the previous title when the
     * new one is empty.
     */
    public void refreshPlayBar() {
        RecentDataMan.Recent la = RecentDataMan.getDataMan().getLastActicle();
        if (la != null) {
            ImageManager.bindCircleImage(playImage, la.getImgUrl(), 100);

            Handler handler = new Handler();
            // The animation check runs 250 ms later on the main thread rather than immediately.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    playAnimate();
                }
            }, 250);
            if (ListenMgr.isPlaying() || RadioMgr.isPlaying()) {
                playPanel.setVisibility(View.VISIBLE);
            } else {
                playPanel.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(la.getTitle())) {
                playTitle.setText(la.getTitle());
            }
            playTitle.setFocusable(true);// 获取焦点，使标题滚动
            playTitle.requestFocus();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isFalseBack = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isFalseBack = checkTranslate(keyCode, event);
            // A TranslateFragment that returned false ends the handling here.
            if (!isFalseBack) {
                return isFalseBack;
            }
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 800) {
                Toast.makeText(this, "再按一次退出程序", 1000).show();
                firstTime = secondTime;// 更新firstTime
                return false;
            }
        }
        isFalseBack = super.onKeyDown(keyCode, event);
        return isFalseBack;
    }

    /**
     * The current download, kept so that a second request while it is still downloading only shows
     * a toast.
     */
    private AppDData appData;

    /**
     * Starts a download from the URL of the last update query, unless the previous download is
     * still in progress.
     */
    public void downloadApp(String versionName) {
        if (appData != null && appData.isDownloading()) {
            ToastUtils.show(this, "已在下载了，请稍后!");
        } else {
            appData = new AppDData(appUpdate.getUrl(), "多看英语");
            new AppDownload(getApplicationContext(), appData).startDownload();
        }
    }

    /**
     * On success, stores the result in appUpdate and hands it to updateApp; on failure, falls back
     * to MarketUtils.checkToScores.
     */
    public void updateAppVersion() {
        AppUpdateDataMan
                .getAppUpdateDataMan()
                .listAppUpdate(new HttpModuleHandleListener() {

                    @Override
                    public void onComplete(Object input, Object datas) {
                        appUpdate = (AppUpdate) datas;
                        updateApp(appUpdate);
                    }

                    @Override
                    public void onFail(Object input, String msg) {
                        MarketUtils.checkToScores(Tabhome.this);
                    }
                });
    }

    /**
     * A null result does nothing. When AndroidUtils.isUpdate accepts the fetched version code and
     * AppUpdateDataMan's shown flag is unset, the dialog appears; every other case goes to
     * MarketUtils.checkToScores.
     */
    public void updateApp(AppUpdate appUpdate) {
        if (appUpdate != null) {
            int newVersionCode = appUpdate.getVerCode();
            boolean isUpdate = AndroidUtils.isUpdate(newVersionCode, this);
            if (isUpdate) {
                // 当前未显示提示,显示并标记显示
                boolean isShow = AppUpdateDataMan.getAppUpdateDataMan()
                        .isShowUpdateToday();
                if (!isShow) {
                    showUpdateNormalDia(appUpdate);
                    // The flag is set after the dialog appears, so later checks skip the dialog
                    // while the flag holds.
                    AppUpdateDataMan.getAppUpdateDataMan().setShowUpdateToday();
                } else {
                    MarketUtils.checkToScores(this);
                }
            } else {
                MarketUtils.checkToScores(this);
            }
        }
    }

    private void showUpdateNormalDia(final AppUpdate appUpdate) {
        // The dialog title combines the update's title with its version code and its body shows
        // the remark. The confirm button starts downloadApp; this code attaches no action to the
        // cancel button.
        DialogUtils.showConfirmNormalDia("发现新版本：" + appUpdate.getTitle() + " "
                + appUpdate.getVerCode(), appUpdate.getRemark(), "升级", "取消",
                this, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        downloadApp(appUpdate.getTitle() + " "
                                + appUpdate.getVerCode());
                    }
                });
    }
}
