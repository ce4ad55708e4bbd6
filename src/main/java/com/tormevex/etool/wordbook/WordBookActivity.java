/*
 * Lists the saved words and opens WordBookDetailActivity for a tapped row. onCreate wires an empty
 * adapter. onResume, which runs after onCreate and on every return to the screen, fills the
 * adapter from WordBookSQLDataMan and writes the count line.
 */
package com.tormevex.etool.wordbook;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;

import java.util.ArrayList;

/**
 * The saved words (生词本), newest first; a word opens its detail.
 */
public class WordBookActivity extends EToolActivity {

    private WordBookAdapter mAdapter;
    private TextView desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wordbook);
        ((TextView) findViewById(R.id.titleText)).setText("生词本");
        desc = (TextView) findViewById(R.id.desc);
        ListView mListView = (ListView) findViewById(R.id.xListView);
        mAdapter = new WordBookAdapter(this, new ArrayList<WordBook>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                WordBook wb = mAdapter.getItem(position);
                // getItem returns null for an out-of-range position, and such a tap opens nothing.
                if (wb != null) {
                    WordBookDetailActivity.open(wb, WordBookActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each return, since the detail screen may remove the word.
        mAdapter.clear();
        mAdapter.updateWordBook(WordBookSQLDataMan.getDbDataManager().listWordBooks());
        // The count is taken after the refill, so it matches the rows on screen.
        desc.setText(mAdapter.getCount() + "个生词");
    }
}
