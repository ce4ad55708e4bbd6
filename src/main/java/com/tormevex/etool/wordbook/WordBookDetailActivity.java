/*
 * Shows one word and lets the user hear it and save or remove it. The screen starts from a
 * serialized WordBook extra or, failing that, from a bare word string. In the second case it shows
 * just the word at first, then fills in meaning, spelling and sound URL from SpeakDataMan's
 * lookup. show() redraws the fields and sets the toggle label from whether the word is in the
 * database. It runs on start, after the lookup and after each toggle.
 */
package com.tormevex.etool.wordbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.book.data.SpeakDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.WordQuery;
import com.tormevex.etool.util.ToastUtils;

import java.util.Map;

/**
 * One word: spelling, meaning, pronunciation and adding it to or removing it from the word book.
 * Opened with a WordBook ("wordbook"), or with a bare word ("word") that is looked up first.
 */
public class WordBookDetailActivity extends EToolActivity {

    /**
     * The word on screen; the lookup callback and both buttons read and change this one object,
     * and its fields are what gets saved.
     */
    private WordBook wordBook;
    private TextView favorWordBtn;

    public static void open(WordBook wb, Context context) {
        Intent intent = new Intent(context, WordBookDetailActivity.class);
        intent.putExtra("wordbook", wb);
        start(intent, context);
    }

    public static void open(String word, Context context) {
        Intent intent = new Intent(context, WordBookDetailActivity.class);
        intent.putExtra("word", word);
        start(intent, context);
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
     * not an Activity, such as the application context.
     */
    private static void start(Intent intent, Context context) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wordbook_detail);
        favorWordBtn = (TextView) findViewById(R.id.favorWordBtn);
        // This is null when the screen was opened through open(String, Context), which sends it to
        // the lookup branch.
        wordBook = (WordBook) getIntent().getSerializableExtra("wordbook");
        if (wordBook != null) {
            show();
        } else {
            wordBook = new WordBook();
            wordBook.setWord(getIntent().getStringExtra("word"));
            // Drawing before the lookup puts the bare word on screen at once, with spelling and
            // meaning empty until the answer arrives.
            show();
            SpeakDataMan.getSpeakDataMan().query(wordBook.getWord(), new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {
                    ToastUtils.show("查询失败,请重试!");
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    // The answer is read as a map holding the result under wordResult; with no
                    // such entry, the screen keeps showing only the word.
                    WordQuery wq = (WordQuery) ((Map<String, Object>) datas).get("wordResult");
                    if (wq != null) {
                        wordBook.setMeans(wq.getMean());
                        wordBook.setSpell(wq.getSpell());
                        wordBook.setSpeakResourceUrl(wq.getSpeakResourceUrl());
                        show();
                    }
                }
            });
        }
        findViewById(R.id.readBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Covers a word with no sound URL, for example while the lookup is pending or
                // after it failed; a new WordQuery holding just the word is then asked for one.
                String url = wordBook.getSpeakResourceUrl();
                if (TextUtils.isEmpty(url)) {
                    WordQuery wq = new WordQuery();
                    wq.setWord(wordBook.getWord());
                    url = wq.getSpeakResourceUrl();
                }
                // Both callbacks are empty, so this screen shows no playing state.
                AudioMgr.startPlayVoice(url, new AudioMgr.SuccessListener() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void playover() {
                    }
                });
            }
        });
        favorWordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by the word's text: a saved word is deleted, and otherwise the current
                // object is saved, including whatever the lookup filled in.
                if (WordBookSQLDataMan.getDbDataManager().isExistWordBook(wordBook.getWord())) {
                    WordBookSQLDataMan.getDbDataManager().deleteWordBook(wordBook.getWord());
                } else {
                    WordBookSQLDataMan.getDbDataManager().saveWordbook(wordBook);
                }
                // Redraws so the button label flips to match the new database state.
                show();
            }
        });
    }

    private void show() {
        ((TextView) findViewById(R.id.word)).setText(wordBook.getWord());
        ((TextView) findViewById(R.id.wordSpell)).setText(wordBook.getSpell());
        ((TextView) findViewById(R.id.wordMeans)).setText(wordBook.getMeans());
        // Queries the database on every call, so the label follows the stored state rather than a
        // local flag.
        favorWordBtn.setText(WordBookSQLDataMan.getDbDataManager().isExistWordBook(wordBook.getWord()) ? "移出生词本" : "加入生词本");
    }
}
