// Stand-in for the org.vwork UI framework (not served): a dialog with its layout from @VLayoutTag, its @VViewTag
// fields bound and, for a ViewUpdater, the clicks of those views.
package org.vwork.mobile.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import org.vwork.mobile.ui.adapter.ViewUpdater;
import org.vwork.mobile.ui.utils.VLayoutTag;

public abstract class VDialog {
	private Dialog dialog;

	final void show(Activity activity) {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View root = LayoutInflater.from(activity).inflate(getClass().getAnnotation(VLayoutTag.class).value(), null);
		dialog.setContentView(root);
		VViewBinder.bind(this, VDialog.class, root, this instanceof ViewUpdater ? (ViewUpdater) this : null);
		initView(activity);
		dialog.show();
	}

	/** Runs once the views are bound, before the dialog shows. */
	protected void initView(Context context) {
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
