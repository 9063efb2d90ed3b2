// Stand-in for the org.vwork UI framework (not served): one row of the framework adapter, its layout from @VLayoutTag.
// It declares no names that items call on their activity (getContext, getResources, openActivity ...).
package org.vwork.mobile.ui;

import android.widget.BaseAdapter;

public abstract class VListItem {
	BaseAdapter adapter;

	public abstract void bindView(int position);

	public BaseAdapter getAdapter() {
		return adapter;
	}
}
