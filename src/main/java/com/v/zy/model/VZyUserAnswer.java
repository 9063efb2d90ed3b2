package com.v.zy.model;

/** An answer a user uploaded: its images and who sent it when. */
public class VZyUserAnswer {
	private Long id;
	private String userNickname;
	private String userHead;
	private String uploadTime;
	private VZyUserAnswerPathList answerList = new VZyUserAnswerPathList();

	public long getId() {
		return id == null ? 0 : id;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public boolean hasUserHead() {
		return userHead != null;
	}

	public String getUserHead() {
		return userHead;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public VZyUserAnswerPathList getAnswerList() {
		return answerList;
	}
}
