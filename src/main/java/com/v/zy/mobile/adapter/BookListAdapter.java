/*
 * Turns a replaceable list of books into list rows showing each book's name, its press or a
 * fallback text, and optionally its cover. Rows are inflated once and then reused through
 * convertView. The cover is loaded from a URL built from the session's thumbnail base and the
 * book's thumbnail path.
 */
package com.v.zy.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.v.study.R;
import com.v.zy.mobile.AppSession;
import com.v.zy.mobile.util.MyBitmapUtils;
import com.v.zy.model.VZyBook;

import java.util.ArrayList;
import java.util.List;

/** Rows of books: name and press, and the cover when showCover. */
public class BookListAdapter extends BaseAdapter {
	private final Context context;
	private final boolean showCover;
	/**
	 * Starts empty so getCount is 0 before setItems is called.
	 */
	private List<VZyBook> items = new ArrayList<VZyBook>();

	public BookListAdapter(Context context, boolean showCover) {
		this.context = context;
		this.showCover = showCover;
	}

	/**
	 * The list itself is kept, not a copy; rows change only once the caller notifies the adapter,
	 * for example with notifyDataSetChanged.
	 */
	public void setItems(List<VZyBook> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public VZyBook getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.book_list_item, parent, false);
		}
		VZyBook book = getItem(position);
		((TextView) convertView.findViewById(R.id.txt_book_name)).setText(book.getName());
		((TextView) convertView.findViewById(R.id.txt_book_press)).setText(book.hasPress() ? book.getPress()
				: context.getString(R.string.unknown_press));
		ImageView cover = (ImageView) convertView.findViewById(R.id.img_cover);
		// Set on every bind, because a reused row keeps whatever visibility it had before.
		cover.setVisibility(showCover ? View.VISIBLE : View.GONE);
		if (showCover) {
			// For thumbnail path "storage/cover/1.png" the URL is the server URL followed by that
			// path; a hidden cover skips the load entirely.
			MyBitmapUtils.display(context, cover, AppSession.coverThumbnailUrl + book.getCoverPhotoThumbnail(),
					R.drawable.img_loading, R.drawable.img_no_read);
		}
		return convertView;
	}
}
