/*
 * Keeps messages in a local table named msg. Each row holds the message's updateTime and id, the
 * openId of the user signed in at save time, a read flag, and the full message as Gson JSON. The
 * singleton makes sure the table exists on first use. saveMsg skips duplicates, listMsg pages the
 * current user's rows newest first, and the other calls mark, delete or count rows by updateTime
 * or openId.
 */
package com.tormevex.etool.msg;

import android.util.Log;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.user.DbSupport;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of this device, one row per message keyed by its updateTime, kept with the openId of the
 * user signed in when it arrived.
 */
public class MsgSQLDataMan extends DbSupport {
	private static MsgSQLDataMan dbDataManager;

	private MsgSQLDataMan() {

	}

	public static synchronized MsgSQLDataMan getDbDataManager() {
		if (dbDataManager == null) {
			dbDataManager = new MsgSQLDataMan();
			dbDataManager.checkMsg();
		}
		return dbDataManager;
	}

	/**
	 * Probes the table with a one-row query; any exception is taken as a missing table, which is
	 * then created.
	 */
	public void checkMsg() {
		try {
			getSystemDbContext().queryList("select * from msg limit 1", new String[0]);
		} catch (Exception e) {
			getSystemDbContext().execSQL("create table msg(updateTime bigint,msgId bigint,openId varchar(200),"
					+ "readed int,content text);");
		}
	}

	private String getOpenId() {
		User user = UserDataMan.getUserDataMan().getUser();
		// A signed-out state maps to an empty openId, so such messages are filed and listed under
		// the empty string.
		return user == null ? "" : user.getOpenId();
	}

	/**
	 * false when a message of the same updateTime is already stored for this user.
	 */
	public boolean saveMsg(Msg msg) {
		String openId = getOpenId();
		String time = String.valueOf(msg.getUpdateTime());
		List<String[]> datas = getSystemDbContext().queryList(
				"select msgId from msg where updateTime = ? and openId = ?", new String[] { time, openId });
		// Example: a message with updateTime 1700 already stored for openId A is rejected, yet the
		// same message is still stored for openId B.
		if (datas.size() > 0) {
			return false;
		}
		String content = EToolMan.getMananger().getGson().toJson(msg);
		getSystemDbContext().executeSQL("insert into msg(updateTime,msgId,openId,readed,content) values(?,?,?,0,?)",
				new String[] { time, String.valueOf(msg.getId()), openId, content });
		return true;
	}

	/**
	 * The signed-in user's messages, newest first.
	 */
	public List<Msg> listMsg(int from, int size) {
		// from is a row offset and size a row count, so 20,20 yields the second page of twenty.
		List<String[]> datas = getSystemDbContext().queryList(
				"select content,readed from msg where openId = ? order by updateTime desc limit ?,?",
				new String[] { getOpenId(), String.valueOf(from), String.valueOf(size) });
		List<Msg> msgs = new ArrayList<Msg>();
		for (String[] data : datas) {
			try {
				Msg msg = EToolMan.getMananger().getGson().fromJson(data[0], Msg.class);
				// The column, not the JSON, decides readed; rows whose JSON fails to parse are
				// logged and skipped.
				msg.setReaded("1".equals(data[1]));
				msgs.add(msg);
			} catch (Exception e) {
				Log.w("msgsql", e);
			}
		}
		return msgs;
	}

	/**
	 * This and setMsgReadedByTime match on updateTime alone, whatever the openId.
	 */
	public void deleteMsgByUpdateTime(Long updateTime) {
		getSystemDbContext().executeSQL("delete from msg where updateTime = ?",
				new String[] { String.valueOf(updateTime) });
	}

	public void setMsgReadedByTime(Long updateTime) {
		getSystemDbContext().executeSQL("update msg set readed = 1 where updateTime = ?",
				new String[] { String.valueOf(updateTime) });
	}

	public int getUnReadedMsgNum(String openId) {
		// A null openId counts the empty-string user's unread rows; a result that does not parse
		// as a number gives 0.
		String n = getSystemDbContext().queryUnique("select count(*) from msg where openId = ? and readed = 0",
				new String[] { openId == null ? "" : openId });
		try {
			return Integer.parseInt(n);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
