/*
 * Stores each saved follow-read as a Gson JSON string in the follow_read table, one row per digest
 * and openId, and lists them newest first by the stored time. The singleton probes for the table
 * on first access and creates it if the probe query throws, so later calls can assume it exists.
 * All SQL goes through getSystemDbContext from DbSupport.
 */
package com.tormevex.etool.readfollow;

import com.tormevex.etool.EToolMan;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's saved follow-reads in the shared wenlu.db (table follow_read, content as
 * JSON).
 */
public class FollowReadHSQLDataMan extends DbSupport {

    private static FollowReadHSQLDataMan dbDataManager;

    /**
     * synchronized so two threads cannot both create an instance and run the table check twice.
     */
    public static synchronized FollowReadHSQLDataMan getDbDataManager() {
        if (dbDataManager == null) {
            dbDataManager = new FollowReadHSQLDataMan();
            dbDataManager.checkFollowRead();
        }
        return dbDataManager;
    }

    // Creates the follow_read table when querying it fails
    public void checkFollowRead() {
        try {
            getSystemDbContext().queryList("select id from follow_read limit 1", new String[]{});
        } catch (Exception e) {
            // Rows are found by digest and openId; content holds the whole serialised FollowRead
            // and time the save moment in milliseconds.
            getSystemDbContext().execSQL("create table follow_read(id bigint auto_increment,digest varchar(50),openId varchar(100),time bigint(20),content text, primary key(id));");
        }
    }

    /**
     * from is a row offset, not a page number: from 20 and size 10 return the 21st to 30th newest
     * rows.
     */
    public List<FollowRead> listFollowReads(String openId, int from, int size) {
        String sql = "select content from follow_read where openId = ? order by time desc limit ? offset ?";
        List<String[]> datas = getSystemDbContext().queryList(sql, new String[]{openId, String.valueOf(size), String.valueOf(from)});
        List<FollowRead> reads = new ArrayList<FollowRead>();
        for (String[] data : datas) {
            reads.add(EToolMan.getMananger().getGson().fromJson(data[0], FollowRead.class));
        }
        return reads;
    }

    /**
     * Keeps one row per digest for the user, timed now.
     */
    public void saveFollowRead(String openId, FollowRead read) {
        // Deleting before inserting means a repeat save moves the sentence to the top with a new
        // time instead of adding a duplicate row.
        getSystemDbContext().executeSQL("delete from follow_read where digest = ? and openId = ?", new String[]{read.getDigest(), openId});
        getSystemDbContext().executeSQL("insert into follow_read(digest,openId,time,content) values(?,?,?,?)",
                new String[]{read.getDigest(), openId, String.valueOf(System.currentTimeMillis()),
                        EToolMan.getMananger().getGson().toJson(read)});
    }

    public void deleteFollowRead(String digest) {
        // Matches on digest alone, so the sentence's rows for every openId are removed.
        getSystemDbContext().executeSQL("delete from follow_read where digest = ?", new String[]{digest});
    }
}
