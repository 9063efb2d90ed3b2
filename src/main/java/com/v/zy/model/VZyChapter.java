package com.v.zy.model;

/** A chapter of a book; type 0 is a heading in a practice book. */
public class VZyChapter {
	private Long id;
	private String name;
	private Integer type;
	private Integer questionSolveCount;
	private Integer answerFlag;

	public long getId() {
		return id == null ? 0 : id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type == null ? 0 : type;
	}

	public int getQuestionSolveCount() {
		return questionSolveCount == null ? 0 : questionSolveCount;
	}

	public boolean hasAnswerFlag() {
		return answerFlag != null;
	}

	public int getAnswerFlag() {
		return answerFlag == null ? 0 : answerFlag;
	}
}
