/*
 * Shows stored messages in a swipe list. onLoad fills the list from the local database on the
 * first resume, after pull-to-refresh, after a deletion, and whenever a server fetch on resume
 * saved at least one new message. The items list is shared with MsgListAdapter, so every change
 * here is followed by notifyDataSetChanged.
 */
package com.tormevex.etool.msg;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.view.SwDialog;
import com.tormevex.etool.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class MsgListActivity extends EToolActivity implements EListView.IXListViewListener {

    private View listViewBtn;
    private TextView desc;
    private SwipeListView mListView;
    private MsgListAdapter mAdapter;

    /**
     * This list is passed by reference to the adapter, so clearData and refreshPullData change it
     * in place rather than replacing it.
     */
    private List<Msg> items = new ArrayList<Msg>();

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_list);

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);

        mListView = (SwipeListView) findViewById(R.id.xListView);
        mAdapter = new MsgListAdapter(this, items);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                final Msg msg = items.get(position);
                if (msg != null) {
                    SwDialog deleteDialog = new SwDialog(MsgListActivity.this, "删除操作", "你确定要删除此消息吗?");
                    deleteDialog.setOkListener(new SwDialog.DialogListener() {
                        public void handle() {
                            // The message's update time serves as the delete key; the list is then
                            // rebuilt from the database.
                            MsgSQLDataMan.getDbDataManager().deleteMsgByUpdateTime(msg.getUpdateTime());
                            onLoad();
                        }
                    });
                    deleteDialog.show();
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

    }

    boolean isFirst = true;

    @Override
    public void onResume() {
        super.onResume();
        // The database is read directly only on the first resume; later resumes rely on
        // refreshNewMsgs to trigger a reload.
        if (isFirst) {
            isFirst = false;
            onLoad();
        }

        refreshNewMsgs();
    }

    private void refreshNewMsgs() {
        // The fixed comma-separated source list goes out as the source query value. The callback
        // receives the count of newly saved messages, and a count of zero leaves the displayed
        // list untouched.
        MsgDataMan.getDataMan().receiveMsgsFromUI("audio,radio,baike,book,read,person,followread,friend", new HttpModuleHandleListener() {
            public void onFail(Object input, String msg) {

            }

            public void onComplete(Object input, Object datas) {

                int total = (Integer) datas;
                if (total > 0) {
                    onLoad();
                }
            }
        });
    }

    @Override
    public void loginBack(View view) {
        this.finish();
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
        desc.setText("正在加载...");
        // Reads through listMsg(0, 400). A null or empty result leaves the list empty and replaces
        // the loading text with the empty-list text.
        List<Msg> msgs = MsgSQLDataMan.getDbDataManager().listMsg(0, 400);
        if (msgs != null && msgs.size() > 0) {
            refreshPullData(msgs);
            // refreshPullData has just made this view visible, so hiding it here means it ends
            // hidden whenever messages exist; with no messages its visibility is left as it was.
            listViewBtn.setVisibility(View.GONE);
        } else {
            desc.setText("当前列表没有内容");
        }
    }

    public void clearData() {
        items.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshPullData(List<Msg> msgs) {
        if (msgs != null) {
            if (msgs.size() > 0) {
                listViewBtn.setVisibility(View.VISIBLE);
            }
            items.addAll(msgs);
            mAdapter.notifyDataSetChanged();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
