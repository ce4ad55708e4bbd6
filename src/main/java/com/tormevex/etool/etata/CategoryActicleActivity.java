/*
 * Shows the articles of one category, which the launching intent names with a "category" extra
 * used as the title and a "code" extra used as the data key. Loading starts on the first onResume
 * and again on each swipe-to-refresh, and both go through onLoad. onLoad first shows any cached
 * articles for the code, then asks TataDataMan for fresh ones; on success it saves them to the
 * cache and replaces the adapter's rows. Tapping a row opens a detail screen chosen by the
 * article's kind in openTarget.
 */
package com.tormevex.etool.etata;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.book.BookDetailActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.readfollow.FollowReadBrowserActivity;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.view.BaseVisualizerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class CategoryActicleActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ListView mListView;
    private DailyIndexAdapter mAdapter;

    private SwipeRefreshLayout mSwipeLayout;
    private String category, code;
    private TextView titleText;
    private View listViewBtn;
    private TextView desc;

    BaseVisualizerView mBaseVisualizerView;
    View setHeadBtn;
    Timer timer;
    Handler handler = new Handler();

    private boolean firstFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categoryacticle);

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);
        // The adapter keeps this list as its own backing list, and each refresh clears it and
        // refills it in place.
        mAdapter = new DailyIndexAdapter(this, new ArrayList<TataActicle>());
        this.titleText = (TextView) findViewById(R.id.titleText);
        mListView.setAdapter(mAdapter);
        // Image loading is paused while the list scrolls or flings, so fast scrolling does not
        // start a download for every row it passes.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // Either extra may be missing and then is null; the title is only set when category is
        // present.
        category = getIntent().getStringExtra("category");
        code = getIntent().getStringExtra("code");

        TextView titleText = (TextView) findViewById(R.id.titleText);
        if (category != null)
            titleText.setText(category);

        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter's getItem returns null for a position outside 0..count-1, so such a
                // click opens nothing.
                TataActicle news = mAdapter.getItem(position);
                if (news != null)
                    openTarget(news);
            }
        });


        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }


    private void onLoad() {
        // The cache is shown before the network call so the list has rows while the request runs;
        // an empty or null cache is skipped.
        List<TataActicle> las = TataDataMan.getDataMan().loadDailyCacheByCategory(code);
        if (las != null && las.size() > 0)
            refreshPullData(las);

        TataDataMan.getDataMan().listDailyActicleByCategory(code, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // On failure the rows already shown, cached or from an earlier load, are kept and
                // only the message and spinner change.
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<TataActicle> las = (List<TataActicle>) datas;
                // Saving before showing means the next onLoad starts from this list.
                TataDataMan.getDataMan().saveDailyCacheByCategory(code, las);
                refreshPullData(las);
                // This runs after refreshPullData, so the button ends up hidden even when
                // refreshPullData has just made it visible.
                listViewBtn.setVisibility(View.GONE);
                // The spinner is stopped in both callbacks, because onRefresh only starts the load
                // and never stops it.
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void clearData() {
        this.mAdapter.clear();
        this.mAdapter.notifyDataSetChanged();
    }

    public void refreshPullData(List<TataActicle> las) {
        // Only lists of three or more items are shown; with 0, 1 or 2 items the adapter keeps its
        // previous rows. For example, a response of 2 articles leaves the cached rows on screen.
        if (las != null && las.size()>2) {
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.addAll(las);
        }
    }

    /**
     * Checks the kinds in a fixed order: listen, book, read, baike, radio. An article of any other
     * kind opens nothing.
     */
    private void openTarget(TataActicle news) {
        if (news != null) {
            if (news.isListen()) {
                try {
                    // The target is expected to be a Map that fills a ListenActicle; if that
                    // throws, for example because the target is not a Map, the plain listen screen
                    // opens instead.
                    ListenActicle listenActicle = ReflectionUtil.fillObjectByReflect(ListenActicle.class, (Map) news.getTarget());
                    if (listenActicle.followRead()) {
                        FollowReadBrowserActivity.open(String.valueOf(news.getId()), "listen", this);
                    } else {
                        ListenerBrowserActivity.openById(news.getId(), this);
                    }
                } catch (Exception e) {
                    ListenerBrowserActivity.openById(news.getId(), this);
                }
            } else if (news.isBook()) {
                BookDetailActivity.openBookDetail(news.getId(), this);
            } else if (news.isRead()) {
                ReadBrowserActivity.open(news.getId(), this);
            } else if (news.isBaike()) {
                try {
                    // A failure to open the baike screen is swallowed, so the tap does nothing.
                    BaikeDetailActivity.open(news.getId(), this);
                } catch (Exception e) {
                }
            } else if (news.isRadio()) {
                try {
                    // The radio screen needs a full Radio object, built from the target map; if
                    // building it fails, nothing opens.
                    Radio radio = ReflectionUtil.fillObjectByReflect(Radio.class, (Map) news.getTarget());
                    RadioBrowserActivity.open(radio, this);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag makes the automatic load run only on the first resume, so coming back from a
        // detail screen does not reload; later loads come from the swipe gesture.
        if (firstFlag) {
            firstFlag = false;
            onLoad();
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }
}
