package com.v.zy.mobile.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/** A list inside a book page's ScrollView keeps the touches that start on it. */
public class AnswerListTouchListener implements View.OnTouchListener {
	private final ScrollView scroll;

	public AnswerListTouchListener(ScrollView scroll) {
		this.scroll = scroll;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		scroll.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
		return false;
	}
}
