package com.v.zy.model;

import java.util.ArrayList;
import java.util.List;

/** Base of the model lists: a list that the server's JSON arrays fill directly. */
public class VZyList<T> extends ArrayList<T> {
	public int getCount() {
		return size();
	}

	public List<T> getValues() {
		return this;
	}
}
