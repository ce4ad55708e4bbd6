/*
 * Shares one lazily created DbSupport, so callers reuse one helper and one default path.
 */
package com.tormevex.gaokao.db;

public class HSQLDataMan extends DbSupport {
	private static HSQLDataMan dbDataManager = null;

	private HSQLDataMan() {
	}

	public static HSQLDataMan getDbDataManager() {
		if (dbDataManager == null)
			dbDataManager = new HSQLDataMan();
		return dbDataManager;
	}

}
