// Stand-in for the org.vwork UI framework (not served): a list item that handles the click on its row.
package org.vwork.mobile.ui.adapter;

import android.view.View;

public interface ItemBinder {
	void onItemClick(int position, View view);
}
