/*
 * Shows the hot-message feed as a list. On first show it fills the list from messages
 * QuanziDataMan already holds, then fetches fresh ones from the network, and for each batch it
 * requests up-vote counts that the adapter merges in. onResume and setUserVisibleHint can each
 * start that first load, and firstFlag lets only the first of them run it. Swipe-to-refresh runs
 * the network fetch again, and onLoadMore reads the held messages again. The callbacks use the
 * views set up in onCreateView, so no load may start before that method has run.
 */
package com.tormevex.etool.quanzi;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.ui.listview.EListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuanziMsgHotestIndexFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {
    /**
     * The list handed to the adapter in onCreateView; it is cleared before each batch is added.
     */
    private List<QuanziMsg> items;
    /**
     * True until the first load starts; both onResume and setUserVisibleHint check it and clear
     * it, so the initial load runs once for each instance.
     */
    private boolean firstFlag = true;
    private EListView mListView;
    private QuanziMsgAdapter mAdapter;
    private View listViewBtn;
    private SwipeRefreshLayout mSwipeLayout;
    private Long menuId;
    private String menuName;
    private TextView desc;

    Handler handler = new Handler();
    private static int LOAD_SIZE = 20;
    /**
     * Channel under which fetched messages are saved to the local database; onCreateView replaces
     * it when arguments were set.
     */
    private String channel = "index-hot"; //默认频道为index-hot
    private int type = 1;
    private int index = 0;
    /**
     * Running count of messages added: each batch adds its size, so 20 held messages and then 5
     * fetched give 25.
     */
    private int from = 0;


    /**
     * The tab pager builds this fragment with this constructor, so no arguments are set and
     * channel stays "index-hot" with type 1.
     */
    public QuanziMsgHotestIndexFragment() {

    }

    /**
     * onCreateView reads the values back from the arguments, so the arguments decide the final
     * channel and type.
     */
    public QuanziMsgHotestIndexFragment(String chanel, int type) {
        this.channel = chanel;
        this.type = type;
        // Kept in the arguments too, as the system rebuilds the fragment through the no-arg constructor
        Bundle args = new Bundle();
        args.putString("channel", chanel);
        args.putInt("type", type);
        setArguments(args);
    }

    // 加载旧数据
    private void loadOldData() {
        // Reads messages already held in memory by QuanziDataMan, not the database; a non-empty
        // result is shown and counted in from.
        List<QuanziMsg> las = QuanziDataMan.getDataMan().getHotestQuanziMsg();
        if (las != null && las.size() > 0) {
            refreshPullData(las);
            from += las.size();
        }
        // Up-vote counts are requested for this same batch whether or not it had entries.
        QuanziDataMan.getDataMan().pullQuanziMsgUps(las, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {

            }

            @Override
            public void onComplete(Object input, Object datas) {
                // The result is used as a map from string keys to integer counts; the adapter
                // merges it and the list redraws.
                Map<String, Integer> upsMap = (Map<String, Integer>) datas;
                mAdapter.addCommentUps(upsMap);
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    private void onLoad() {
        // On success, new messages go to the top, are saved under channel, and their up-vote
        // counts are then requested.
        QuanziDataMan.getDataMan().pullHotestQuanziMsg(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // Any exception from stopping the refresh indicator is swallowed, so a failed
                // fetch never throws out of this callback.
                try {
                    mSwipeLayout.setRefreshing(false);
                } catch(Exception ex) {
                }

            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<QuanziMsg> las = (List<QuanziMsg>) datas;
                if (las != null) {
                    refreshPullDataAtHead(las);
                    from += las.size();

                    QuanziHSQLDataMan.getDbDataManager().saveActicles(las, channel);
                    QuanziDataMan.getDataMan().pullQuanziMsgUps(las, new HttpModuleHandleListener() {
                        @Override
                        public void onFail(Object input, String msg) {

                        }

                        @Override
                        public void onComplete(Object input, Object datas) {
                            Map<String, Integer> upsMap = (Map<String, Integer>) datas;
                            mAdapter.addCommentUps(upsMap);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // This runs after refreshPullDataAtHead may have made the button visible, so the
                // button always ends hidden after a successful callback, even when no list came
                // back.
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);

            }
        });
    }

    /**
     * Empties the adapter and redraws; from is left as it was.
     */
    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a non-empty batch in front of the adapter's contents; an empty or null batch changes
     * nothing. Unlike refreshPullData, it makes no notifyDataSetChanged call.
     */
    public void refreshPullDataAtHead(List<QuanziMsg> las) {
        if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            items.clear();
            mAdapter.addAllAtHead(las);
        }
    }

    /**
     * Clears items, appends a non-empty batch and redraws at once; an empty or null input leaves
     * the list untouched.
     */
    public void refreshPullData(List<QuanziMsg> las) {
        if (las != null && las.size() >= 1) {
            items.clear();
            listViewBtn.setVisibility(View.VISIBLE);

            mAdapter.addAll(las);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quanzimsg_index, container, false);
        // Arguments from the two-argument constructor replace the default channel and type.
        if (getArguments() != null) {
            channel = getArguments().getString("channel");
            type = getArguments().getInt("type");
        }
        listViewBtn = view.findViewById(R.id.noListViewBtn);
        desc = (TextView) view.findViewById(R.id.desc);
        mListView = (EListView) view.findViewById(R.id.xListView);
        // A fresh list is created for each new view and given to the adapter.
        items = new ArrayList<QuanziMsg>();

        mAdapter = new QuanziMsgAdapter(getActivity(), items);

        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // Both of EListView's pull gestures are off; refreshing goes through the
        // SwipeRefreshLayout instead.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);

        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        // The title is set only when menuName is non-null.
        if (menuName != null) titleText.setText(menuName);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        // The refresh indicator cycles through these four colors.
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause under the same name.
        MobclickAgent.onPageStart("indexfragment");
        if (firstFlag) {
            firstFlag = false;
            loadOldData();
            onLoad();
        }
    }

    /*
    * This is for ViewPager callback
    */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstFlag) {
                // mListView is still null before onCreateView has run; in that case the first load
                // is left to onResume, which checks firstFlag as well.
                if (this.mListView != null) {
                    {
                        firstFlag = false;
                        loadOldData();
                        onLoad();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }


    @Override
    public void onRefresh() {
        onLoad();
    }

    @Override
    public void onLoadMore() {
        loadOldData();
    }

}
