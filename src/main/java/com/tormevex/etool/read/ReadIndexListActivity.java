/*
 * Shows a second article list as its own screen, loaded the same way as ReadIndexFragment but from
 * ReadDataMan's other cache and request pair. Each load puts the cached list into the adapter,
 * then requests a fresh one and hands it over when it arrives. The refresh spinner stops either
 * way. The first onResume loads automatically, and a pull down loads again.
 */
package com.tormevex.etool.read;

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
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class ReadIndexListActivity extends EToolActivity implements  SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListView;

    private ReadIndexListAdapter mAdapter;

    private TextView desc;
    private Long menuId;
    private String menuName;
    /**
     * Cleared on the first onResume, so coming back to this screen keeps the list instead of
     * reloading it.
     */
    private boolean firstFlag = true;
    View setHeadBtn;


    Timer timer;


    Handler handler = new Handler();

    private void onLoad() {

        List<ReadActicle> las = ReadDataMan.getReadDataMan().loadDuoKanDailyCache();
        if (las != null && las.size() > 0) {
            refreshPullData(las);
        }

        ReadDataMan.getReadDataMan().listDuoKanReadArticle(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // Sets the empty message even when cached rows are shown; both callbacks stop the
                // spinner, so every pull ends.
                desc.setText("当前列表没有内容");

                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {

                // Unchecked cast, so datas must be a List of ReadActicle.
                List<ReadActicle> las = (List<ReadActicle>) datas;

                refreshPullData(las);

                mSwipeLayout.setRefreshing(false);

            }
        });

    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Null or empty lists are ignored, so an empty reply leaves the cached rows on screen.
     */
    public void refreshPullData(List<ReadActicle> las) {
        if (las != null && las.size() >= 1) {
            mAdapter.addAll(las);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_list_index_activity);

        desc = (TextView) findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);

        mAdapter = new ReadIndexListAdapter(this, new ArrayList<ReadActicle>());
        mListView.setAdapter(mAdapter);
        // Pauses image loading while the list scrolls or flings, through the image loader's scroll
        // listener.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        TextView titleText = (TextView) findViewById(R.id.titleText);
        if (menuName != null) {
            titleText.setText(menuName);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ReadActicle news = mAdapter.getItem(position);
                if (news != null) {
                    ReadBrowserActivity.open(news, ReadIndexListActivity.this);
                }

            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);


    }

    public void onResume() {
        super.onResume();

        // Uses the same page name as ReadIndexFragment, so the analytics library counts both
        // screens as indexfragment; onPageEnd in onPause closes it.
        MobclickAgent.onPageStart("indexfragment");

        if (firstFlag) {
            firstFlag = false;
            onLoad();
        }
    }

    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onRefresh() {
        // A pull reruns the whole load, cache first and then the request.
        onLoad();
    }
}
