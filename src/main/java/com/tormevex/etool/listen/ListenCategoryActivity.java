/*
 * Shows the listening menus of the category named by the "name" extra. The list cached in
 * preferences is drawn at once. When the server answers, its list overwrites that cache and is
 * handed to the adapter. Tapping a menu opens its article list with the menu's id, name and the
 * menu itself; the title bar's right button opens listening search.
 */
package com.tormevex.etool.listen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.R;
import com.tormevex.etool.cet.ListenAdapter;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The listening menus of one category (extra "name"): cached ones first, then the server's. A
 * menu opens its article list; the right button opens the listening search.
 */
public class ListenCategoryActivity extends EToolActivity {

    private ListenAdapter<ListenMenu> mAdapter;
    private TextView desc;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_category);
        // The same name is used for the title, the cache key and the server request, so a null
        // extra affects all three.
        name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.titleText)).setText(name);
        desc = (TextView) findViewById(R.id.desc);
        ListView mListView = (ListView) findViewById(R.id.xListView);
        mAdapter = new ListenAdapter<ListenMenu>(this, new ArrayList<ListenMenu>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ListenMenu lm = mAdapter.getItem(position);
                // The guard skips taps on rows for which the adapter returns no menu.
                if (lm != null) {
                    ListenForwardHelper.toListenListFileActivity(ListenCategoryActivity.this, lm.getId(), lm.getMenuName(), lm);
                }
            }
        });
        findViewById(R.id.indexRightBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListenForwardHelper.toListenQuery(ListenCategoryActivity.this);
            }
        });

        // The cache is kept per category, e.g. name "news" reads listen_category_menus_news. An
        // empty value means nothing was cached yet, so the list waits for the server.
        String json = ListenDataMan.getPref("listen_category_menus_" + name, "");
        if (!TextUtils.isEmpty(json)) {
            List<ListenMenu> menus = EToolMan.getMananger().getGson().fromJson(json, new TypeToken<List<ListenMenu>>() {
            }.getType());
            refresh(menus);
        }
        ListenDataMan.getListenDataMan().listMenuByCategory(name, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // The empty text is shown only when neither the cache nor an earlier answer filled
                // the list, so a failed request keeps cached menus on screen.
                if (mAdapter.getCount() == 0) {
                    desc.setText("当前列表没有内容");
                }
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<ListenMenu> menus = (List<ListenMenu>) datas;
                // The reply is stored before it is drawn, so the next visit to this category shows
                // these menus without waiting for the network.
                ListenDataMan.savePref("listen_category_menus_" + name, EToolMan.getMananger().getGson().toJson(menus));
                refresh(menus);
            }
        });
    }

    private void refresh(List<ListenMenu> menus) {
        mAdapter.addAll(menus);
        // The empty message is visible only when this batch has no menus and hidden for any
        // non-empty one.
        desc.setVisibility(menus.isEmpty() ? View.VISIBLE : View.GONE);
        desc.setText("当前列表没有内容");
    }
}
