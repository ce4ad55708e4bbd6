/*
 * Lists downloaded audio articles under a header that shows their count and total disk size and
 * offers a clear-all button. refreshDatas rebuilds the list through onLoad and recomputes the
 * header text. It runs on the first resume, after the clear button and after a row's right-panel
 * click. A Timer separately posts refreshDownload to the main thread every second so the adapter
 * can update download progress, until onDestroy cancels it.
 */
package com.tormevex.etool.listen;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Timer;
import java.util.TimerTask;

public class ListenDownloadListActivity extends EToolActivity implements EListView.IXListViewListener {
    private SwipeListView mListView;
    private View listViewBtn;
    private ListenFileDownloadListAdapter mAdapter;
    /**
     * The same list object is given to the adapter in onCreate, and onLoad clears it directly
     * before reloading.
     */
    private List<ListenActicle> items = new ArrayList<>();
    private View headerBar;
    private View headerView;
    private TextView infoText;
    private TextView clearBtn;
    private TextView desc;
    Timer timer;

    Handler handler = new Handler();

    private View getHeaderView(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View headerView = layoutInflater.inflate(R.layout.listen_downloadlist_head, parent, false);
        infoText = (TextView) headerView.findViewById(R.id.infoText);

        clearBtn = (TextView) headerView.findViewById(R.id.clearBtn);
        clearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The records are removed before the reload, so refreshDatas shows an empty list
                // and a zero count. The audio files are deleted afterwards.
                ListenDataMan.getListenDataMan().removeAllDownloadListen();
                refreshDatas();
                FileDownload.removeLisstenFiles();
            }
        });
        return headerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_downloadlist);
        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (SwipeListView) findViewById(R.id.xListView);
        mAdapter = new ListenFileDownloadListAdapter(this, items, mListView);
        mAdapter.setOnRightItemClickListener(new ListenFileDownloadListAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                refreshDatas();
            }
        });

        // The header is added before setAdapter and takes list position 0, which is why the item
        // click handler subtracts one.
        headerView = getHeaderView(mListView);
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        headerBar = findViewById(R.id.titleBar);

        timer = new Timer();
        // TimerTask runs on the Timer's own thread, so the update is posted through handler,
        // created on the main thread with the activity, where views may be changed. A delay of 0
        // and a period of 1000 ms mean one update right away and then one per second.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {

                    public void run() {
                        // refresh download progress
                        refreshDownload();
                    }
                });
            }
        }, 0, 1000);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // If the list reports a cancelled click, the click is consumed and the flag is
                // reset instead of opening the article.
                if (mListView.isCancel()) {
                    mListView.setCancel(false);
                } else {
                    // position counts the header row, so the first article arrives as 1 and maps
                    // to adapter index 0.
                    ListenActicle news = mAdapter.getItem(position - 1);
                    if (news != null) {
                        ListenerBrowserActivity.open(news, ListenDownloadListActivity.this);
                    }
                }
            }
        });

        View indexRightBtn = findViewById(R.id.indexRightBtn);
        indexRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ListenerBrowserActivity.openLast(ListenDownloadListActivity.this);
            }
        });
    }

    public void refreshDownload() {
        mAdapter.refreshProgress();
    }

    private boolean isFirstFlag = true;

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume loads, so returning from another screen keeps the list as it was.
        if (isFirstFlag) {
            isFirstFlag = false;
            refreshDatas();
        }
    }

    public void refreshDatas() {
        onLoad();
        refreshInfoText();
    }

    private void refreshInfoText() {
        int num = ListenDataMan.getListenDataMan().getDownloadListenSize();
        // Stays 0M if the size lookup throws, so the header still renders. With 3 downloads using
        // 12M it reads 3篇音频(共12M).
        String diskSize = "0M";
        try {
            diskSize = ListenDataMan.getListenDataMan().getDownloadListenDiskSizeStr();
        } catch (Exception e) {
            e.printStackTrace();
        }
        infoText.setText(num + "篇音频" + "(共" + diskSize + ")");
    }

    public void loginBack(View view) {
        finish();
    }

    public void onRefresh() {
        onLoad();
    }

    private void onLoad() {
        desc.setText("正在加载...");
        items.clear();
        List<ListenActicle> las = ListenDataMan.getListenDataMan().listDownloadListen();
        if (las != null && las.size() > 0) {
            refreshPullData(las);
            // On the non-empty path this GONE comes after refreshPullData made the same view
            // VISIBLE, so the view ends hidden. The empty path leaves it unchanged and only
            // refreshes the adapter and desc.
            listViewBtn.setVisibility(View.GONE);
        } else {
            mAdapter.notifyDataSetChanged();
            desc.setText("当前列表没有内容");
        }
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshPullData(List<ListenActicle> news) {

        if (news != null) {
            if (news.size() > 0) {
                listViewBtn.setVisibility(View.VISIBLE);
            }
            mAdapter.addAll(news);
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, but a runnable already posted to handler can still run
        // once.
        if (timer != null) {
            timer.cancel();
        }
    }
}
