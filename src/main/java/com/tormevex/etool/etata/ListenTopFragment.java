/*
 * Shows a two-part listening page: a header grid of "tops" categories above a list of "hots"
 * articles, wrapped in a swipe-to-refresh container. On the first resume it fills both from the
 * cached result, then always starts a network fetch; later fetches come only from swipe refresh.
 * Both data sets live in lists shared by reference with their adapters, so refreshPullData edits
 * the lists and then notifies. Both click handlers index those same lists, relying on that
 * sharing.
 */
package com.tormevex.etool.etata;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.ListenForwardHelper;
import com.tormevex.etool.ui.listview.EListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListenTopFragment extends Fragment implements EListView.IXListViewListener,
        SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListView;
    private ListenTopAdapter mAdapter;
    private long maxNewsId = 0;
    private int fromIndex = 0;
    private int size = 10;
    private boolean pullLoadFlag = true;
    private boolean isFirst = true;
    private boolean parentCallBack = true;
    private GridView gridView;
    private ListenCategoryAdapter topAdapter;
    /**
     * Same list object as the list adapter's items; the row click handler reads it directly.
     */
    List<TataActicle> acticles = new ArrayList<TataActicle>();
    /**
     * Backs the header grid's adapter and is indexed directly by the grid click handler.
     */
    private ArrayList<TataActicle> items = new ArrayList<TataActicle>();
    private View indexRightBtn;
    private View listViewBtn;
    private View titleBar;
    /**
     * Assigns gridView and topAdapter, so it must run before onCreateView attaches the grid click
     * listener. The parent is passed only for layout parameters; the header is not attached to it.
     */
    private View getHeaderView(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View headerView = layoutInflater.inflate(R.layout.listen_top_head, parent, false);

        gridView = (GridView) headerView.findViewById(R.id.topicList);
        topAdapter = new ListenCategoryAdapter(getActivity(), items);
        gridView.setAdapter(topAdapter);
        setOverScrollMode();
        return headerView;
    }

    /**
     * Annotation allows the overscroll call on projects whose minimum platform level predates that
     * API.
     */
    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.listen_top, container, false);

        listViewBtn = view.findViewById(R.id.listViewBtn);
        
        mListView = (ListView) view.findViewById(R.id.xListView);
        mAdapter = new ListenTopAdapter(getActivity(), acticles);

        View headerView = getHeaderView(mListView);
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);
        // Pauses image loading while the list scrolls and while it flings, to keep scrolling
        // smooth.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        titleBar = view.findViewById(R.id.titleBar);
        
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
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position 0 is the header view
                if (position > 0) {
                    // Subtracting one maps a list position back to an index in acticles, because
                    // the header takes position 0.
                    TataActicle news = acticles.get(position - 1);
                    if (news != null) {
                        ForwardHelper.openDetail(String.valueOf(news.getId()), news.getType());
                    }
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Grid positions map straight onto items, the list the grid adapter was built
                // from.
                TataActicle news = items.get(position);
                if (news != null) {
                	ListenForwardHelper.toListenCategoryActivity(getActivity(),news.getType());
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls on every resume, but refreshDatas acts only the first time.
        refreshDatas();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void refreshDatas() {
    	// The flag means cache loading and the automatic fetch happen once per fragment instance;
    	// later data comes from swipe refresh.
    	if(isFirst){
    		isFirst = false;
    		// The cached result is expected to be a map with "tops" and "hots" lists; cached data
    		// is shown only if at least one list exists.
    		Map<String, Object> result = TataDataMan.getDataMan().loadListenTopCache();
    		List<TataActicle> tops = (List<TataActicle>)result.get("tops");
    		List<TataActicle> hots = (List<TataActicle>)result.get("hots");
    		if(tops != null || hots != null){
    			refreshPullData(tops,hots);
    		}
    		// Fetches fresh data even when the cache was used, so cached rows are soon replaced.
    		onLoad();
    	}
    }

    public void refreshPullData(List<TataActicle> tops,List<TataActicle> hots) {
        listViewBtn.setVisibility(View.VISIBLE);
        // The grid is cleared even when tops is null, so a null tops empties the header grid; a
        // null hots instead leaves the current list rows in place.
        items.clear();
        if (tops != null) {
            items.addAll(tops);
        }
        topAdapter.notifyDataSetChanged();
        
        if (hots != null) {
            mAdapter.addAll(hots);
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    private void onLoad() {
        // Spinner is shown for manual and automatic loads alike; both callbacks switch it off.
        mSwipeLayout.setRefreshing(true);
        TataDataMan.getDataMan().listTopListen(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                mSwipeLayout.setRefreshing(false);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(Object input, Object datas) {
            	Map<String, Object> result = (Map<String, Object>)datas;
        		List<TataActicle> tops = (List<TataActicle>)result.get("tops");
        		List<TataActicle> hots = (List<TataActicle>)result.get("hots");
                // A partial result is only logged: the non-null part is still applied by
                // refreshPullData.
                if (tops == null || hots == null) {
                    Log.i("index", "no more content");
                }
                refreshPullData(tops,hots);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoadMore() {
    }
}
