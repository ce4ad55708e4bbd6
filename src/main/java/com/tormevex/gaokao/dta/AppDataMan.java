/*
 * Keeps one lazily created instance of the shared request and preference base; the synchronized
 * getter stops concurrent first calls from creating two.
 */
package com.tormevex.gaokao.dta;

public class AppDataMan extends SuperDataMan {

	private static AppDataMan appDataMan;

	private AppDataMan() {
	}

	public synchronized static AppDataMan getAppDataMan() {
		if (appDataMan == null) {
			appDataMan = new AppDataMan();
		}
		return appDataMan;
	}
}
