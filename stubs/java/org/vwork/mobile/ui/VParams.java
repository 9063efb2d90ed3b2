// Stand-in for the org.vwork UI framework (not served): the parameters handed to a screen, kept in memory.
package org.vwork.mobile.ui;

import org.vwork.utils.base.VParamKey;

import java.util.HashMap;

public class VParams {
	private final HashMap<VParamKey<?>, Object> values = new HashMap<VParamKey<?>, Object>();

	public <T> VParams set(VParamKey<T> key, T value) {
		values.put(key, value);
		return this;
	}

	@SuppressWarnings("unchecked")
	public <T> T get(VParamKey<T> key) {
		return values.containsKey(key) ? (T) values.get(key) : key.getDefault();
	}
}
