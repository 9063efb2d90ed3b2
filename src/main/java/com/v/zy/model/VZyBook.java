/*
 * Holds a textbook's fields as boxed values so that absent ones stay null. The numeric getters
 * read a missing value as 0, and the has methods tell a missing object or string from a present
 * one.
 */
package com.v.zy.model;

/** A textbook; also the query of a book search, with its filters (-1 = any) and page. */
public class VZyBook {
	private Long id;
	private String name;
	private Long type;
	private Long gradeId;
	private Long subjectId;
	private Long bookVersionId;
	private Long volumesId;
	private String press;
	private String coverPhoto;
	private String coverPhotoThumbnail;
	private Integer concernNum;
	private VZyCatalog catalogInfo;
	/**
	 * page and numPerPage have only setters, for the paging of a search query.
	 */
	private Integer page;
	private Integer numPerPage;

	public long getId() {
		// A missing id unboxes as 0, so a book without an id reads as id 0.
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

	public long getType() {
		return type == null ? 0 : type;
	}

	public long getGradeId() {
		return gradeId == null ? 0 : gradeId;
	}

	public void setGradeId(long gradeId) {
		this.gradeId = gradeId;
	}

	public long getSubjectId() {
		return subjectId == null ? 0 : subjectId;
	}

	public void setSubjectId(long subjectId) {
		this.subjectId = subjectId;
	}

	public void setBookVersionId(long bookVersionId) {
		this.bookVersionId = bookVersionId;
	}

	public long getVolumesId() {
		return volumesId == null ? 0 : volumesId;
	}

	public void setVolumesId(long volumesId) {
		this.volumesId = volumesId;
	}

	/**
	 * press, coverPhoto and its thumbnail have no default value, so callers test the has method
	 * before using the getter's possibly null result.
	 */
	public boolean hasPress() {
		return press != null;
	}

	public String getPress() {
		return press;
	}

	public boolean hasCoverPhoto() {
		return coverPhoto != null;
	}

	public String getCoverPhoto() {
		return coverPhoto;
	}

	public boolean hasCoverPhotoThumbnail() {
		return coverPhotoThumbnail != null;
	}

	public String getCoverPhotoThumbnail() {
		return coverPhotoThumbnail;
	}

	public boolean hasConcernNum() {
		return concernNum != null;
	}

	/**
	 * A missing count reads as 0; hasConcernNum tells that apart from a real 0.
	 */
	public int getConcernNum() {
		return concernNum == null ? 0 : concernNum;
	}

	public boolean hasCatalogInfo() {
		return catalogInfo != null;
	}

	public VZyCatalog getCatalogInfo() {
		return catalogInfo;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setNumPerPage(int numPerPage) {
		this.numPerPage = numPerPage;
	}
}
