/*
 * Shows the listening categories as category headers, each followed by its items two to a row,
 * filling the list first from a cached JSON copy and then from the network. The first resume or
 * first visible call runs refreshDatas, which calls loadCache and then onLoad once. onLoad saves
 * the raw server list under the preference key that loadCache reads, so the next start can show
 * the last fetched menu before the network answers. Both paths pass through refreshPullData, which
 * reshapes the list with fixListMenu before the adapter gets it. Swiping down runs onLoad again.
 */
package com.tormevex.etool.listen;

import android.annotation.SuppressLint;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.view.BaseVisualizerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenCategoryFragment extends Fragment implements EListView.IXListViewListener,
        SwipeRefreshLayout.OnRefreshListener {
    private EListView mListView;
    private View listViewBtn;
    BaseVisualizerView mBaseVisualizerView;
    private ListenCategoryAdapter<ListenCategoryItem> mAdapter;
    private long maxNewsId = 0;
    private int fromIndex = 0;
    private int size = 10;
    private boolean pullLoadFlag = true;
    /**
     * Cleared on the first refreshDatas call, so the cache-plus-network load runs once per
     * fragment instance; later loads come only from the swipe gesture.
     */
    private boolean isFirst = true;
    private boolean parentCallBack = true;
    private View indexRightBtn;
    private View titleBar;
    private SwipeRefreshLayout mSwipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.listen, container, false);
        listViewBtn = view.findViewById(R.id.listViewBtn);

        mListView = (EListView) view.findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);

        mAdapter = new ListenCategoryAdapter<>(getActivity(), new ArrayList<>());
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);

        titleBar = view.findViewById(R.id.titleBar);

        // This later call leaves pull-to-load disabled, overriding the two earlier true settings;
        // with pull refresh also off, mSwipeLayout drives all loading and onLoadMore does nothing.
        mListView.setPullLoadEnable(false);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        indexRightBtn = view.findViewById(R.id.indexRightBtn);
        indexRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ListenForwardHelper.toListenQuery(getActivity());

            }
        });
        mBaseVisualizerView = (BaseVisualizerView) view.findViewById(R.id.visualizerView);
        mBaseVisualizerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ListenerBrowserActivity.openLast(getActivity());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDatas();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Both onResume and setUserVisibleHint call this, and the isFirst check keeps a fragment that
     * is resumed and then made visible from loading twice.
     */
    public void refreshDatas() {
        if (isFirst) {
            isFirst = false;
            loadCache();
            onLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // mListView is null until onCreateView has run, so a visibility change before the view
            // exists is skipped and the load waits for onResume.
            if (isFirst && mListView != null) {
                refreshDatas();
            }
        }
    }

    public void loadCache() {
        try {
            List<ListenCategoryItem> menus = null;
            Class<ListenCategoryItem> c = ListenCategoryItem.class;
            ListenDataMan.getListenDataMan();
            // The stored value is a JSON array, and an empty array when nothing was cached.
            // Wrapping it as the datas field gives ReflectionUtil an object to fill, and the list
            // is read back from the returned map under the same key.
            String json = ListenDataMan.getPref("listen_index_category_menus", "[]");
            json = "{\"datas\":" + json + "}";
            menus = (List<ListenCategoryItem>) ReflectionUtil.fillMapByReflect(c, new JSONObject(json))
                    .get("datas");
            refreshPullData(menus);
        } catch (JSONException e) {
            Log.w("cache", e);
        }
    }

    public void onRefresh() {
        onLoad();
    }

    private void onLoad() {
        mSwipeLayout.setRefreshing(true);
        ListenDataMan.getListenDataMan().listCategoryIndex(new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                // An empty or null result is only logged. refreshPullData skips a null list, while
                // an empty one is still saved as the cache.
                List<ListenCategoryItem> newses = (List) datas;
                if (newses == null || newses.size() == 0) {
                    Log.i("index", "no more content");
                }
                // The cache is written before refreshPullData because fixListMenu rewrites this
                // same list in place. Saving first keeps the raw items in the cache, and loadCache
                // runs them through fixListMenu again.
                String json = EToolMan.getMananger().getGson().toJson(datas);
                ListenDataMan.getListenDataMan();
                ListenDataMan.savePref("listen_index_category_menus", json);
                refreshPullData(newses);
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void refreshPullData(List<ListenCategoryItem> news) {
        if (news != null) {
            if (news.size() > 0) {
                listViewBtn.setVisibility(View.VISIBLE);
            }
            fixListMenu(news);
            mAdapter.addAll(news);
            mListView.stopRefresh();
        }
    }

    /**
     * Rewrites menus in place in two passes. First it inserts a title-only header before each run
     * of items sharing a category, compared ignoring case. Then it joins consecutive items under a
     * header into rows of two, hanging the second item on the first item's right field. Items of
     * one category must be contiguous, or a returning category gets a second header. Example: A1,
     * A2, A3, B1 becomes hA, A1 (right A2), A3, hB, B1.
     */
    public void fixListMenu(List<ListenCategoryItem> menus) {
        if (menus.size() < 1)
            return;
        String lastCategory = menus.get(0).getCategory();
        ListenCategoryItem ll = new ListenCategoryItem();
        ll.setTitle(lastCategory);
        menus.add(0, ll);
        // Starts at 2 because index 0 is the new header and index 1 is the first item, whose
        // category is already lastCategory. Every loaded item needs a non-null category here.
        for (int i = 2; i < menus.size(); i++) {
            ListenCategoryItem lm = menus.get(i);
            String cg = lm.getCategory();
            if (!cg.equalsIgnoreCase(lastCategory)) {
                ListenCategoryItem ll1 = new ListenCategoryItem();
                ll1.setTitle(cg);
                menus.add(i, ll1);
                lastCategory = cg;
                // The insert moved the current item to i + 1, and this increment plus the loop's
                // own skips past it. For hA, A1, A2, B1, hB goes in at 3 and i moves on to 5.
                i++;
            }
        }
        // Pair up the items of each category into rows of two
        List<ListenCategoryItem> tempList = new ArrayList<>();
        ListenCategoryItem point = null;
        boolean isChange = true;
        for (ListenCategoryItem lci : menus) {
            // Relies on the inserted headers reporting a null category. A header is copied through
            // and resets isChange, so the next item starts a new row.
            if (lci.getCategory() == null) {
                tempList.add(lci);
                isChange = true;
                continue;
            } else if (isChange) {
                tempList.add(lci);
                isChange = false;
                point = lci;
            } else {
                isChange = true;
                // The partner is kept only as point.right and is not added to tempList, so each
                // two-item row takes one adapter position.
                point.right = lci;
            }
        }

        // Refilling the caller's list instead of returning a new one is what lets refreshPullData
        // pass the reshaped result to the adapter.
        menus.clear();
        menus.addAll(tempList);
    }

    @Override
    public void onLoadMore() {
    }


    private Visualizer mVisualizer;

    /**
     * Sets up the Visualizer.
     */
    @SuppressLint("NewApi")
    private void setupVisualizerFxAndUi() {

        // We need to link the visualizer view to the media player so that
        // it displays something
        int id = ListenMgr.mp.getAudioSessionId();
        mVisualizer = new Visualizer(id);

        // getCaptureSizeRange returns the minimum and maximum capture sizes, and index 1 picks the
        // largest. The view receives the visualizer before capture is enabled.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mBaseVisualizerView.setVisualizer(mVisualizer);
        mVisualizer.setEnabled(true);
    }
}
