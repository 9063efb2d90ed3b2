package com.v.zy.mobile.listener;

import android.content.Context;

import com.v.zy.mobile.dialog.VZyDownloadAnswerDialog;

import org.vwork.mobile.ui.VActivity;

/** A step of an answer download: a failure closes its progress dialog and shows the message. */
public abstract class DownloadStepCallback<A extends VActivity> extends ScreenRequestListener<A> {
	protected final VZyDownloadAnswerDialog dialog;

	public DownloadStepCallback(Context context, A activity, VZyDownloadAnswerDialog dialog) {
		super(context, activity);
		this.dialog = dialog;
	}

	/**
	 * A step of a download is dropped once a newer download of the page began: that one reset the
	 * page's shared indexes and cancel flag, and goes on alone.
	 */
	@Override
	protected boolean isWanted() {
		return dialog.isNewest();
	}

	@Override
	public void onFailed(Object result) {
		dialog.dismiss();
		super.onFailed(result);
	}

	@Override
	public void onException(Object exObj) {
		dialog.dismiss();
		super.onException(exObj);
	}
}
