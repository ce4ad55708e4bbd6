/*
 * Shows the message feed from a local database. Each call to loadOldData reads the next page of up
 * to LOAD_SIZE messages for channel, starting at offset from. It falls back to a network fetch
 * only when the adapter's list is still empty. Fetched messages go to the head of the list and are
 * saved under channel, and up-vote counts are pulled and merged into the adapter. onResume and
 * setUserVisibleHint start loading on first show, and again whenever the list is empty.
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
import com.tormevex.etool.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuanziMsgIndexFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {
    private boolean firstFlag = true;
    private EListView mListView;
    private QuanziMsgAdapter mAdapter;
    private View listViewBtn;
    private SwipeRefreshLayout mSwipeLayout;
    private Long menuId;
    private String menuName;
    private TextView desc;
    /**
     * The list the adapter is built on; the emptiness checks in this class read it.
     */
    private List<QuanziMsg> list = new ArrayList<QuanziMsg>();
    Handler handler = new Handler();
    /**
     * Page size for database reads: with from at 10, the next read skips 10 rows and returns at
     * most 10.
     */
    private static int LOAD_SIZE = 10;
    private String channel = "index"; //默认频道为index
    private int type = 1;
    private int index = 0;
    /**
     * Offset of the next database page. It grows with every batch, from the database or the
     * network: a first read of 10 and then 3 fetched give 13.
     */
    private int from = 0;


    public QuanziMsgIndexFragment() {

    }

    public QuanziMsgIndexFragment(String chanel, int type) {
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
        // Reads up to LOAD_SIZE stored messages for channel, skipping the first from rows.
        List<QuanziMsg> las = QuanziHSQLDataMan.getDbDataManager().listQuanziMsg(channel, from, LOAD_SIZE);
        if (las != null && las.size() > 0) {
            refreshPullData(las);
            from += las.size();
        }

        // An empty page turns off load-more, so paging stops once the stored rows run out.
        if (las.size() < 1) {
            mListView.setPullLoadEnable(false);
        }

        // Ends the load-more indicator whether or not any rows came back.
        mListView.stopLoadMore();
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

        //加载旧数据为0
        if (list == null || list.size() < 1) {
            onLoad();
        }
    }

    /**
     * Requests up-vote counts for every message in list, not only the newest batch, and merges
     * them into the adapter.
     */
    private void refreshQuanziMsgUps() {
        QuanziDataMan.getDataMan().pullQuanziMsgUps(list, new HttpModuleHandleListener() {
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

    private void onLoad() {
        // On failure, desc shows the empty-list text and the refresh indicator stops.
        QuanziDataMan.getDataMan().pullQuanziMsg(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<QuanziMsg> las = (List<QuanziMsg>) datas;
                if (las != null) {
                    // A toast reports how many messages arrived, but only when there were some.
                    if (las.size() > 0) ToastUtils.show("刷新" + las.size() + "条信息");
                    refreshPullDataAtHead(las);
                    // Fetched messages also advance from by the batch size, just as database pages
                    // do.
                    from += las.size();
                    QuanziHSQLDataMan.getDbDataManager().saveActicles(las, channel);
                }
                // After any successful callback the button is hidden, the indicator stops and
                // counts are refreshed for the whole list.
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
                refreshQuanziMsgUps();
            }
        });
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a non-empty batch at the top and shows the button; the redraw comes from the onComplete
     * of refreshQuanziMsgUps.
     */
    public void refreshPullDataAtHead(List<QuanziMsg> las) {
        if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.addAllAtHead(las);
        }
    }

    /**
     * Appends a non-empty batch and redraws at once; an empty or null batch changes nothing.
     */
    public void refreshPullData(List<QuanziMsg> las) {
        if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.addAll(las);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quanzimsg_index, container, false);
        if (getArguments() != null) {
            // Arguments from the two-argument constructor replace the default channel and type.
            channel = getArguments().getString("channel");
            type = getArguments().getInt("type");
        }
        listViewBtn = view.findViewById(R.id.noListViewBtn);
        desc = (TextView) view.findViewById(R.id.desc);
        mListView = (EListView) view.findViewById(R.id.xListView);
        mAdapter = new QuanziMsgAdapter(getActivity(), list);

        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        mListView.setPullRefreshEnable(false);
        // Load-more is on here; loadOldData turns it off once a page comes back empty.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        if (menuName != null) titleText.setText(menuName);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("indexfragment");
        // The first show always loads. Later resumes reload only while the list is empty, for
        // example after both the first database read and the network fetch returned nothing.
        if (firstFlag) {
            firstFlag = false;
            loadOldData();

        } else if (list.size() < 1) {
            loadOldData();
        }
    }

    /*
    * This is for ViewPager callback
    */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Waits until onCreateView has set mListView, then applies the same rule as onResume.
            if (this.mListView != null) {
                if (firstFlag) {
                    firstFlag = false;
                    loadOldData();
                } else if (list.size() < 1) {
                    loadOldData();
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
