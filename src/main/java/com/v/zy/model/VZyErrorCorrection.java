/*
 * Holds the fields of an error report to send; all of them can only be set, through the setters.
 */
package com.v.zy.model;

/** An error report on a book's answers. */
public class VZyErrorCorrection {
	/**
	 * Boxed fields stay null until they are set, so unset ones remain absent.
	 */
	private Long bookId;
	private Long userId;
	private String answerType;
	private String info;
	private Integer sourceType;

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setAnswerType(String answerType) {
		this.answerType = answerType;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
}
