// Stand-in for the org.vwork UI framework (not served): rows of the framework adapter of each bound ListView.
package org.vwork.mobile.ui.adapter;

import android.view.View;

import org.vwork.mobile.ui.VListItem;

public interface ItemProvider {
	VListItem createItem(View parent, int position, int viewType);

	int getItemCount(View parent);
}
