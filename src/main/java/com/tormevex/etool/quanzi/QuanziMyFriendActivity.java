/*
 * Shows a friend list in a plain ListView fed by QuanziFriendListAdapter, which is built on the
 * same items list that this activity refills. onLoad uses the followers flag to choose between
 * pullHisFriends and pullMyFriends, and refreshPullData puts the result into items. Tapping a row
 * opens that friend's index page.
 */
package com.tormevex.etool.quanzi;

import android.os.Bundle;
import android.os.Handler;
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
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the friends of the user given by the "userId" extra, or its followers when the "followers"
 * extra is true. It loads once on first resume and again whenever the adapter calls refreshFriends.
 */
public class QuanziMyFriendActivity extends EToolActivity implements EListView.IXListViewListener,QuanziFriendListAdapter.FriendRefreshListener {
    private ListView mListView;
    private QuanziFriendListAdapter mAdapter;
    private View listViewBtn;
    /**
     * Refilled in place rather than reassigned, because the adapter was built on this same object.
     */
    private List<Friend> items = new ArrayList<Friend>();
    private String userId;
    Handler handler = new Handler();
    private TextView desc;
    private boolean isFirstFlag = true;
    private boolean followers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quanzi_friend_list);

        userId = getIntent().getStringExtra("userId");
        followers = getIntent().getBooleanExtra("followers", false);
        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);
        mAdapter = new QuanziFriendListAdapter(this, items, mListView);
        mAdapter.setFriendRefreshListener(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A null item leaves the tap with no effect.
                Friend friend = mAdapter.getItem(position);
                if (friend != null) {
                    // The friend's target user id is passed to the helper as a string.
                    QuanziForwardHelper.toQuanziIndexActivity(QuanziMyFriendActivity.this, String.valueOf(friend.getToUserId()));
                }
            }
        });

        mAdapter.friendlist = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only on the first resume; later reloads come from onRefresh or refreshFriends.
        if (isFirstFlag) {
            isFirstFlag = false;
            onLoad();
        }
    }

    @Override
    public void loginBack(View v) {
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
        // The loading text is set before each request starts.
        desc.setText("正在加载...");
        HttpModuleHandleListener listener = new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // On failure the list keeps its earlier contents and only a toast is shown.
                ToastUtils.show("加载失败");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<Friend> friends = (List<Friend>) datas;
                refreshPullData(friends);
            }
        };
        if (followers) {
            QuanziDataMan.getDataMan().pullHisFriends(userId, listener);
        } else {
            QuanziDataMan.getDataMan().pullMyFriends(userId, listener);
        }
    }


    public void refreshPullData(List<Friend> friends) {
        // A null result leaves the list and the button as they were; an empty result hides the
        // button and empties the list.
        if (friends != null) {
            listViewBtn.setVisibility(View.GONE);
            items.clear();
            items.addAll(friends);
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refreshFriends() {
        // Called by the adapter through FriendRefreshListener; reloads the whole list.
        onLoad();
    }
}
