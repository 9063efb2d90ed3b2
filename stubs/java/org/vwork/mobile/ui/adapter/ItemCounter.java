// Stand-in for the org.vwork UI framework (not served): view types of the framework adapter (default 0 of 1).
package org.vwork.mobile.ui.adapter;

import android.view.View;

public interface ItemCounter {
	int getItemViewType(View parent, int position);

	int getViewTypeCount(View parent);
}
