/*
 * Lists the articles of one category, picked by the "code" intent extra and titled by the
 * "category" extra, and opens the matching detail screen when a row is tapped. Loading shows the
 * cached list for that code first, then requests the list over the network, caches the result and
 * shows it, stopping the swipe spinner on both success and failure. The first onResume starts the
 * load and pull-to-refresh repeats it; each list shown replaces the adapter's contents.
 */
package com.tormevex.etool.gaokao;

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
import com.tormevex.etool.etata.TataActicle;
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

public class SimpleCategoryActicleActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener  {

    private SimpleCategoryActicleAdapter mAdapter;
    private ListView mListView;
    /**
     * Used only as the screen title.
     */
    private String category;
    /**
     * Category key for both the cache lookup and the network request.
     */
    private String code;

    private TextView desc;
    private TextView titleText;
    private View listViewBtn;

    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Ensures only the first onResume loads; later loads come from pull-to-refresh.
     */
    private boolean firstFlag = true;
    BaseVisualizerView mBaseVisualizerView;
    Timer timer;
    View setHeadBtn;
    Handler handler = new Handler();

    private void onLoad() {
        List<TataActicle> las = GaokaoDataMan.getDataMan().loadCacheByCategory(code);
        // Cached rows appear at once so the screen is not blank while the request is out.
        if (las != null && las.size() > 0) {
            refreshPullData(las);
        }
        GaokaoDataMan.getDataMan().listActicleByCategory(code, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // Only the message changes; rows already shown from the cache stay in place.
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<TataActicle> las = (List<TataActicle>) datas;
                // The fresh list is cached before display, so the next opening starts from it.
                GaokaoDataMan.getDataMan().saveCacheByCategory(code, las);
                refreshPullData(las);
                // Hidden after refreshPullData, which may just have shown it, so after a
                // successful request this button always ends up gone.
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshPullData(List<TataActicle> las) {
        // Lists of two items or fewer are ignored and leave the current rows in place: 3 items
        // replace all rows and show listViewBtn, while 2 items change nothing.
        if (las != null && las.size() > 2) {
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.addAll(las);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_categoryacticle);
        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);

        mAdapter = new SimpleCategoryActicleAdapter(this, new ArrayList<TataActicle>());

        titleText = (TextView) findViewById(R.id.titleText);

        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        category = getIntent().getStringExtra("category");
        code = getIntent().getStringExtra("code");
        TextView titleText = (TextView) findViewById(R.id.titleText);
        if (category != null)
            titleText.setText(category);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // No header is added here, so the position indexes the adapter directly; getItem
                // returns null outside its range, hence the check.
                TataActicle news = mAdapter.getItem(position);
                if (news != null) {
                    openTarget(news);
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);
    }

    /**
     * Picks the screen from the article's type, tested in the order listen, book, read, baike,
     * radio, so the first matching flag wins; an article matching none opens nothing.
     */
    private void openTarget(TataActicle news) {
        if (news != null) {
            if (news.isListen()) {

                try {
                    // The target map is copied into a ListenActicle by reflection to learn whether
                    // it is a follow-read piece; if that copy or the cast fails, the plain
                    // listening screen opens instead.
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
                // Any exception here is caught, so such a tap may open nothing.
                try {
                    BaikeDetailActivity.open(news.getId(), this);
                } catch (Exception e) {

                }
            } else if (news.isRadio()) {
                try {
                    // The radio is rebuilt from the target map by reflection; if that fails,
                    // nothing opens.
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
        // Loads only on the first resume, so returning from a detail screen does not reload the
        // list.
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
