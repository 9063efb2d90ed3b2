/*
 * Lays out all adapter items in one row, left to right, and rebuilds every child view on each
 * layout pass. The data observer, setAdapter and setSelection only request a layout. onLayout then
 * measures the items, shifts scrollX so that the selected item fits, clamps scrollX to the
 * content, and places the children moved left by it.
 */
package com.v.zy.mobile.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** A list laid out in one row, left to right; setSelection scrolls the row so that the item shows. */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int selection = -1;
	/**
	 * Pixels the row is shifted left; it is kept across layouts and clamped in onLayout.
	 */
	private int scrollX;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return selection >= 0 && selection < getChildCount() ? getChildAt(selection) : null;
	}

	@Override
	public void setSelection(int position) {
		selection = position;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// All children are dropped and fetched anew from the adapter on each pass, with no view
		// reuse.
		removeAllViewsInLayout();
		if (adapter == null) {
			return;
		}
		int height = bottom - top;
		int width = right - left;
		int x = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
			// A positive width is measured exactly; WRAP_CONTENT or MATCH_PARENT, both negative
			// constants, get an unbounded width.
			int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			// For example, with a view width of 300 and an item at x 400 of width 100: from
			// scrollX 0, min(0, 400) is 0 and max with 400 + 100 - 300 gives 200. The item then
			// spans 200 to 300, ending at the right edge.
			if (i == selection) {
				// the selected item is scrolled into view
				scrollX = Math.max(Math.min(scrollX, x), x + child.getMeasuredWidth() - width);
			}
			x += child.getMeasuredWidth();
		}
		// Keeps the row from scrolling past either end. When the content is narrower than the
		// view, x - width is negative and scrollX becomes 0.
		scrollX = Math.max(0, Math.min(scrollX, x - width));
		for (int i = 0, childLeft = -scrollX; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}
	}
}
