package com.v.zy.mobile.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The answer of a backend request, on the main thread: onSuccess with the result, onFailed with the
 * server's message, onException when the request itself failed. A listener built with an activity is
 * not called once that activity is finishing, nor once isWanted() answers false.
 */
public abstract class RequestListener {
	public static final int SUCCESS = 0;
	public static final int FAILED = 1;
	public static final int EXCEPTION = 2;

	private final Context context;

	public RequestListener() {
		this(null);
	}

	public RequestListener(Context context) {
		this.context = context;
	}

	public abstract void onSuccess(Object result);

	public abstract void onFailed(Object result);

	public abstract void onException(Object exObj);

	/** False once the answer is no longer wanted. */
	protected boolean isWanted() {
		return true;
	}

	/** Hands the outcome over to the main thread. */
	public final void post(final int outcome, final Object value) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				dispatch(outcome, value);
			}
		});
	}

	/** Calls the method of the outcome, on the main thread. */
	public final void dispatch(int outcome, Object value) {
		if (context instanceof Activity && ((Activity) context).isFinishing() || !isWanted()) {
			return;
		}
		if (outcome == SUCCESS) {
			onSuccess(value);
		} else if (outcome == FAILED) {
			onFailed(value);
		} else {
			onException(value);
		}
	}
}
