package com.v.zy.mobile.listener;

/** Listeners that outlive a request: the screen waiting for a QQ share result. Released when the screen closes. */
public final class ListenerHub {
	private static ShareListener shareListener;

	private ListenerHub() {
	}

	public static synchronized void setShareListener(ShareListener listener) {
		shareListener = listener;
	}

	public static synchronized ShareListener getShareListener() {
		return shareListener;
	}

	public static synchronized void release() {
		shareListener = null;
	}
}
