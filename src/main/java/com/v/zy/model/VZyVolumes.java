package com.v.zy.model;

/** A volume of a textbook series (first, second ...), typed by the grades it belongs to. */
public class VZyVolumes {
	private Long id;
	private String name;
	private Integer type;

	public long getId() {
		return id == null ? 0 : id;
	}

	public String getName() {
		return name;
	}

	public boolean hasType() {
		return type != null;
	}

	public int getType() {
		return type == null ? 0 : type;
	}
}
