/*
 * Lists the word menus. It shows the cached list from WordBookDataMan at once, then replaces it
 * with the server's list when that arrives. Both pass through refresh(), which refills the list
 * the adapter shares and sets the empty-state text. A tapped row opens its words through
 * WordBookForwardHelper. downloadWords asks CetDataMan for one menu's words and redraws the rows
 * when they arrive.
 */
package com.tormevex.etool.wordbook;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.cet.CetDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The word menus (单词书), cached ones first; a menu's download button fetches and caches its
 * words, and a tap on the menu opens them.
 */
public class WordBookMenuActivity extends EToolActivity {

    /**
     * Shared by reference with the adapter; refresh changes it in place so the adapter sees the
     * new rows.
     */
    private List<WordBookMenu> items = new ArrayList<WordBookMenu>();
    private WordbookMenuAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wordbook);
        ((TextView) findViewById(R.id.titleText)).setText("单词书");
        mAdapter = new WordbookMenuAdapter(this, items);
        ListView mListView = (ListView) findViewById(R.id.xListView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                WordBookForwardHelper.toWordListActivity(WordBookMenuActivity.this, mAdapter.getItem(position).getCode());
            }
        });
        // The cache fills the list before the request is sent, so a slow or failing network still
        // leaves the last known menus on screen.
        refresh(WordBookDataMan.getWordBookDataMan().loadCacheWordMenus());
        WordBookDataMan.getWordBookDataMan().listWordMenus(new HttpModuleHandleListener() {
            // A failed request changes nothing, so the cached rows stay.
            @Override
            public void onFail(Object input, String msg) {
            }

            @Override
            public void onComplete(Object input, Object datas) {
                // An empty list here replaces the cached rows and brings up the empty-state text.
                refresh((List<WordBookMenu>) datas);
            }
        });
    }

    private void refresh(List<WordBookMenu> menus) {
        // Refilling the same list object, rather than assigning a new one, keeps the adapter
        // attached to it.
        items.clear();
        items.addAll(menus);
        mAdapter.notifyDataSetChanged();
        ((TextView) findViewById(R.id.desc)).setText(items.isEmpty() ? "当前列表没有内容" : "");
    }

    public void downloadWords(String code) {
        ToastUtils.show("正在下载");
        // Fetches the menu's words with TYPE_MENU, the same type the word list screen is given;
        // toasts mark the start, the failure and the completion.
        CetDataMan.getDataMan().listActicleWords(code, CetDataMan.TYPE_MENU, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("下载失败");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                ToastUtils.show("下载完成");
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
