/*
 * Serializable holder for one reading category: a boxed id, a category label and a code string,
 * each exposed to Gson and reached through a getter and setter.
 */
package com.tormevex.etool.read;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ReadCategory implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	private Long id;
	@Expose
	private String category;
	@Expose
	private String code;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
