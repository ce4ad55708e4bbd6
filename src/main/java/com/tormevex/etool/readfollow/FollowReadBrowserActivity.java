/*
 * Shows a list of follow-read items for the id and type passed in the launching intent and plays
 * them one after another. The first onResume triggers the load once. onLoad clears the list, asks
 * FollowReadDataMan for the items and hands the result to refreshPullData. refreshPullData fills
 * the items list the adapter draws from and starts playback at the first item. The play listener
 * set in onCreate advances the adapter when an item finishes, and onDestroy removes that listener
 * and stops the player.
 */
package com.tormevex.etool.readfollow;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.ui.listview.EListView;

import java.util.ArrayList;
import java.util.List;

public class FollowReadBrowserActivity extends EToolActivity implements EListView.IXListViewListener,
        SwipeRefreshLayout.OnRefreshListener {
    private ListView mListView;
    private FollowReadAdapter mAdapter;
    private View listViewBtn;
    private TextView desc;
    private List<FollowRead> items = new ArrayList<FollowRead>();
    private SwipeRefreshLayout mSwipeLayout;
    private String followId;
    private String type;
    Handler handler = new Handler();
    private boolean isFirstFlag = true;

    /**
     * Ignores type and forwards to ListenerBrowserActivity by numeric id. A null id or context
     * returns without opening anything, and so does an id that does not parse as a long, such as
     * "abc".
     */
    public static void open(String id, String type, Context context) {
        if (id == null) return;
        if (context == null) return;

        try {
            ListenerBrowserActivity.openMsgById(Long.parseLong(id), context);
        } catch (NumberFormatException ex) {
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.followread_browser);
        followId = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);

        mListView = (ListView) findViewById(R.id.xListView);
        // The adapter and this activity share the same items list, so clearData and
        // refreshPullData change what the adapter shows by mutating that list in place.
        mAdapter = new FollowReadAdapter(this, items, mListView);
        mListView.setAdapter(mAdapter);
        mAdapter.setList(mListView);

        FollowReadDataMan.getDataMan().setPlayListener(new FollowReadDataMan.PlayListener() {


            @Override
            public void start(int duration) {

            }

            @Override
            public void complete(int duration) {
                // Advances to the next item when the current one finishes, so playback runs on
                // through the list.
                mAdapter.playNext();
            }
        });

        View totargetBtn = findViewById(R.id.totargetBtn);
        totargetBtn.setOnClickListener(new View.OnClickListener() {
                                           public void onClick(View v) {
                                               Handler handler = new Handler();
                                               // Playback is stopped 200 ms after the tap, while
                                               // the detail screen is opened at once.
                                               handler.postDelayed(new Runnable() {
                                                   public void run() {
                                                       mAdapter.stopPlay();
                                                   }
                                               }, 200);

                                               ForwardHelper.openDetail(followId, type);

                                           }
                                       }
        );

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);


    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag limits the load and the statistics call to the first resume, so returning from
        // another screen does not reload. A failing statistics call is swallowed and cannot stop
        // the screen from opening.
        if (isFirstFlag) {
            isFirstFlag = false;
            onLoad();
            try {
                TataDataMan.getDataMan().transferStat(String.valueOf(followId), "listen");
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void loginBack(View view) {
        finish();
    }

    @Override
    public void onRefresh() {

        onLoad();
    }

    @Override
    public void onLoadMore() {

    }


    private void onLoad() {
        clearData();

        // Shown while the request runs; the swipe spinner is turned off on both success and
        // failure.
        desc.setText("正在加载...");
        FollowReadDataMan.getDataMan().listFollowReads(followId, type, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<FollowRead> frs = (List) datas;
                refreshPullData(frs);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }


    public void clearData() {
        items.clear();
        mAdapter.notifyDataSetChanged();
    }


    public void refreshPullData(List<FollowRead> news) {
        // A null result leaves the list that onLoad cleared untouched. An empty result shows the
        // empty-state view with its message, and a non-empty one hides that view and starts
        // playing item 0.
        if (news != null) {

            if (news.size() > 0) {
                listViewBtn.setVisibility(View.GONE);
            } else {
                desc.setText("未有跟读内容");
                listViewBtn.setVisibility(View.VISIBLE);
            }

            items.clear();
            items.addAll(news);

            if (news.size() > 0) {
                mAdapter.selectPlay(0);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the listener so the data manager no longer calls back into this activity, then
        // stops playback.
        FollowReadDataMan.getDataMan().setPlayListener(null);
        FollowReadDataMan.getDataMan().stop();
    }
}
