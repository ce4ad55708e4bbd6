/*
 * Stores footprints in a footprint table of the system database. Each row holds the full Gson JSON
 * plus type, time and title columns. The singleton accessor makes sure the table exists before
 * first use. saveFootPrint appends rows, and listFootPrint pages them newest first, rebuilding
 * objects from the JSON alone.
 */
package com.tormevex.etool.user;

import android.util.Log;

import com.tormevex.etool.EToolMan;

import java.util.ArrayList;
import java.util.List;

public class UserSQLDataMan extends DbSupport {
	private static UserSQLDataMan dbDataManager;

	private UserSQLDataMan() {

	}

	/**
	 * Builds the single instance lazily and runs checkWordBook once, before any caller can query.
	 */
	public static UserSQLDataMan getDbDataManager() {
		if (dbDataManager == null) {
			dbDataManager = new UserSQLDataMan();
			dbDataManager.checkWordBook();
		}
		return dbDataManager;
	}

	/**
	 * Any exception from the probe query is taken to mean the table is missing, and it triggers
	 * the create statement.
	 */
	public void checkWordBook() {
		try {
			getSystemDbContext().queryList(
					"select * from footprint limit 1", new String[0]);
		} catch (Exception e) {
			String sql = "create table footprint(fid bigint auto_increment,type int,"
					+ "content text, time bigint,title varchar(500),primary key(fid));";

			getSystemDbContext().execSQL(sql);
		}
	}

	public void saveFootPrint(FootPrint footPrint) {
		String content = EToolMan.getMananger().getGson().toJson(footPrint);
		// fid is computed inside the insert as the current maximum plus one, so an empty table
		// gives 1 and ids keep rising.
		getSystemDbContext().executeSQL(
				"insert into footprint(fid,type,content,time,title) values("
						+ "(select ifnull(max(fid),0)+1 from footprint),?,?,?,?)",
				new String[] { String.valueOf(footPrint.getType()),
						content, String.valueOf(footPrint.getTime()), footPrint.getTitle() });
	}

	public List<FootPrint> listFootPrint(int from,int size){
		List<String[]> datas =  getSystemDbContext().queryList(
				"select fid,time,title,content from footprint order by fid desc limit "+from+","+size,
				new String[0]);
	
		List<FootPrint> fps = new ArrayList<FootPrint>();
		// Rows whose JSON fails to parse are logged and skipped, so a page can hold fewer than
		// size items.
		for (String[] data : datas) {
			try{
			FootPrint fp = getFootPrint(data);
			fps.add(fp);
			}catch(Exception e){
				Log.w("usersql",e);
			}
		}
		return fps;
	}

	
	public FootPrint getFootPrint(String[] data){
		// Index 3 is content because of the column order in listFootPrint's select; the other
		// columns are not read back.
		String content = data[3];
		return EToolMan.getMananger().getGson().fromJson(content, FootPrint.class);
	}

	public void deleteFootPrint(Long id) {
		String deleteSQL = "delete from footprint  where fid = ?";
		
		getSystemDbContext().executeSQL(deleteSQL,
				new String[] { String.valueOf(id) });

	}


	public int listFootPrintSize() { 
		List<String[]> datas =  getSystemDbContext().queryList(
				"select count(*) from footprint ", new String[0]);
		// Returns 0 when no row comes back or the count is not a number.
		if(datas!=null && datas.size()>0){
		try{
			return Integer.parseInt(datas.get(0)[0]);
		}catch(NumberFormatException e){}
		}
		return 0;
	}

}
