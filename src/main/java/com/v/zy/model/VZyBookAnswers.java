/*
 * Groups what the server sends for one book's answers. The four lists start as empty lists rather
 * than null.
 */
package com.v.zy.model;

/** A book's answers for a user: chapters, standard and user answers, and the user's subscription. */
public class VZyBookAnswers {
	private Integer answerStatus;
	private String updateTime;
	/**
	 * subscribe has no initial value, so it is null unless it was set.
	 */
	private VZySubscribe subscribe;
	private VZyChapterList chapterList = new VZyChapterList();
	private VZyChapterList userChapterList = new VZyChapterList();
	private VZyStandardAnswerList standardAnswerList = new VZyStandardAnswerList();
	private VZyUserAnswerList userAnswerList = new VZyUserAnswerList();

	public int getAnswerStatus() {
		// A missing status reads as 0.
		return answerStatus == null ? 0 : answerStatus;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public VZySubscribe getSubscribe() {
		return subscribe;
	}

	public VZyChapterList getChapterList() {
		return chapterList;
	}

	public VZyChapterList getUserChapterList() {
		return userChapterList;
	}

	public VZyStandardAnswerList getStandardAnswerList() {
		return standardAnswerList;
	}

	public VZyUserAnswerList getUserAnswerList() {
		return userAnswerList;
	}
}
