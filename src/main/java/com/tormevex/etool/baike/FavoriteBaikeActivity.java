/*
 * Lists the logged-in user's favourite articles from the local database and rebuilds the whole
 * list on first resume, on swipe refresh and after a deletion. A long press on a row asks for
 * confirmation, deletes that favourite by id and reloads. With no user logged in, a toast is shown
 * and the activity closes. The list's own pull-refresh and load-more are off, so swipe refresh is
 * the only refresh path.
 */
package com.tormevex.etool.baike;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.video.VideoAdRenderer;
import com.tormevex.etool.video.ViewBinder;
import com.tormevex.etool.view.SwDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FavoriteBaikeActivity extends EToolActivity implements
		SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {
	private BaikeIndexAdapter mAdapter;
	private EListView mListView;
	private SwipeRefreshLayout mSwipeLayout;
	private View listViewBtn;
	private TextView desc;

	Handler handler = new Handler();
	public TitleController titleController = null;
	private List<BaikeActicle> items = new ArrayList<BaikeActicle>();
	private boolean isFirstFlag = true;

	/**
	 * Each call clears the adapter and reads up to 1000 favourites from offset 0, so the list is
	 * rebuilt rather than paged; the swipe spinner is stopped after the read.
	 */
	private void loadOldData() {
		User user = UserDataMan.getUserDataMan().getUser();
		if (user == null) {
			ToastUtils.show("请先登录，谢谢");
			finish();
		} else {
			clearData();
			List<BaikeActicle> las = BaikeHSQLDataMan.getDbDataManager()
					.listFavoriteActicle(user.getOpenId(), 0, 1000);
			if (las != null && las.size() > 0) {
				refreshPullData(las);
			}

			mSwipeLayout.setRefreshing(false);
		}
	}

	/**
	 * Empties the adapter and redraws the now-empty list before a reload.
	 */
	public void clearData() {
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}

	public void refreshPullDataAtHead(List<BaikeActicle> las) {
		if (las == null || las.size() < 1)
			return;
		listViewBtn.setVisibility(View.VISIBLE);
		mAdapter.addAllAtHead(las);
	}

	public void refreshPullData(List<BaikeActicle> las) {
		if (las == null || las.size() < 1)
			return;
		listViewBtn.setVisibility(View.VISIBLE);
		mAdapter.addAll(las);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baike_favorite_news);

		listViewBtn = findViewById(R.id.noListViewBtn);
		desc = (TextView) findViewById(R.id.desc);

		mListView = (EListView) findViewById(R.id.xListView);
		mAdapter = new BaikeIndexAdapter(this,items);
		VideoAdRenderer videoAdRender = new VideoAdRenderer(
				new ViewBinder.Builder(R.layout.baike_row_video)
						.videoId(R.id.mediaView)
						.mainImageId(R.id.mainimage)
						.timeId(R.id.textView_video_time)
						.build());
		mAdapter.setVideoAdRender(videoAdRender);
		mListView.setAdapter(mAdapter);
		// No list listener is set, since both list-driven loads are off and the SwipeRefreshLayout
		// handles refresh.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,  int position, long id) {
				// The list position is reduced by one to index items, so position 0 does not map
				// to an article.
				final BaikeActicle ba= items.get(position-1);

				if(ba != null){
					SwDialog exitDialog = new SwDialog(FavoriteBaikeActivity.this,"删除操作","你确定要删除此收藏吗?");
					exitDialog.setOkListener(new SwDialog.DialogListener(){
						@Override
						public void handle() {
							 // Deletes by the article's id, then rebuilds the list from the
							 // database so the removed row disappears.
							 BaikeHSQLDataMan.getDbDataManager().deleteFavoriteActicle(ba.getId());
							 loadOldData();
						}
					});
					exitDialog.show();
				}
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("indexfragment");
		// Only the first resume loads; later returns rely on swipe refresh or a deletion.
		if (isFirstFlag) {
			isFirstFlag = false;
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
		loadOldData();
	}
}
