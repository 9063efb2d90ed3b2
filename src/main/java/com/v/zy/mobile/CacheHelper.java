/*
 * Creates one helper for the whole process on first request, bound to the application context.
 */
package com.v.zy.mobile;

import android.content.Context;

/** The app-wide cache helper, one per application. */
public class CacheHelper {
	private static CacheHelper instance;

	private final Context context;

	private CacheHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Synchronized so two first calls at once still create one instance; any context passed after
	 * the first is ignored.
	 */
	public static synchronized CacheHelper getInstance(Context context) {
		if (instance == null) {
			instance = new CacheHelper(context);
		}
		return instance;
	}
}
