/*
 * Shows the articles of one category, passed as the Serializable "menu" extra, in a
 * swipe-refreshable list and opens a tapped article in ReadBrowserActivity. A load shows the
 * category's cached articles at once. It then fetches a fresh list from ReadDataMan, shows it and
 * saves it back to the cache under the category code. The items field is shared with the adapter,
 * so refreshPullData only edits that list and notifies.
 */
package com.tormevex.etool.read;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.ui.listview.EListView;

import java.util.ArrayList;
import java.util.List;

public class ReadListActivity extends EToolActivity implements EListView.IXListViewListener, SwipeRefreshLayout.OnRefreshListener {

    private ListView mListView;

    private ReadListAdapter mAdapter;
    private View listViewBtn;
    private TextView desc;

    private ReadCategory menu;
    private boolean firstFlag = true;
    /**
     * Handed to ReadListAdapter, which reads this same list; edit it through refreshPullData so
     * that notifyDataSetChanged follows.
     */
    private List<ReadActicle> items = new ArrayList<ReadActicle>();

    private SwipeRefreshLayout mSwipeLayout;

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_list);

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);

        mListView = (ListView) findViewById(R.id.xListView);
        mAdapter = new ReadListAdapter(this, items);

        // Read before onLoad, which needs its code for both the cache call and the network call.
        menu = (ReadCategory) this.getIntent().getSerializableExtra("menu");
        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        TextView titleText = (TextView) findViewById(R.id.titleText);
        if (menu != null) {
            titleText.setText(menu.getCategory());
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ReadActicle news = mAdapter.getItem(position);
                if (news != null) {
                    ReadBrowserActivity.open(news, ReadListActivity.this);
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    public void onResume() {
        super.onResume();
        // Only the first resume loads; later resumes keep the rows and rely on pull-to-refresh.
        if (firstFlag) {
            firstFlag = false;
            onLoad();
        }
    }

    @Override
    public void loginBack(View view) {
        // The back action closes the screen.
        finish();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    @Override
    public void onLoadMore() {
    }

    private void onLoad() {
        // The spinner is turned on by hand because this load may not come from a swipe.
        mSwipeLayout.setRefreshing(true);
        // Every path except failure leaves desc showing "正在加载...", the loading text; only onFail
        // changes it.
        desc.setText("正在加载...");
        List<ReadActicle> las = ReadDataMan.getReadDataMan().loadCacheByMenu(menu.getCode());
        if (las != null && las.size() > 0) {
            refreshPullData(las);
            desc.setText("正在加载...");
            // Hides the empty-list button once cached rows exist.
            listViewBtn.setVisibility(View.GONE);
        }

        ReadDataMan.getReadDataMan().listActicleByMenu(menu.getCode(), new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                refreshPullData((List<ReadActicle>) datas);
                // Saved under the same code that loadCacheByMenu reads, so the next load shows
                // these rows before the network answers.
                ReadDataMan.getReadDataMan().saveCacheByMenu(menu.getCode(), (List<ReadActicle>) datas);
                desc.setText("正在加载...");
                listViewBtn.setVisibility(View.GONE);

                // The spinner stops on both outcomes.
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void refreshPullData(List<ReadActicle> news) {
        // A null list is ignored; an empty one clears the rows but leaves the empty-list button as
        // it was.
        if (news != null) {
            if (news.size() > 0) {
                listViewBtn.setVisibility(View.GONE);
            }
            items.clear();
            items.addAll(news);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
