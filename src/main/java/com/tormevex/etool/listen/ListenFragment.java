/*
 * Shows the listening menus as a list split into category sections. The first time the fragment
 * becomes visible, it fills the list from a saved JSON copy, then fetches the menus over the
 * network, saves that result under the same preference key and adds it to the list. Before rows
 * reach the adapter, fixListMenu puts a header row, which has only a name and no category, in
 * front of each run of items that share a category. Tapping a header opens the category screen,
 * and tapping an item opens its file list.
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
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.cet.ListenAdapter;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.view.BaseVisualizerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenFragment extends Fragment implements EListView.IXListViewListener, SwipeRefreshLayout.OnRefreshListener {

    private long maxNewsId = 0;
    private int fromIndex = 0, size = 10;
    private boolean pullLoadFlag = true;
    private EListView mListView;
    private ListenAdapter<ListenMenu> mAdapter;
    /**
     * Guards refreshDatas so that the cache load and the network fetch run only once for each
     * fragment instance.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.listen, container, false);
        listViewBtn = view.findViewById(R.id.listViewBtn);
        mListView = (EListView) view.findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);
        mAdapter = new ListenAdapter<ListenMenu>(getActivity(), new ArrayList<ListenMenu>());
        mListView.setAdapter(mAdapter);
        // The two true flags make Universal Image Loader pause loading while the list scrolls and
        // while it flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mListView.setPullLoadEnable(true);
        // Pull-to-refresh on the list itself is off; refreshing comes from the enclosing
        // SwipeRefreshLayout, which calls onRefresh.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        titleBar = view.findViewById(R.id.titleBar);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter index is one less than the clicked list position. Header rows made
                // by fixListMenu have a null category, so they open the category screen by name;
                // real items open their file list.
                ListenMenu lm = mAdapter.getItem(position - 1);
                if (lm != null) {
                    if (lm.getCategory() == null) {
                        ListenForwardHelper.toListenCategoryActivity(getActivity(), lm.getMenuName());
                    } else {
                        ListenForwardHelper.toListenListFileActivity(getActivity(), lm.getId(), lm.getMenuName(), lm);
                    }
                }
            }
        });
        // This call comes after the two earlier enables, so the list ends up with load-more
        // disabled.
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
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loading is tied to the page becoming visible, and refreshDatas lets only the first such
        // call load anything.
        if (isVisibleToUser) {
            refreshDatas();
        }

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
            String json = ListenDataMan.getPref("listen_index_menus", "[]");
            // The saved value is a bare JSON array, the Gson output stored by onLoad. It is
            // wrapped as {"datas": [...]} so fillMapByReflect can map it. The default "[]" covers
            // the case where nothing has been saved yet.
            json = "{\"datas\":" + json + "}";
            JSONObject jo = new JSONObject(json);
            Map<String, Object> map = ReflectionUtil.fillMapByReflect(c, jo);
            List<ListenMenu> menus = (List<ListenMenu>) map.get("datas");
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
        // The spinner stays on until onFail or onComplete clears it.
        mSwipeLayout.setRefreshing(true);
        ListenDataMan.getListenDataMan().listIndex(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<ListenMenu> newses = (List<ListenMenu>) datas;
                // An empty or missing result is only logged; it is still saved and passed on.
                if (newses == null || newses.size() == 0) {
                    Log.i("index", "no more content");
                }
                // The list is serialized and saved before refreshPullData because fixListMenu
                // inserts header rows into this same list. Saving first keeps the headers out of
                // the cache, so loadCache never gets headers that fixListMenu would add a second
                // time.
                String json = EToolMan.getMananger().getGson().toJson(datas);
                ListenDataMan.getListenDataMan().savePref("listen_index_menus", json);
                refreshPullData(newses);
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void refreshPullData(List<ListenMenu> news) {
        if (news != null) {
            if (news.size() > 0) {
                // The button is shown for a non-empty list, and nothing here hides it again.
                listViewBtn.setVisibility(View.VISIBLE);
            }
            fixListMenu(news);
            // addAll adds to whatever the adapter already holds; nothing here clears it first.
            mAdapter.addAll(news);
            mListView.stopRefresh();
        }
    }

    /**
     * Changes the given list in place. A header named after the first item's category goes at
     * index 0, and the scan starts at 2 because index 1 now holds that first item. Whenever an
     * item's category differs, ignoring case, from the last one seen, a header is inserted at the
     * item's index. Then i is bumped so that the loop's own increment lands on the next item.
     * Example: categories [A, A, B] become [header A, A, A, header B, B].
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

    /**
     * Attaches a Visualizer to the audio session of the shared ListenMgr player. It uses the
     * largest capture size the device reports, which is element 1 of the range, and hands the
     * Visualizer to the track view before enabling capture.
     */
    @SuppressLint("NewApi")
    private void setupVisualizerFxAndUi() {

        // Create the Visualizer object and attach it to our media player.
        int id = ListenMgr.mp.getAudioSessionId();
        mVisualizer = new Visualizer(id);
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mBaseVisualizerView.setVisualizer(mVisualizer);
        mVisualizer.setEnabled(true);
    }

}
