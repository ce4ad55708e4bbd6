/*
 * Shows the favorited audio articles in a swipe list, loaded from ListenDataMan.listFavors on the
 * first resume. ListenFavorListAdapter itself removes a favorite when its right panel is clicked,
 * so the callback registered here is empty. As in the download list, a one-second Timer posts
 * refreshDownload to the main thread so rows whose audio is still downloading can show progress.
 * onDestroy cancels that timer.
 */
package com.tormevex.etool.listen;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListenFavorListActivity extends EToolActivity implements EListView.IXListViewListener {
    private SwipeListView mListView;
    private View listViewBtn;
    private ListenFavorListAdapter mAdapter;
    private View headerBar;
    private View headerView;

    private TextView desc;
    Timer timer;
    private boolean isFirstFlag = true;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_favor_list);

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (SwipeListView) findViewById(R.id.xListView);
        // The adapter keeps this list as its backing data, and onLoad replaces its contents
        // through addAll.
        mAdapter = new ListenFavorListAdapter(this, new ArrayList<ListenActicle>(), mListView);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mAdapter.setOnRightItemClickListener(new ListenFavorListAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
            }
        });

        headerBar = findViewById(R.id.titleBar);

        timer = new Timer();
        // Posted through handler because views must not be changed from the Timer thread. The
        // first tick runs at once, then every 1000 ms.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {

                    public void run() {
                        // refresh download progress
                        refreshDownload();
                    }
                });
            }
        }, 0, 1000);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mListView.isCancel()) {
                    mListView.setCancel(false);
                } else {
                    // No header view is added here, so unlike the download list, position maps
                    // straight to the adapter index.
                    ListenActicle news = mAdapter.getItem(position);
                    if (news != null) {
                        ListenerBrowserActivity.open(news, ListenFavorListActivity.this);
                    }
                }
            }
        });

        View indexRightBtn = findViewById(R.id.indexRightBtn);
        indexRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ListenerBrowserActivity.openLast(ListenFavorListActivity.this);
            }
        });
    }

    public void refreshDownload() {
        mAdapter.refreshProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes keep the current list; besides this, only onRefresh calls onLoad.
        if (isFirstFlag) {
            isFirstFlag = false;
            onLoad();
        }
    }

    public void loginBack(View view) {
        finish();
    }

    public void onRefresh() {
        onLoad();
    }

    private void onLoad() {
        desc.setText("正在加载...");
        List<ListenActicle> las = ListenDataMan.getListenDataMan().listFavors();
        if (las != null && las.size() > 0) {
            refreshPullData(las);
            // refreshPullData has just made this view VISIBLE for a non-empty list, so this call
            // leaves it hidden.
            listViewBtn.setVisibility(View.GONE);
        } else {
            // On an empty or null result the adapter is not changed; only desc switches to the
            // no-content text.
            desc.setText("当前列表没有内容");
        }
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshPullData(List<ListenActicle> news) {
        if (news != null) {
            if (news.size() > 0) {
                listViewBtn.setVisibility(View.VISIBLE);
            }
            mAdapter.addAll(news);
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
