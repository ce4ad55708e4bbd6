/*
 * Shows a channel's article list, first from the local database and then from the network.
 * loadOldData pages cached rows in steps of LOAD_SIZE from the offset from and appends them. When
 * the cache runs dry it calls onLoad, which fetches new articles for type and channel, puts them
 * at the head, advances from and saves them to the database. Swipe refresh triggers onLoad and the
 * list's load-more triggers loadOldData. The first cached page loads once, on whichever of
 * onResume or a visible hint comes first.
 */
package com.tormevex.etool.baike;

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
import com.tormevex.etool.video.VideoAdRenderer;
import com.tormevex.etool.video.ViewBinder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BaikeIndexFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener{
	private BaikeIndexAdapter mAdapter;
	private EListView mListView;
	private SwipeRefreshLayout mSwipeLayout;
	private boolean firstFlag = true;
	private View listViewBtn;
	private static int LOAD_SIZE = 20;
	private Long menuId; private String menuName; private TextView desc;

	public BaikeIndexFragment() {
		
	}

	/**
	 * The channel picks both the cached rows and the remote feed, and type goes to the remote
	 * pull; the no-arg constructor keeps the defaults "index" and 1.
	 */
	public BaikeIndexFragment(String chanel, int type) {
		this.channel = chanel;
		this.type = type;
	}
	
	/**
	 * Example: with from at 0 and 20 cached rows, the page is appended and from becomes 20; a next
	 * page of 5 makes it 25; an empty page turns load-more off and falls through to a network
	 * pull. A null result skips the disable step but still pulls. stopLoadMore runs on every path,
	 * so the footer is never left spinning.
	 */
	private void loadOldData() {
		List<BaikeActicle> las = BaikeHSQLDataMan.getDbDataManager().listActicle(channel, from, LOAD_SIZE);
		if(las != null && las.size() > 0) {
			refreshPullData(las);
			from += las.size();
		}
		
		if (las != null && las.size() < 1) {
			mListView.setPullLoadEnable(false);
		}
		
		if(las == null || las.size() < 1) {
			onLoad();
		}
		mListView.stopLoadMore();
	}

	Handler handler = new Handler();
	private String channel = "index";
	private int type = 1;

	private int index = 0;
	private int from = 0;
	private void onLoad() {
		BaikeDataMan.getBaikeDataMan().pullData(type, channel, new HttpModuleHandleListener() {
			@Override
			public void onFail(Object input, String msg) {
				desc.setText("当前列表没有内容");
				mSwipeLayout.setRefreshing(false);
			}
			
			@Override
			public void onComplete(Object input, Object datas) {
				List<BaikeActicle> las = (List<BaikeActicle>)datas;
				if(las != null) {
					refreshPullDataAtHead(las);
					from += las.size();
					BaikeHSQLDataMan.getDbDataManager().saveActicles(las, channel);
				}
				
				listViewBtn.setVisibility(View.GONE);
				mSwipeLayout.setRefreshing(false);
			}
		});
	}
	
	 public void clearData(){
		 mAdapter.clear();
		 mAdapter.notifyDataSetChanged();
	 }

	/**
	 * Null or empty input returns early, so the button only shows when rows are added; new rows go
	 * before the existing ones, unlike refreshPullData, which appends.
	 */
	public void refreshPullDataAtHead(List<BaikeActicle> las){
		if(las == null || las.size() < 1)
			return;
		listViewBtn.setVisibility(View.VISIBLE);
		 mAdapter.addAllAtHead(las);
	}
	
	public void refreshPullData(List<BaikeActicle> las){
		if(las == null || las.size() < 1)
			return;
		listViewBtn.setVisibility(View.VISIBLE);
		 mAdapter.addAll(las);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.baike_index, container, false);

		listViewBtn = view.findViewById(R.id.noListViewBtn);
		desc = (TextView)view.findViewById(R.id.desc);
		
		mListView = (EListView) view.findViewById(R.id.xListView);
		mAdapter = new BaikeIndexAdapter(getActivity(), new ArrayList<BaikeActicle>());
		VideoAdRenderer videoAdRender = new VideoAdRenderer(
				new ViewBinder.Builder(R.layout.baike_row_video)
						.videoId(R.id.mediaView)
						.mainImageId(R.id.mainimage)
						.timeId(R.id.textView_video_time)
						.build());		
		mAdapter.setVideoAdRender(videoAdRender);
		
		mListView.setAdapter(mAdapter);
		// Pull-to-refresh on the list is off; refresh comes from the SwipeRefreshLayout, whose
		// listener is this fragment. Load-more is on, with this fragment as its listener.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		TextView titleText = (TextView) view.findViewById(R.id.titleText);
		if (menuName != null) {
			titleText.setText(menuName);
		}

		mSwipeLayout = (SwipeRefreshLayout) view .findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
						android.R.color.holo_red_light,
						android.R.color.holo_orange_light,
						android.R.color.holo_red_dark);
		
		return view;
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("indexfragment");
		if(firstFlag) {
			firstFlag = false;
			loadOldData();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The list must already exist because loadOldData uses it, and firstFlag is shared with
		// onResume so the initial page loads only once.
		if (isVisibleToUser && mListView != null & firstFlag) {
			firstFlag = false;
			loadOldData();
		}
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("indexfragment");
	}

	@Override
	public void onLoadMore() {
		loadOldData();
	}

	@Override
	public void onRefresh() {
		onLoad();
	}
}
