/*
 * Shows the stored favorite articles in a swipeable list, where each one can be opened or removed.
 * onLoad is the one reload path: it empties the shared items list, reads the favorites from
 * ReadDataMan and refills that list. The adapter wraps the list without copying it. The adapter's
 * right-panel click deletes the row locally, then calls back here to drop the favorite from the
 * store and reload.
 */
package com.tormevex.etool.read;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class ReadFavorListActivity extends EToolActivity implements EListView.IXListViewListener {
    Handler handler = new Handler();

    private SwipeListView mListView;
    private ReadFavorListAdapter mAdapter;
    private List<ReadActicle> items;
    /**
     * Cleared on the first onResume, so coming back to this screen keeps the list instead of
     * reloading it.
     */
    private boolean isFirstFlag = true;
    private TextView desc;
    private View listViewBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_favor_list);
        // The adapter keeps this very list, so clearData and refreshPullData change what the rows
        // show.
        items = new ArrayList<ReadActicle>();

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (SwipeListView) findViewById(R.id.xListView);
        mAdapter = new ReadFavorListAdapter(this, items, mListView);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        mAdapter.setOnRightItemClickListener(new ReadFavorListAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {

                // The adapter has already removed the tapped row from items, so the position is
                // applied to a fresh favor list. This relies on listFavors returning favorites in
                // the order they were shown.
                List<ReadActicle> ras = ReadDataMan.getReadDataMan().listFavors();

                ReadActicle la = ras.get(position);
                if (la != null) {
                    ReadDataMan.getReadDataMan().removeFavor(la);
                    onLoad();
                }

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap that comes while the list's cancel flag is set only clears that flag and
                // opens nothing. getItem returns null past the end, hence the null check.
                if (mListView.isCancel()) {
                    mListView.setCancel(false);
                } else {
                    ReadActicle news = mAdapter.getItem(position);
                    if (news != null) {
                        ReadBrowserActivity.open(news, ReadFavorListActivity.this);
                    }
                }
            }
        });
    }

    public void onResume() {
        super.onResume();

        if (isFirstFlag) {
            isFirstFlag = false;
            onLoad();
        }
    }

    public void loginBack(View view) {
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
        clearData();
        // When favorites exist this loading text stays, because only the empty branch overwrites
        // it.
        desc.setText("正在加载...");

        List<ReadActicle> las = ReadDataMan.getReadDataMan().listFavors();
        if (las != null && las.size() > 0) {
            refreshPullData(las);
            // This must follow refreshPullData, which sets the view VISIBLE for a non-empty list;
            // hiding it afterwards leaves it hidden whenever favorites exist.
            listViewBtn.setVisibility(View.GONE);
        } else {
            desc.setText("当前列表没有内容");
        }

    }

    public void clearData() {
        items.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshPullData(List<ReadActicle> news) {

        if (news != null) {
            if (news.size() > 0)
                listViewBtn.setVisibility(View.VISIBLE);

            items.addAll(news);
            mAdapter.notifyDataSetChanged();
        }

    }

    protected void onDestroy() {
        super.onDestroy();
    }

}
