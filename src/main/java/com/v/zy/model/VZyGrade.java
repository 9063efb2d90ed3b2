package com.v.zy.model;

/** A school grade; type 3 and 4 grades have their own volumes. */
public class VZyGrade {
	private Long id;
	private String name;
	private Integer type;

	public long getId() {
		return id == null ? 0 : id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type == null ? 0 : type;
	}
}
