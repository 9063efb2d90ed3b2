package com.v.zy.mobile.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateUtil {
	private DateUtil() {
	}

	/**
	 * Whole days from the first date to the second ("yyyy-MM-dd", a time after it is ignored);
	 * negative when the second is earlier, 0 when either is missing or unreadable.
	 */
	public static int daysBetween(String from, String to) {
		if (from == null || to == null) {
			return 0;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		try {
			long millis = format.parse(to).getTime() - format.parse(from).getTime();
			return (int) Math.round(millis / (24.0 * 60 * 60 * 1000));
		} catch (ParseException e) {
			return 0;
		}
	}
}
