/*
 * Shows a swipe-refreshable list of daily reading articles in a fragment and opens a tapped
 * article in ReadBrowserActivity. Each load first shows any cached articles, then asks ReadDataMan
 * for a fresh list and replaces the rows when it arrives; a failure shows a no-content message.
 * onResume and setUserVisibleHint share firstFlag, so a new view loads once, and pulling down
 * reloads at any time.
 */
package com.tormevex.etool.read;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class ReadIndexListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private TextView desc;
    private ReadIndexListAdapter mAdapter;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeLayout;

    private Long menuId;
    private String menuName;
    private boolean firstFlag = true;
    View setHeadBtn;
    Timer timer;

    Handler handler = new Handler();

    /**
     * Cached rows appear at once, and the network reply replaces them later. Both callbacks stop
     * the swipe spinner.
     */
    private void onLoad() {
        List<ReadActicle> las = ReadDataMan.getReadDataMan().loadDuoKanDailyCache();
        if (las != null && las.size() > 0) {
            refreshPullData(las);
        }

        ReadDataMan.getReadDataMan().listDuoKanReadArticle(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // Any cached rows already shown stay on screen beside this message.
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                // A null or empty reply leaves the current rows in place, because refreshPullData
                // ignores it.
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

    public void refreshPullData(List<ReadActicle> las) {
        // Null and empty lists are ignored, so a blank reply never wipes rows already shown.
        if (las != null && las.size() >= 1) {
            mAdapter.addAll(las);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.read_list_index, container, false);
        desc = (TextView) view.findViewById(R.id.desc);

        mListView = (ListView) view.findViewById(R.id.xListView);
        // The adapter works on this list directly, so it starts with zero rows.
        mAdapter = new ReadIndexListAdapter(getActivity(), new ArrayList<ReadActicle>());
        mListView.setAdapter(mAdapter);
        // A new view starts empty, so it loads again.
        firstFlag = true;

        // Pauses image loading while the list scrolls and while it flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        if (menuName != null) {
            titleText.setText(menuName);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItem returns null for positions outside the adapter's rows, hence the check.
                ReadActicle news = mAdapter.getItem(position);
                if (news != null) {
                    ReadBrowserActivity.open(news,getActivity());
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Pull-to-refresh calls onRefresh, which runs a full onLoad again.
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        return view;
    }


    /**
     * onResume and setUserVisibleHint share firstFlag. Whichever runs first does the load of each
     * new view, and the other skips it.
     */
    public void onResume() {
        super.onResume();
        // Page timing for analytics starts here and ends in onPause.
        MobclickAgent.onPageStart("indexfragment");
        if (firstFlag) {
            firstFlag = false;
            onLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Load once the first time the page becomes visible after its view exists
        if (isVisibleToUser && firstFlag && mListView != null) {
            // A hint that arrives before onCreateView finds mListView null and leaves firstFlag
            // true, so onResume does the load instead.
            firstFlag = false;
            onLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onRefresh() {
        // Runs the cache-then-network sequence, as the first load does.
        onLoad();
    }

}
