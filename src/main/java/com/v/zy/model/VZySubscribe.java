package com.v.zy.model;

/** A user subscribing to a book, and since when. */
public class VZySubscribe {
	private Long uid;
	private Long bookId;
	private String time;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getBookId() {
		return bookId == null ? 0 : bookId;
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}

	public boolean hasTime() {
		return time != null;
	}

	public String getTime() {
		return time;
	}
}
