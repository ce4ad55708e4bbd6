/*
 * Stores circle posts in a local quanzi_msg table as Gson JSON, together with the post id, a cache
 * key and the post's creation time. The singleton creates the table on first use. saveActicles
 * adds posts not yet present under a key, and listQuanziMsg pages a key's posts newest first.
 */
package com.tormevex.etool.quanzi;

import android.util.Log;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.user.DbSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache of circle posts, one list per key (a feed channel or a personal page), newest first.
 */
public class QuanziHSQLDataMan extends DbSupport {
	private static QuanziHSQLDataMan dbDataManager;

	private QuanziHSQLDataMan() {

	}

	public static synchronized QuanziHSQLDataMan getDbDataManager() {
		if (dbDataManager == null) {
			dbDataManager = new QuanziHSQLDataMan();
			dbDataManager.checkQuanziMsg();
		}
		return dbDataManager;
	}

	public void checkQuanziMsg() {
		try {
			getSystemDbContext().queryList("select * from quanzi_msg limit 1", new String[0]);
		} catch (Exception e) {
			getSystemDbContext().execSQL("create table quanzi_msg(msgId bigint,qkey varchar(200),time bigint,"
					+ "content text);");
		}
	}

	public List<QuanziMsg> listQuanziMsg(String key, int from, int size) {
		// Ties on time put the higher msgId first; unparsable rows are logged and left out, so a
		// page can hold fewer rows than size.
		List<String[]> datas = getSystemDbContext().queryList(
				"select content from quanzi_msg where qkey = ? order by time desc,msgId desc limit ?,?",
				new String[] { key, String.valueOf(from), String.valueOf(size) });
		List<QuanziMsg> msgs = new ArrayList<QuanziMsg>();
		for (String[] data : datas) {
			try {
				msgs.add(EToolMan.getMananger().getGson().fromJson(data[0], QuanziMsg.class));
			} catch (Exception e) {
				Log.w("quanzisql", e);
			}
		}
		return msgs;
	}

	/**
	 * Posts already stored under key are skipped.
	 */
	public void saveActicles(List<QuanziMsg> msgs, String key) {
		for (QuanziMsg msg : msgs) {
			String id = String.valueOf(msg.getId());
			// Duplicates are checked per key, so the same post can be stored under several keys;
			// this costs one query per post.
			if (getSystemDbContext().queryList("select msgId from quanzi_msg where msgId = ? and qkey = ?",
					new String[] { id, key }).size() > 0) {
				continue;
			}
			getSystemDbContext().executeSQL("insert into quanzi_msg(msgId,qkey,time,content) values(?,?,?,?)",
					new String[] { id, key, String.valueOf(msg.getCreateTime()),
							EToolMan.getMananger().getGson().toJson(msg) });
		}
	}
}
