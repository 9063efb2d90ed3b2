// Stand-in for the QQ open SDK (a share service, not served). There is no QQ app here, so a share opens its web
// page (params "targetUrl") in a browser: complete once the browser is started, "打开浏览器失败" when none can be.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class Tencent {
	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		openInBrowser(activity, params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		openInBrowser(activity, params, listener);
	}

	private void openInBrowser(Activity activity, Bundle params, IUiListener listener) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(params.getString("targetUrl"))));
			listener.onComplete(null);
		} catch (ActivityNotFoundException e) {
			listener.onError(new UiError(-6, "打开浏览器失败", e.getMessage()));
		}
	}
}
