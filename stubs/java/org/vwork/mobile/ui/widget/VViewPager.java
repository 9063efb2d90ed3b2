// Stand-in for the org.vwork UI framework (not served): a ViewPager whose touch intercepting a listener can veto.
package org.vwork.mobile.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VViewPager extends ViewPager {
	private OnTouchListener interceptTouchListener;

	public VViewPager(Context context) {
		super(context);
	}

	public VViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The listener answers whether the pager may take the gesture over from its page. */
	public void setOnInterceptTouchListener(OnTouchListener listener) {
		this.interceptTouchListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (interceptTouchListener != null && !interceptTouchListener.onTouch(this, event)) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
}
