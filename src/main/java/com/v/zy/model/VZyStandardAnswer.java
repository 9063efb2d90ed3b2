package com.v.zy.model;

/** The standard answer of a chapter: its image paths, separated by "|". */
public class VZyStandardAnswer {
	private Long id;
	private Long chapterId;
	private String answers;

	public long getId() {
		return id == null ? 0 : id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getChapterId() {
		return chapterId == null ? 0 : chapterId;
	}

	public String getAnswers() {
		return answers;
	}
}
