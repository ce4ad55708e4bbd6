package com.tormevex.etool.wordbook;

import android.os.Bundle;

import com.tormevex.etool.EToolFragmentActivity;

/**
 * A plain screen holding WordListFragment, which reads the "id" and "type" extras of this screen.
 */
public class WordListActivity extends EToolFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WordListFragment()).commit();
        }
    }
}
