package com.v.zy.mobile.listener;

import android.content.Context;

import org.vwork.mobile.ui.VActivity;

/** A request listener of a screen: a failure shows the server's message, or a network error. */
public abstract class ScreenRequestListener<A extends VActivity> extends RequestListener {
	protected final A activity;

	public ScreenRequestListener(Context context, A activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onFailed(Object result) {
		activity.showToast((String) result);
	}

	@Override
	public void onException(Object exObj) {
		activity.showToast("网络请求错误");
	}
}
