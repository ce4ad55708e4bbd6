/*
 * Serializable holder for one question: its text, five option strings q1 to q5 and an int answer,
 * each exposed to Gson with a plain getter and setter.
 */
package com.tormevex.etool.question;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Question implements Serializable {
	/**
	 * A fixed version id keeps serialized copies readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	@Expose
	private String question;
	@Expose
	private String q1;
	@Expose
	private String q2;
	@Expose
	private String q3;
	@Expose
	private String q4;
	@Expose
	private String q5;
	/**
	 * Being a primitive, answer reads as 0 when the JSON has no such key.
	 */
	@Expose
	private int answer;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getQ1() {
		return q1;
	}

	public void setQ1(String q1) {
		this.q1 = q1;
	}

	public String getQ2() {
		return q2;
	}

	public void setQ2(String q2) {
		this.q2 = q2;
	}

	public String getQ3() {
		return q3;
	}

	public void setQ3(String q3) {
		this.q3 = q3;
	}

	public String getQ4() {
		return q4;
	}

	public void setQ4(String q4) {
		this.q4 = q4;
	}

	public String getQ5() {
		return q5;
	}

	public void setQ5(String q5) {
		this.q5 = q5;
	}

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}
}
