/*
 * Holds a subject's id, read as 0 when missing, and its name.
 */
package com.v.zy.model;

/** A school subject. */
public class VZySubject {
	private Long id;
	private String name;

	public long getId() {
		return id == null ? 0 : id;
	}

	public String getName() {
		return name;
	}
}
