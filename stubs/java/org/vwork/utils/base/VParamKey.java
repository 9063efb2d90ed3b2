// Stand-in for the org.vwork framework (not served): the typed key of a screen parameter.
package org.vwork.utils.base;

public class VParamKey<T> {
	private final T defaultValue;

	public VParamKey(T defaultValue) {
		this.defaultValue = defaultValue;
	}

	public T getDefault() {
		return defaultValue;
	}
}
