/*
 * Keeps the user's qcode, line and name in preferences and sends the user bind request. A user
 * counts as bound once a non-empty qcode is stored. login and bind both post a new User to the
 * same bind URL through the full-URL handle.
 */
package com.tormevex.gaokao.dta;

import android.text.TextUtils;

public class UserDataMan extends SuperDataMan {

	private static UserDataMan userDataMan;

	private UserDataMan() {
	}

	public synchronized static UserDataMan getUserDataMan() {
		if (userDataMan == null) {
			userDataMan = new UserDataMan();
		}
		return userDataMan;
	}

	public String getQcode() {
		return getPref("user_qcode", "");
	}

	public String getTodayInfo() {
		return getPref("user_line", "");
	}

	public String getUserName() {
		return getPref("user_name", "");
	}

	public void saveUser(User user) {
		savePref("user_qcode", user.getQcode());
		// The stored line is what getTodayInfo later returns.
		savePref("user_line", user.getLine());
		savePref("user_name", user.getUserName());
	}

	public boolean isBind() {
		String qcode = getPref("user_qcode", "");
		// A missing key yields the default, which TextUtils.isEmpty treats as unbound, as it does
		// null.
		return TextUtils.isEmpty(qcode) == false;
	}

	public void login(final HttpModuleHandleListener httpModuleHandleListener)
    {

		// No fields are set, so the body holds whatever ReflectionUtil derives from a fresh User,
		// plus aid and imei.
		User data = new User();
		String url = "http://host-one.example/tataeraapi/bind.s?module=user&viewid=binduser&";

		handle(url, data, httpModuleHandleListener);
	}

	public void bind(final HttpModuleHandleListener httpModuleHandleListener)
    {

		User data = new User();
		String url = "http://host-one.example/tataeraapi/bind.s?module=user&viewid=binduser&";

		handle(url, data, httpModuleHandleListener);
	}

}
