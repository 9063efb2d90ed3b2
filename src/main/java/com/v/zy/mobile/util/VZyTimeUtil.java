package com.v.zy.mobile.util;

import java.util.HashMap;

/** Times between marks of the same point. */
public final class VZyTimeUtil {
	private static final HashMap<Integer, Long> marks = new HashMap<Integer, Long>();

	private VZyTimeUtil() {
	}

	/** Marks the point now; answers the milliseconds since its last mark, 0 the first time. */
	public static synchronized long record(int point) {
		long now = System.currentTimeMillis();
		Long last = marks.put(point, now);
		return last == null ? 0 : now - last;
	}
}
