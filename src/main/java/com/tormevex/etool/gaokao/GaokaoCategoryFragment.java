/*
 * Shows a category menu grouped under header rows, first from a cached preference and then from
 * the server. The first onResume, or the first visibility change after the view exists, runs
 * refreshDatas once: loadCache renders the stored JSON, then onLoad fetches the index, stores it
 * and renders it. Both paths go through refreshPullData, where fixListMenu inserts a header before
 * each run of same-category items. Swipe-to-refresh calls onLoad again.
 */
package com.tormevex.etool.gaokao;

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
import com.tormevex.etool.listen.ListenForwardHelper;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GaokaoCategoryFragment extends Fragment implements EListView.IXListViewListener, SwipeRefreshLayout.OnRefreshListener {
    private View listViewBtn;
    private View titleBar;
    private SwipeRefreshLayout mSwipeLayout;
    private GaokaoCategoryAdapter<GaokaoCategoryItem> mAdapter;
    private EListView mListView;
    private long maxNewsId = 0;
    private int fromIndex = 0;
    private int size = 10;
    private boolean pullLoadFlag = true;
    /**
     * Cleared by the first refreshDatas call, so the cache load and the first fetch happen once
     * per fragment instance.
     */
    private boolean isFirst = true;
    private View indexRightBtn;
    private boolean parentCallBack = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.gaokao_category_index, container, false);
        listViewBtn = view.findViewById(R.id.listViewBtn);

        mListView = (EListView) view.findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);

        mAdapter = new GaokaoCategoryAdapter<GaokaoCategoryItem>(getActivity(), new ArrayList<GaokaoCategoryItem>());
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);

        titleBar = view.findViewById(R.id.titleBar);

        // Overrides the earlier true, so with pull refresh also off, the swipe layout is the only
        // reload trigger set up here.
        mListView.setPullLoadEnable(false);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        indexRightBtn = view.findViewById(R.id.indexRightBtn);
        indexRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListenForwardHelper.toListenCategoryActivity(getActivity(), "高考");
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
        // mListView is set in onCreateView, so this skips calls that arrive before the view
        // exists; onResume covers those.
        if (isVisibleToUser && isFirst && mListView!=null) {
            refreshDatas();
        }
    }


    @SuppressWarnings("unchecked")
    public void loadCache() {
        try {
            GaokaoDataMan man = GaokaoDataMan.getDataMan();
            Class<GaokaoCategoryItem> c = GaokaoCategoryItem.class;
            String json = man.getPref("gaokao_index_category_menus", "[]");
            // The stored value is a bare JSON array, and wrapping it puts it under the "datas" key
            // that is read back below.
            json = "{\"datas\":" + json + "}";
            List<GaokaoCategoryItem> menus = (List<GaokaoCategoryItem>) ReflectionUtil.fillMapByReflect(c, new JSONObject(json)).get("datas");
            refreshPullData(menus);
        } catch (JSONException e) {
            Log.w("cache", e);
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    @Override
    public void onLoadMore() {
    }

    private void onLoad() {
        mSwipeLayout.setRefreshing(true);
        GaokaoDataMan.getDataMan().listCategoryIndex(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<GaokaoCategoryItem> newses = (List<GaokaoCategoryItem>) datas;
                if (newses == null || newses.size() == 0) {
                    Log.i("index", "no more content");
                }

                // Saved before refreshPullData, because fixListMenu inserts headers into this same
                // list. The cache therefore holds only server entries, since stored headers would
                // have null categories that fixListMenu's comparison cannot take.
                String json = EToolMan.getMananger().getGson().toJson(datas);
                GaokaoDataMan.getDataMan().savePref("gaokao_index_category_menus", json);

                refreshPullData(newses);
                mListView.stopRefresh();//停止刷新
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void refreshPullData(List<GaokaoCategoryItem> news) {
        // A null list leaves the current rows untouched; listViewBtn becomes visible on the first
        // non-empty list and is never hidden here.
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
     * Mutates the given list in place. The input must already be ordered by category, because only
     * a change between neighbours starts a new group.
     */
    public void fixListMenu(List<GaokaoCategoryItem> menus) {
        if (menus.size() < 1) {
            return;
        }

        // The first item's category opens the first group; the header gets only a title, so its
        // null category marks it as a header.
        String lastCategory = menus.get(0).getCategory();
        GaokaoCategoryItem ll = new GaokaoCategoryItem();
        ll.setTitle(lastCategory);
        menus.add(0, ll);

        // Index 1 holds the first item, whose category matches lastCategory, so the scan starts at
        // 2. Example: [A1, A2, B1] becomes [H(A), A1, A2, B1]. At i=3 category B differs, so a
        // header goes in at 3, giving [H(A), A1, A2, H(B), B1], and i++ steps past the shifted B1.
        for (int i = 2; i < menus.size(); i++) {
            GaokaoCategoryItem lm = menus.get(i);
            String cg = lm.getCategory();
            // Categories are dereferenced here, so every item after the first must have a non-null
            // category.
            if (cg.equalsIgnoreCase(lastCategory) == false) {
                ll = new GaokaoCategoryItem();
                ll.setTitle(cg);
                menus.add(i, ll);
                lastCategory = cg;
                i++;
            }
        }

        List<GaokaoCategoryItem> tempList = new ArrayList<GaokaoCategoryItem>();
        // Both branches append, so this copy keeps every entry in the same order before menus is
        // refilled.
        for (GaokaoCategoryItem lci : menus) {
            if (lci.getCategory() == null) {
                tempList.add(lci);
            } else {
                tempList.add(lci);
            }
        }
        menus.clear();
        menus.addAll(tempList);
    }
}
