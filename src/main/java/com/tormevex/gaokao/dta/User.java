/*
 * Plain bean for the bound user; every field carries @Expose, so Gson includes all three when
 * writing it out.
 */
package com.tormevex.gaokao.dta;

import com.google.gson.annotations.Expose;

/**
 * The bound user that UserDataMan posts and keeps in the preferences.
 */
public class User {

	@Expose
	private String qcode;
	@Expose
	private String line;
	@Expose
	private String userName;

	public String getQcode() {
		return qcode;
	}

	public void setQcode(String qcode) {
		this.qcode = qcode;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
