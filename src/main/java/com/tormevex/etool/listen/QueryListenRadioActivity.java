/*
 * Searches radio articles by keyword and lists them. Either the header's right-hand button or an
 * ENTER key in the query field triggers onLoad. onLoad hides the soft keyboard, shows a loading
 * message and calls ListenDataMan.listRadioActicleByKeyword. The callback swaps the adapter's rows
 * for the results and hides the empty-list area, or keeps it showing with a toast when nothing was
 * found. A tapped row goes to ListenerBrowserActivity.open.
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

/**
 * Same search screen as QueryListenActivity and the same query_listen layout, but it queries radio
 * articles and lists them through QueryListenAdapter.
 */
public class QueryListenRadioActivity extends EToolActivity {

    private ListView mListView;
    private QueryListenAdapter mAdapter;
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
        // Starts with an empty list, which QueryListenAdapter keeps and refills on each search.
        mAdapter = new QueryListenAdapter(this, new ArrayList<ListenActicle>());
        mListView.setAdapter(mAdapter);
        // PauseOnScrollListener pauses Universal Image Loader requests while the list is scrolled
        // or flung, so row images load once scrolling stops.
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
                // Any event with the ENTER key code starts a search, whatever its action;
                // returning false still passes the key on to the EditText.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    onLoad();
                }
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( final AdapterView<?> adapterView,  final View view, final int position, final long id) {
                // A null item means the position was outside the adapter's list.
                ListenActicle news = mAdapter.getItem(position);
                if(news!=null){
                    ListenerBrowserActivity.open(news, QueryListenRadioActivity.this);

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
        // The keyboard is hidden first so it does not cover the results; the loading text and
        // empty-list area stay until the callback replaces them.
        imm.hideSoftInputFromWindow(queryText.getWindowToken(), 0);
        desc.setText("正在加载...");
        listViewBtn.setVisibility(View.VISIBLE);

        String keyword = queryText.getText().toString();
        // Blank input makes no request, only a toast asking for a keyword.
        if( TextUtils.isEmpty(keyword)) {
            ToastUtils.show("请输入搜索关键字");
        } else {
            ListenDataMan.getListenDataMan().listRadioActicleByKeyword(keyword,new HttpModuleHandleListener(){
                @Override
                public void onFail(Object input, String msg) {
                    // On failure the old rows stay; only the status text is reset to "no content".
                    desc.setText("当前列表没有内容");
                    listViewBtn.setVisibility(View.VISIBLE);
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    List<ListenActicle> las= (List<ListenActicle>)datas;
                    // refreshPullData ignores null, so a null reply keeps earlier rows, while an
                    // empty list clears them: 4 old rows become 0 after an empty reply.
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
     * Each call replaces the whole list; listViewBtn is shown here for a non-empty list and then
     * hidden by onComplete.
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
