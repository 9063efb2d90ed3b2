package com.v.zy.model;

/** A place in a book: the book and its chapter. */
public class VZyCatalog {
	private Long bookId;
	private Long chapterId;

	public long getBookId() {
		return bookId == null ? 0 : bookId;
	}

	public long getChapterId() {
		return chapterId == null ? 0 : chapterId;
	}
}
