/*
 * Lists the signed-in user's saved follow-read entries from a local database and lets the user
 * delete them. loadOldData is the single loading path: it clears the adapter, reads up to 1000
 * entries for the user's open id and appends them. The first onResume, a swipe refresh, onLoadMore
 * and a confirmed delete all call it. A long press opens a confirmation dialog whose OK handler
 * deletes the entry by its digest and reloads. onResume and onPause report page start and end to
 * the Umeng analytics agent.
 */
package com.tormevex.etool.readfollow;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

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

public class MyFollowReadActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener,
        EListView.IXListViewListener {

    private EListView mListView;
    private FollowReadIndexAdapter mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    private View listViewBtn;
    private TextView desc;

    Handler handler = new Handler();

    private List<FollowRead> items = new ArrayList<FollowRead>();
    private boolean isFirstFlag = true;

    /**
     * Without a signed-in user it shows a "please log in first" toast and closes the screen.
     */
    private void loadOldData() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，谢谢");
            finish();
            return;
        }
        // Clearing first makes every call a full reload, so repeated refreshes do not duplicate
        // rows.
        clearData();
        List<FollowRead> reads = FollowReadHSQLDataMan.getDbDataManager().listFollowReads(user.getOpenId(), 0, 1000);
        if (reads != null && reads.size() > 0)
            refreshPullData(reads);

        // The database read finishes before this line, so the swipe indicator can stop here.
        mSwipeLayout.setRefreshing(false);
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Like refreshPullData, but inserts the entries before the existing rows.
     */
    public void refreshPullDataAtHead(List<FollowRead> reads) {

        if (reads == null || reads.size() < 1)
            return;

        listViewBtn.setVisibility(View.VISIBLE);
        mAdapter.addAllAtHead(reads);
    }

    /**
     * Null or empty input returns early, leaving the rows and listViewBtn as they are.
     */
    public void refreshPullData(List<FollowRead> reads) {

        if (reads == null || reads.size() < 1)
            return;

        listViewBtn.setVisibility(View.VISIBLE);
        mAdapter.addAll(reads);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followread_favorite);

        listViewBtn = (View) findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);

        mListView = (EListView) findViewById(R.id.xListView);
        // The adapter is built over items, the same list the long-click handler indexes.
        mAdapter = new FollowReadIndexAdapter(this, items);

        // Rows using the baike_row_video layout are drawn by a VideoAdRenderer bound to these view
        // ids.
        ViewBinder.Builder builder = new ViewBinder.Builder(R.layout.baike_row_video)
                .videoId(R.id.mediaView)
                .mainImageId(R.id.mainimage)
                .timeId(R.id.textView_video_time);
        VideoAdRenderer videoAdRender = new VideoAdRenderer(builder.build());
        mAdapter.setVideoAdRender(videoAdRender);
        mListView.setAdapter(mAdapter);
        // The list's own pull-to-refresh and load-more are off; refreshing comes from the
        // SwipeRefreshLayout.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked position is read as one past its index in items.
                final FollowRead followRead = items.get(position - 1);

                if (followRead != null) {
                    SwDialog exitDialog = new SwDialog(MyFollowReadActivity.this, "删除操作", "你确定要删除此收藏吗?");
                    exitDialog.setOkListener(new SwDialog.DialogListener() {
                        @Override
                        public void handle() {
                            // Deletion happens only after the dialog's OK; the list is then
                            // rebuilt from the database.
                            FollowReadHSQLDataMan.getDbDataManager().deleteFollowRead(followRead.getDigest());
                            loadOldData();
                        }

                    });
                    exitDialog.show();
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("indexfragment");

        // The flag limits the automatic load to the first resume; later resumes keep the current
        // rows until a refresh or delete.
        if (isFirstFlag == true) {
            isFirstFlag = false;
            loadOldData();
        }
    }

    @Override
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
