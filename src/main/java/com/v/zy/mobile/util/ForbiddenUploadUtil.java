package com.v.zy.mobile.util;

import android.app.Activity;

import com.v.zy.mobile.AppSession;
import com.v.zy.mobile.activity.VZyAddBookAnswerWorkActivity;
import com.v.zy.mobile.activity.VZyOtherLoginActivity;

import org.vwork.mobile.ui.VActivity;
import org.vwork.mobile.ui.VParams;

/** Opens the upload screen for a signed-in user; a guest is sent to sign in first. */
public final class ForbiddenUploadUtil {
	private ForbiddenUploadUtil() {
	}

	/** mode 1 uploads answers to a book; the params are those of VZyAddBookAnswerWorkActivity. */
	public static void checkAndStartUpload(Activity activity, int mode, VParams params) {
		if (!AppSession.isLoggedIn()) {
			activity.startActivity(VActivity.createIntent(VZyOtherLoginActivity.class, null));
		} else if (mode == 1) {
			activity.startActivity(VActivity.createIntent(VZyAddBookAnswerWorkActivity.class, params));
		}
	}
}
