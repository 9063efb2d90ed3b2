package com.v.zy.model;

/** A test paper: its pages, one answer image each. */
public class VZyTestPaper {
	private Long id;
	private String name;
	private VZyTestPaperAnswerList answerList = new VZyTestPaperAnswerList();

	public long getId() {
		return id == null ? 0 : id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public VZyTestPaperAnswerList getAnswerList() {
		return answerList;
	}
}
