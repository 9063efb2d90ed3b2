package com.v.zy.model;

/** Where a report comes from. */
public enum VZySourceType {
	ANDROID(1);

	private final int value;

	VZySourceType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
