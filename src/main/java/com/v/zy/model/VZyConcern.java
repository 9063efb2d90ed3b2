/*
 * Links a user id to a book id; uid can only be set, and a missing bookId reads as 0.
 */
package com.v.zy.model;

/** A user following a book. */
public class VZyConcern {
	private Long uid;
	private Long bookId;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getBookId() {
		return bookId == null ? 0 : bookId;
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}
}
