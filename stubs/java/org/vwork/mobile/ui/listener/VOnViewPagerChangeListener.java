// Stand-in for the org.vwork UI framework (not served): passes a VViewPager's page changes on to a listener.
package org.vwork.mobile.ui.listener;

import android.support.v4.view.ViewPager.OnPageChangeListener;

import org.vwork.mobile.ui.widget.VViewPager;

public class VOnViewPagerChangeListener implements OnPageChangeListener {
	private final OnPageChangeListener listener;

	/** The pager is the one the listener is set on; the stand-in needs nothing of it. */
	public VOnViewPagerChangeListener(OnPageChangeListener listener, VViewPager pager) {
		this.listener = listener;
	}

	@Override
	public void onPageSelected(int position) {
		listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		listener.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		listener.onPageScrolled(position, offset, offsetPixels);
	}
}
