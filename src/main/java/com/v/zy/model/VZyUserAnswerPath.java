package com.v.zy.model;

/** One image of a user answer: its path on the server. */
public class VZyUserAnswerPath {
	private String answer;

	public String getAnswer() {
		return answer;
	}
}
