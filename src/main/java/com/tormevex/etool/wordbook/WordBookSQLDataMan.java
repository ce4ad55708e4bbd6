/*
 * Keeps the saved words in the wordbook table, reached through DbSupport's system database
 * context, behind a lazily created singleton. Rows are matched by word text for lookup and
 * deletion, carry a millisecond save time used for ordering, and hold the whole WordBook as Gson
 * JSON, which listWordBooks turns back into objects.
 */
package com.tormevex.etool.wordbook;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.book.db.DbSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved words in the sw.db wordbook table: one row per word, the WordBook as Gson JSON in content.
 */
public class WordBookSQLDataMan extends DbSupport {

    private static WordBookSQLDataMan dbDataManager;

    private WordBookSQLDataMan() {
    }

    public static synchronized WordBookSQLDataMan getDbDataManager() {
        if (dbDataManager == null) {
            dbDataManager = new WordBookSQLDataMan();
        }
        return dbDataManager;
    }

    public boolean isExistWordBook(String word) {
        return !getSystemDbContext().queryList("select id from wordbook where word=?", new String[]{word}).isEmpty();
    }

    public void deleteWordBook(String word) {
        getSystemDbContext().executeSQL("delete from wordbook where word=?", new String[]{word});
    }

    /**
     * A word saved again replaces its earlier row.
     */
    public void saveWordbook(WordBook wb) {
        // The delete keeps one row per word, and the fresh time moves a re-saved word to the top
        // of listWordBooks.
        deleteWordBook(wb.getWord());
        getSystemDbContext().executeSQL("insert into wordbook(word,time,content) values(?,?,?)",
                new String[]{wb.getWord(), String.valueOf(System.currentTimeMillis()), EToolMan.getMananger().getGson().toJson(wb)});
    }

    public int listWordSize() {
        // count(*) yields a value even on an empty table, where "0" parses to 0.
        return Integer.parseInt(getSystemDbContext().queryUnique("select count(*) from wordbook", new String[]{}));
    }

    /**
     * Newest first.
     */
    public List<WordBook> listWordBooks() {
        List<WordBook> list = new ArrayList<WordBook>();
        // Each content value is parsed back with the same Gson that saved it; ordering by time
        // desc puts the latest save first.
        for (String[] row : getSystemDbContext().queryList("select content from wordbook order by time desc", new String[]{})) {
            list.add(EToolMan.getMananger().getGson().fromJson(row[0], WordBook.class));
        }
        return list;
    }
}
