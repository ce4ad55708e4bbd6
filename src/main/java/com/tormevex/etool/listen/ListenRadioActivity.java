/*
 * Activity version of the listening menu list, showing the radio menus. On its first resume it
 * shows the menus saved under "listenradio_index_menus", then fetches them again with
 * listRadioMenuIndex, saves the raw result and adds it to the list. fixListMenu inserts a category
 * header row before each run of items that share a category. Header rows have no category, so
 * tapping one opens the category screen, while tapping an item opens its file list. A swipe-down
 * refresh repeats the network fetch.
 */
package com.tormevex.etool.listen;

import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.R;
import com.tormevex.etool.cet.ListenAdapter;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.view.BaseVisualizerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenRadioActivity extends EToolActivity implements EListView.IXListViewListener, SwipeRefreshLayout.OnRefreshListener {

    private long maxNewsId = 0;
    private int fromIndex = 0, size = 10;
    private boolean pullLoadFlag = true;
    private EListView mListView;
    private ListenAdapter<ListenMenu> mAdapter;
    /**
     * Makes refreshDatas load only on the first onResume of this activity instance.
     */
    private boolean isFirst = true;
    private boolean parentCallBack = true;
    private View listViewBtn;
    private View titleBar;
    private SwipeRefreshLayout mSwipeLayout;
    private View indexRightBtn;

    BaseVisualizerView mBaseVisualizerView; //音轨view
    private Visualizer mVisualizer;//音轨播放

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listenradio);
        listViewBtn = findViewById(R.id.listViewBtn);
        mListView = (EListView) findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);
        mAdapter = new ListenAdapter<ListenMenu>(ListenRadioActivity.this, new ArrayList<ListenMenu>());
        mListView.setAdapter(mAdapter);
        // The two true flags make Universal Image Loader pause loading during both scrolling and
        // flinging.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mListView.setPullLoadEnable(true);
        // Pull-to-refresh on the list is off; the SwipeRefreshLayout drives refreshes through
        // onRefresh instead.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        titleBar = findViewById(R.id.titleBar);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter index is one less than the clicked position. A null category marks a
                // header row added by fixListMenu.
                ListenMenu lm = mAdapter.getItem(position - 1);
                if (lm != null) {
                    if (lm.getCategory() == null) {
                        ListenForwardHelper.toListenCategoryActivity(ListenRadioActivity.this, lm.getMenuName());
                    } else {
                        ListenForwardHelper.toListenListFileActivity(ListenRadioActivity.this, lm.getId(), lm.getMenuName(), lm);
                    }
                }
            }
        });
        // Coming after the earlier enables, this leaves load-more disabled.
        mListView.setPullLoadEnable(false);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);

        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume calls refreshDatas, but the isFirst flag limits loading to the first one.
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

    public void loadCache() {
        try {
            ListenDataMan lm = ListenDataMan.getListenDataMan();
            Class c = ListenMenu.class;
            String json = ListenDataMan.getPref("listenradio_index_menus", "[]");
            // The cache holds a bare JSON array, so it is wrapped under "datas" for
            // fillMapByReflect. "[]" stands in when nothing has been saved yet.
            json = "{\"datas\":" + json + "}";
            JSONObject jo = new JSONObject(json);
            Map<String, Object> map = ReflectionUtil.fillMapByReflect(c, jo);
            List<ListenMenu> menus = (List<ListenMenu>) map.get("datas");
            refreshPullData(menus);
        } catch (JSONException e) {
            // A bad cache is only logged; onLoad still runs afterwards.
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
        ListenDataMan.getListenDataMan().listRadioMenuIndex(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<ListenMenu> newses = (List<ListenMenu>) datas;
                // An empty result is only logged; it is still saved and shown.
                if (newses == null || newses.size() == 0) {
                    Log.i("index", "no more content");
                }
                // Saved before refreshPullData, because fixListMenu then inserts headers into this
                // same list. This keeps headers out of the cache so loadCache never brings back
                // headers that fixListMenu would add again.
                String json = EToolMan.getMananger().getGson().toJson(datas);
                ListenDataMan.getListenDataMan().savePref("listenradio_index_menus", json);
                refreshPullData(newses);
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void refreshPullData(List<ListenMenu> news) {
        if (news != null) {
            if (news.size() > 0) {
                // Shown for any non-empty list and not hidden anywhere here.
                listViewBtn.setVisibility(View.VISIBLE);
            }
            fixListMenu(news);
            // Adds to the rows already present; nothing here clears the adapter first.
            mAdapter.addAll(news);
            mListView.stopRefresh();
        }
    }

    /**
     * Changes the list in place. A header for the first item's category goes at 0, and the scan
     * starts at 2, just past that first item. Each case-insensitive category change gets a header
     * at its index, and i skips past the shifted item. Example: [A, B, B] becomes [header A, A,
     * header B, B, B].
     */
    public void fixListMenu(List<ListenMenu> menus) {
        if (menus.size() < 1) {
        } else {
            String lastCategory = menus.get(0).getCategory();
            ListenMenu ll = new ListenMenu();
            ll.setMenuName(lastCategory);
            menus.add(0, ll);
            for (int i = 2; i < menus.size(); i++) {
                ListenMenu lm = menus.get(i);
                String cg = lm.getCategory();
                if (!cg.equalsIgnoreCase(lastCategory)) {
                    lastCategory = cg;
                    ll = new ListenMenu();
                    ll.setMenuName(lastCategory);
                    menus.add(i, ll);
                    i = i + 1;
                }
            }
        }
    }


}
