// Stand-in for the org.vwork framework (not served): delivers posted notifications on the main thread.
package org.vwork.notify;

import android.os.Handler;
import android.os.Looper;

import org.vwork.notify.listener.ActionCallback;

import java.util.ArrayList;
import java.util.List;

public final class VNotificationCenter {
	private static final List<String> keys = new ArrayList<String>();
	private static final List<ActionCallback> callbacks = new ArrayList<ActionCallback>();

	private VNotificationCenter() {
	}

	public static synchronized void register(String key, ActionCallback callback) {
		keys.add(key);
		callbacks.add(callback);
	}

	public static synchronized void unregister(ActionCallback callback) {
		for (int i = callbacks.size() - 1; i >= 0; i--) {
			if (callbacks.get(i) == callback) {
				keys.remove(i);
				callbacks.remove(i);
			}
		}
	}

	public static void post(final String key, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<ActionCallback> targets = new ArrayList<ActionCallback>();
				synchronized (VNotificationCenter.class) {
					for (int i = 0; i < keys.size(); i++) {
						if (keys.get(i).equals(key)) {
							targets.add(callbacks.get(i));
						}
					}
				}
				for (ActionCallback callback : targets) {
					callback.onNotify(key, data);
				}
			}
		});
	}
}
