package com.v.zy.model;

/** A test paper: its pages, one answer image each. */
public class VZyTestPaper {
	private VZyTestPaperAnswerList answerList = new VZyTestPaperAnswerList();

	public VZyTestPaperAnswerList getAnswerList() {
		return answerList;
	}
}
