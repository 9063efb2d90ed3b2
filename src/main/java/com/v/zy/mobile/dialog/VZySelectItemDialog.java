/*
 * Lists the names of the session's subjects (type 2) or of its book versions, one tappable
 * TextView each in itemsLayout. Tapping an item dismisses the dialog and calls the activity's
 * onItemSelected with the item's position and the type. The position indexes the same AppSession
 * list that was read here, so the activity must look it up there.
 */
package com.v.zy.mobile.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.v.study.R;
import com.v.zy.mobile.AppSession;
import com.v.zy.model.VZyBookVersion;
import com.v.zy.model.VZySubject;
import com.v.zy.other.VZyTitleSearchActivity;

import org.vwork.mobile.ui.VDialog;
import org.vwork.mobile.ui.utils.VLayoutTag;
import org.vwork.mobile.ui.utils.VViewTag;

import java.util.ArrayList;

/** Picks a subject (type 2) or a book version (type 12); the screen's onItemSelected hears the position and type. */
@VLayoutTag(R.layout.dialog_select_item)
public class VZySelectItemDialog extends VDialog {
	@VViewTag(R.id.list_items)
	private LinearLayout itemsLayout;

	private final VZyTitleSearchActivity activity;
	private final int type;

	public VZySelectItemDialog(VZyTitleSearchActivity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	protected void initView(Context context) {
		ArrayList<String> names = new ArrayList<String>();
		// Any type other than 2 falls to book versions, not only type 12.
		if (type == 2) {
			for (VZySubject subject : AppSession.getSubjects()) {
				names.add(subject.getName());
			}
		} else {
			for (VZyBookVersion version : AppSession.getBookVersions()) {
				names.add(version.getName());
			}
		}
		for (int i = 0; i < names.size(); i++) {
			// Copied into a final local so that each click listener keeps its own position.
			final int index = i;
			TextView item = new TextView(context);
			item.setText(names.get(i));
			item.setPadding(24, 24, 24, 24);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
					activity.onItemSelected(index, type);
				}
			});
			itemsLayout.addView(item);
		}
	}
}
