/*
 * Reads and writes two tables through the inherited getSystemDbContext, passing every SQL
 * parameter as a string. Saving serializes an article with the Expose-only Gson into content.
 * Listing selects only content, and toActicles rebuilds each article from that first column.
 * Paging uses limit/offset, with from as the offset and size as the count.
 */
package com.tormevex.etool.baike;

import com.tormevex.etool.EToolMan;

import java.util.ArrayList;
import java.util.List;

/**
 * Cached articles (baike_acticle, by channel) and favourites (favorite_baike_acticle, channel holds
 * the user's openId). Each row keeps the article as Gson JSON in content. A DbContext closes the
 * database after one statement, so every statement takes a new one.
 */
public class BaikeHSQLDataMan extends DbSupport {
	private static BaikeHSQLDataMan dbDataManager;

	private BaikeHSQLDataMan() {
	}

	public static BaikeHSQLDataMan getDbDataManager() {
		if (dbDataManager == null) {
			dbDataManager = new BaikeHSQLDataMan();
		}
		return dbDataManager;
	}

	/**
	 * Column 0 must hold the stored JSON, as both list queries select only content.
	 */
	private List<BaikeActicle> toActicles(List<String[]> datas) {
		List<BaikeActicle> las = new ArrayList<BaikeActicle>();
		for (String[] data : datas) {
			las.add(EToolMan.getMananger().getGson().fromJson(data[0], BaikeActicle.class));
		}
		return las;
	}

	/**
	 * Returns the newest article ids first. For example, from 20 and size 10 returns rows 21 to 30
	 * of that channel.
	 */
	public List<BaikeActicle> listActicle(String channel, int from, int size) {
		String sql = "select content from baike_acticle where channel = ? order by acticleId desc limit ? offset ?";
		// Parameters follow the placeholders: size binds to limit and from to offset.
		return toActicles(getSystemDbContext().queryList(sql, new String[]{channel, String.valueOf(size), String.valueOf(from)}));
	}

	public void saveActicles(List<BaikeActicle> las, String channel) {
		for (BaikeActicle la : las) {
			saveUniqueActicle(la, channel);
		}
	}

	/**
	 * Keeps one row per article and channel.
	 */
	public void saveUniqueActicle(BaikeActicle la, String channel) {
		String sql = "select id from baike_acticle where acticleId = ? and channel = ?";
		String id = String.valueOf(la.getId());
		// If a row for this article id and channel already exists, the article is skipped, not
		// updated, so the stored JSON keeps the first saved version.
		if (getSystemDbContext().queryList(sql, new String[]{id, channel}).size() > 0) {
			return;
		}
		String insertSQL = "insert into baike_acticle(acticleId,time,title,channel,content) values(?,?,?,?,?)";
		// time is the save moment in ms, but the channel list orders by acticleId, not by this
		// time.
		getSystemDbContext().executeSQL(insertSQL, new String[]{id, String.valueOf(System.currentTimeMillis()),
				la.getTitle(), channel, EToolMan.getMananger().getGson().toJson(la)});
	}

	public List<BaikeActicle> listFavoriteActicle(String openId, int from, int size) {
		// Newest favourite first, by save time.
		String sql = "select content from favorite_baike_acticle where channel = ? order by time desc limit ? offset ?";
		return toActicles(getSystemDbContext().queryList(sql,
				new String[]{openId, String.valueOf(size), String.valueOf(from)}));
	}

	public void saveFavoriteActicle(BaikeActicle la, String openId) {
		// No existence check is made here; isExistFavoriteActicle answers that separately.
		String insertSQL = "insert into favorite_baike_acticle(acticleId,time,title,channel,content) values(?,?,?,?,?)";
		getSystemDbContext().executeSQL(insertSQL, new String[]{String.valueOf(la.getId()),
				String.valueOf(System.currentTimeMillis()), la.getTitle(), openId,
				EToolMan.getMananger().getGson().toJson(la)});
	}

	public boolean isExistFavoriteActicle(Long id) {
		// Matches by article id across all users' rows, since channel (the openId) is not in the
		// filter.
		String sql = "select id from favorite_baike_acticle where acticleId = ?";
		return getSystemDbContext().queryList(sql, new String[]{String.valueOf(id)}).size() > 0;
	}

	public void deleteFavoriteActicle(Long id) {
		// Deletes every favourite row with this article id, whatever its openId.
		String sql = "delete from favorite_baike_acticle where acticleId = ?";
		getSystemDbContext().executeSQL(sql, new String[]{String.valueOf(id)});
	}

	/**
	 * 0 when the count does not parse.
	 */
	public int listFavorBaikeSize() {
		try {
			// The count covers every openId, not only one user.
			return Integer.parseInt(getSystemDbContext().queryUnique("select count(*) from favorite_baike_acticle", new String[]{}));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
