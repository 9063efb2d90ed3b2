package com.v.zy.other;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.v.study.R;
import com.v.zy.mobile.AVUMActivity;

import org.vwork.mobile.ui.adapter.ViewUpdater;
import org.vwork.mobile.ui.utils.VLayoutTag;
import org.vwork.mobile.ui.utils.VViewTag;

/**
 * A screen under a title bar with a search field and its button; a subclass's layout (initParent)
 * goes below the bar. The button calls onSearch with the field's text; VZySelectItemDialog reports
 * its choice to onItemSelected.
 */
@VLayoutTag(R.layout.title_search)
public class VZyTitleSearchActivity extends AVUMActivity implements ViewUpdater {
	@VViewTag(R.id.edit_key_word)
	private EditText searchEdit;
	@VViewTag(R.id.btn_search)
	private Button searchButton;

	@Override
	public void onClick(View view) {
		if (view == searchButton) {
			onSearch(searchEdit.getText().toString().trim());
		}
	}

	protected void onSearch(String searchText) {
	}

	/** index: the position of the chosen item; type: the dialog's type (2 subject, 12 book version). */
	public void onItemSelected(int index, int type) {
	}
}
