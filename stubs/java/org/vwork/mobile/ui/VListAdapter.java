// Stand-in for the org.vwork UI framework (not served): the adapter the framework sets on each ListView that an
// ItemProvider activity binds. Rows come from createItem and bindView, clicks go to ItemBinder items.
package org.vwork.mobile.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import org.vwork.mobile.ui.adapter.ItemBinder;
import org.vwork.mobile.ui.adapter.ItemCounter;
import org.vwork.mobile.ui.adapter.ItemProvider;
import org.vwork.mobile.ui.utils.VLayoutTag;

class VListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private final Context context;
	private final ItemProvider provider;
	private final View parent;

	VListAdapter(Context context, ItemProvider provider, View parent) {
		this.context = context;
		this.provider = provider;
		this.parent = parent;
	}

	@Override
	public int getCount() {
		return provider.getItemCount(parent);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return provider instanceof ItemCounter ? ((ItemCounter) provider).getItemViewType(parent, position) : 0;
	}

	@Override
	public int getViewTypeCount() {
		return provider instanceof ItemCounter ? ((ItemCounter) provider).getViewTypeCount(parent) : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		VListItem item;
		if (convertView == null) {
			item = provider.createItem(parent, position, getItemViewType(position));
			int layout = item.getClass().getAnnotation(VLayoutTag.class).value();
			convertView = LayoutInflater.from(context).inflate(layout, group, false);
			VViewBinder.bind(item, VListItem.class, convertView, null);
			item.adapter = this;
			convertView.setTag(item);
		} else {
			item = (VListItem) convertView.getTag();
		}
		item.bindView(position);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		if (view.getTag() instanceof ItemBinder) {
			((ItemBinder) view.getTag()).onItemClick(position, view);
		}
	}
}
