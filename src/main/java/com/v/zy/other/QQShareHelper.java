/*
 * Sends a share to Qzone or to a QQ chat through the QQ SDK and passes the SDK's answer to the
 * screen's ShareListener. Each share first registers the listener in ListenerHub. It then builds a
 * Tencent instance from qqConfig's app id, so ShareManager's settings must already be loaded. It
 * hands the SDK a callback that looks the listener up again when QQ answers.
 */
package com.v.zy.other;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.v.zy.mobile.listener.ListenerHub;
import com.v.zy.mobile.listener.ShareListener;

/** QQ sharing through the QQ SDK; the result reaches the screen's ShareListener while that screen is open. */
public class QQShareHelper {
	public void shareToQzone(Activity activity, Bundle params, ShareListener listener) {
		tencent(activity, listener).shareToQzone(activity, params, resultListener(4));
	}

	public void shareToQQ(Activity activity, Bundle params, ShareListener listener) {
		tencent(activity, listener).shareToQQ(activity, params, resultListener(3));
	}

	private Tencent tencent(Activity activity, ShareListener listener) {
		// Stored before the SDK call because the callbacks keep no reference to the listener; they
		// reach whichever listener ListenerHub holds when QQ answers.
		ListenerHub.setShareListener(listener);
		return Tencent.createInstance(ShareManager.getInstance().qqConfig.getAppId(), activity.getApplicationContext());
	}

	/** code: what onShareResult hears on success, 4 for Qzone, 3 for QQ. */
	private IUiListener resultListener(final int code) {
		return new IUiListener() {
			@Override
			public void onComplete(Object response) {
				// Read at callback time; when ListenerHub holds no listener, the result is dropped
				// without notice.
				ShareListener listener = ListenerHub.getShareListener();
				if (listener != null) {
					listener.onShareResult(code, response);
				}
			}

			@Override
			public void onError(UiError error) {
				ShareListener listener = ListenerHub.getShareListener();
				if (listener != null) {
					listener.onShareError(error.errorMessage);
				}
			}

			@Override
			public void onCancel() {
				ShareListener listener = ListenerHub.getShareListener();
				if (listener != null) {
					listener.onShareCancel();
				}
			}
		};
	}
}
