/*
 * Lists the articles of one menu, whose id, name and menu object come from the launching intent.
 * On the first resume it shows cached articles for the menu, then requests fresh ones, puts them
 * in the list and saves them to the cache. A Timer fires every second and posts refreshDownload to
 * the main thread, which updates download progress on rows whose file is missing; onDestroy
 * cancels the timer. Tapping a row opens that article.
 */
package com.tormevex.etool.listen;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.ui.listview.EListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListenFileListActivity extends EToolActivity implements EListView.IXListViewListener{

	private ListenFileListAdapter mAdapter;
	private ListView mListView;
	private View listViewBtn;
	private TextView desc;
	private ListenMenu menu;
	
	private String menuName;
	/**
	 * Falls back to 0 when the intent has no "id" extra.
	 */
	private Long menuId;
	
	/**
	 * Created as a field during activity construction, so posts through it run on the main thread.
	 */
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_filelist);
		
		listViewBtn = findViewById(R.id.noListViewBtn);
		desc = (TextView) findViewById(R.id.desc);
		mListView = (ListView) findViewById(R.id.xListView);
		mAdapter = new ListenFileListAdapter(this, new ArrayList<ListenActicle>());
		
		menuName = this.getIntent().getStringExtra("name");
		menuId = this.getIntent().getLongExtra("id", 0l);
		menu = (ListenMenu) getIntent().getSerializableExtra("menu");
		mListView.setAdapter(mAdapter);
		
		TextView titleText = (TextView) findViewById(R.id.titleText);
		if (menuName != null)
			titleText.setText(menuName);

		// TimerTask runs on the timer's own thread. Posting through handler moves the adapter's
		// view updates to the UI thread, starting at once and then every 1000 ms.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						refreshDownload();
					}
				});
			}
		}, 0, 1*1000);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// ListView positions count header views, so with a header present position 1 maps
				// to item 0.
				int offset = 1;
				if (mListView.getHeaderViewsCount() < 1)
					offset = 0;

				// Tapping the header gives index -1, for which getItem returns null, so nothing
				// opens.
				ListenActicle news = mAdapter.getItem(position - offset);
				if (news != null){
					ListenerBrowserActivity.open(news, ListenFileListActivity.this);
				}
			}
		});
		
	}
	
	public void toDownload(View view){
		ListenForwardHelper.toListenDownloadListActivity(this, this.menuId, this.menuName);
	}
	
	public void refreshDownload(){
		mAdapter.refreshProgress();
	}

	@Override
    public void onResume() {
        super.onResume();
        // The flag makes the load happen on the first resume only, not each time the user returns
        // to this screen.
        if (isFirstFlag){
        	isFirstFlag = false;
        	onLoad();
        }
    }
	
	public void loginBack(View view){
		finish();
	}
	
	boolean isFirstFlag = true;
	
	@Override
	public void onRefresh() {
		onLoad();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Shows the loading text, then fills the list from the local cache before the network request
	 * so rows appear at once.
	 */
	private void onLoad() {
		desc.setText("正在加载...");
		
		//先从本地加载
		List<ListenActicle> las = ListenDataMan.getListenDataMan().loadCacheByMenu(String.valueOf(menuId));
		if (las != null && las.size() > 0){
			refreshPullData(las);
			desc.setText("正在加载...");
			listViewBtn.setVisibility(View.GONE);
		}
		
		// The network result replaces the cached rows and is saved back for the next visit. On
		// failure the cached rows stay and the text changes to a "no content" message.
		ListenDataMan.getListenDataMan().listActicleByMenu(menuId, new HttpModuleHandleListener() {
			
			@Override
			public void onFail(Object input, String msg) {
				desc.setText("当前列表没有内容");
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Object input, Object datas) {
				refreshPullData((List<ListenActicle>)datas);
				
				ListenDataMan.getListenDataMan().saveCacheByMenu(menuId, (List<ListenActicle>)datas);
				desc.setText("正在加载...");
				listViewBtn.setVisibility(View.GONE);
			}
		});
	}

	public void clearData(){
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * A null list is ignored. An empty list still clears the adapter but leaves listViewBtn's
	 * visibility unchanged.
	 */
	public void refreshPullData(List<ListenActicle> news){
		if (news != null){
			if (news.size() > 0)
				listViewBtn.setVisibility(View.VISIBLE);
			mAdapter.addAll(news);
		}
	}

	Timer timer;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further runs; a refresh already posted to the handler can still run.
		if (timer != null)
			timer.cancel();
	}
}
