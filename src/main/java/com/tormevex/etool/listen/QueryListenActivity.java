/*
 * Keyword search screen for listening articles. A search runs when the header's right-hand button
 * is tapped or ENTER reaches the query field. onLoad hides the keyboard, shows a loading message
 * in the empty-list area and asks ListenDataMan.listActicleByKeyword for matches. On completion
 * the results replace the adapter's rows and the empty-list area is hidden; when nothing came back
 * it stays visible and a "no results" toast appears. Tapping a row hands the article to
 * ListenerBrowserActivity.open.
 */
package com.tormevex.etool.listen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryListenActivity extends EToolActivity {

    private ListView mListView;
    private QueryListenAdapter mAdapter;
    /**
     * desc carries the status text, either "no content" or "loading", and listViewBtn is shown or
     * hidden with it to reveal the empty-list state.
     */
    private TextView desc;
    private View listViewBtn;
    Handler handler = new Handler();

    private EditText queryText;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_listen);

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        queryText = (EditText)findViewById(R.id.queryText);
        mListView = (ListView) findViewById(R.id.xListView);
        mAdapter = new QueryListenAdapter(this, new ArrayList<ListenActicle>());
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        View indexRightBtn = findViewById(R.id.indexRightBtn);
        indexRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLoad();
            }
        });

        queryText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only keyCode is tested, not the event action; returning false lets the EditText
                // still handle the key normally.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    onLoad();
                }
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( final AdapterView<?> adapterView,  final View view, final int position, final long id) {
                // getItem returns null for a position outside the adapter's list, hence the null
                // check.
                ListenActicle news = mAdapter.getItem(position);
                if(news!=null){
                    ListenerBrowserActivity.open(news,QueryListenActivity.this);
                }
            }
        });

        desc.setText("当前列表没有内容");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void loginBack(View view) {
        finish();
    }

    public void onRefresh() {
        onLoad();
    }

    private void onLoad() {
        imm.hideSoftInputFromWindow(queryText.getWindowToken(), 0);
        desc.setText("正在加载...");
        listViewBtn.setVisibility(View.VISIBLE);

        String keyword = queryText.getText().toString();
        // An empty field sends no request; the toast asks the user for a keyword.
        if( TextUtils.isEmpty(keyword)) {
            ToastUtils.show("请输入搜索关键字");
        } else {
            ListenDataMan.getListenDataMan().listActicleByKeyword(keyword,new HttpModuleHandleListener(){
                @Override
                public void onFail(Object input, String msg) {
                    desc.setText("当前列表没有内容");
                    listViewBtn.setVisibility(View.VISIBLE);
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    // The callback data is cast unchecked to a list of articles; a null value
                    // makes refreshPullData return early.
                    List<ListenActicle> las= (List<ListenActicle>)datas;
                    // This runs before the empty test. An empty list replaces the old rows with
                    // none, while a null result leaves the previous rows in place: after a 5-row
                    // search, an empty reply shows 0 rows and a null reply still shows 5.
                    refreshPullData(las );
                    if(las==null||las.size()<1){
                        desc.setText("当前列表没有内容");
                        listViewBtn.setVisibility(View.VISIBLE);
                        ToastUtils.show("搜索无内容");
                    }else{
                        listViewBtn.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces rather than appends, because QueryListenAdapter.addAll clears its list first; the
     * visibility set here is overridden by onComplete right after the call.
     */
    public void refreshPullData(List<ListenActicle> news){
        if(news==null){
            return;
        }
        if(news.size()>0){
            listViewBtn.setVisibility(View.VISIBLE);
        }
        mAdapter.addAll(news);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
