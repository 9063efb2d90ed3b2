package com.v.zy.mobile;

import android.content.Context;

import com.v.study.R;

/** The app's state while it runs. */
public final class AppSession {
	/** Folder under the app's storage that keeps the test paper images. */
	public static final String TEST_PAPER_DIR = "test_paper";

	private static String serverUrl;

	private AppSession() {
	}

	public static void init(Context context) {
		setServerUrl(context.getString(R.string.server_url));
	}

	public static String getServerUrl() {
		return serverUrl;
	}

	/** The backend's base URL, ending in "/"; the image paths the server names are read below it. */
	public static void setServerUrl(String url) {
		serverUrl = url;
	}
}
