package com.v.zy.model;

/** One page of a test paper: the path of its image on the server, such as "storage/paper/1.png". */
public class VZyTestPaperAnswer {
	private String answer;

	public String getAnswer() {
		return answer;
	}
}
