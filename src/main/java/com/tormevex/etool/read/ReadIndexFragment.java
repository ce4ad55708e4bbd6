/*
 * Hosts the daily article list inside a pull-to-refresh layout. Each load first fills the adapter
 * from ReadDataMan's cached daily list, then asks for a fresh list and swaps it in when it
 * arrives. The refresh spinner stops on both success and failure. firstFlag limits the automatic
 * load to once per created view, run by whichever of onResume or setUserVisibleHint comes first,
 * and pulling down loads again. Tapping a row opens its article, and the right title button calls
 * ReadBrowserActivity.openLast.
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

public class ReadIndexFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListView;

    private ReadIndexAdapter mAdapter;

    private TextView desc;
    private Long menuId;
    private String menuName;
    private boolean firstFlag = true;
    View setHeadBtn;
    private View indexRightBtn;


    Timer timer;


    Handler handler = new Handler();

    private View getHeaderView(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View headerView = layoutInflater.inflate(R.layout.read_index_head, parent, false);

        return headerView;
    }

    private void onLoad() {

        // The cache puts rows on screen right away; the request that follows may replace them.
        List<ReadActicle> las = ReadDataMan.getReadDataMan().loadDailyCache();
        if (las != null && las.size() > 0) {
            refreshPullData(las);
        }

        ReadDataMan.getReadDataMan().listDailyActicle(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // Writes the empty message even when cached rows are already shown. Stopping the
                // spinner here and in onComplete ends every pull.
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
     * Null or empty input leaves the rows as they are: 5 cached rows and an empty reply keep the 5
     * rows. Otherwise the adapter's addAll replaces them all.
     */
    public void refreshPullData(List<ReadActicle> las) {
        if (las != null && las.size() >= 1) {
            mAdapter.addAll(las);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.read_index, container, false);

        desc = (TextView) view.findViewById(R.id.desc);
        mListView = (ListView) view.findViewById(R.id.xListView);

        mAdapter = new ReadIndexAdapter(getActivity(), new ArrayList<ReadActicle>());
        mListView.setAdapter(mAdapter);
        // A new view starts empty, so it loads again.
        firstFlag = true;
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        if (menuName != null) {
            titleText.setText(menuName);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ReadActicle news = mAdapter.getItem(position);
                if (news != null) {
                    ReadBrowserActivity.open(news, getActivity());
                }

            }
        });


        indexRightBtn = view.findViewById(R.id.indexRightBtn);
        indexRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 打开最后学习的位置
                ReadBrowserActivity.openLast(getActivity());

            }
        });

        View titleBar = view.findViewById(R.id.titleBar);
        // The title bar is hidden unless ReadConfig.isIndexHeadExist is set.
        if (!ReadConfig.isIndexHeadExist) {
            titleBar.setVisibility(View.GONE);
        }

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        // Colors the spinner cycles through while refreshing.
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);


        return view;
    }

    public void onResume() {
        super.onResume();

        // Paired with onPageEnd in onPause, so the analytics library times this page under the
        // name indexfragment.
        MobclickAgent.onPageStart("indexfragment");

        // onResume and setUserVisibleHint share firstFlag, so whichever runs first does the one
        // load of each new view.
        if (firstFlag) {
            firstFlag = false;
            onLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // indexRightBtn is set in onCreateView, so a non-null value means desc and
            // mSwipeLayout, which onLoad uses, already exist. A hint that arrives before the view
            // leaves firstFlag set for onResume.
            if (firstFlag && indexRightBtn != null) {
                firstFlag = false;
                onLoad();
            }
        }
    }

    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onRefresh() {
        // A pull runs the full load, cache first and then the network.
        onLoad();

    }
}
