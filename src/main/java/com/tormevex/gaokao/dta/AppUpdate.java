package com.tormevex.gaokao.dta;

import com.google.gson.annotations.Expose;

/**
 * The newest version the update server offers: title, download url, remark and version.
 */
public class AppUpdate {

	@Expose
	private String title;
	@Expose
	private String url;
	@Expose
	private String remark;
	@Expose
	private String ver;
	@Expose
	private int verCode;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public int getVerCode() {
		return verCode;
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}
}
