/*
 * Shows one check box per user answer in answersLayout, built by initView in list order, and on
 * the OK button hands the ticked answers to the ConcernListener. An answer whose id is a key of
 * the downloaded map gets the downloaded mark after its text and starts unticked; every other
 * answer starts ticked. The ticks list shares positions with answers, so onClick maps tick i back
 * to answers.get(i). The dialog is dismissed before the listener runs.
 */
package com.v.zy.mobile.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.v.study.R;
import com.v.zy.mobile.listener.ConcernListener;
import com.v.zy.model.VZyUserAnswer;
import com.v.zy.model.VZyUserAnswerList;

import org.vwork.mobile.ui.VDialog;
import org.vwork.mobile.ui.adapter.ViewUpdater;
import org.vwork.mobile.ui.utils.VLayoutTag;
import org.vwork.mobile.ui.utils.VViewTag;

import java.util.ArrayList;
import java.util.HashMap;

/** Picks the user answers to download: each with a tick, the downloaded ones marked and not ticked. */
@VLayoutTag(R.layout.dialog_download_user_answer)
public class VZyDownloadUserAnswerDialog extends VDialog implements ViewUpdater {
	@VViewTag(R.id.list_answers)
	private LinearLayout answersLayout;
	@VViewTag(R.id.btn_ok)
	private Button okButton;

	private final ConcernListener listener;
	private final VZyUserAnswerList answers;
	/**
	 * Keyed by answer id; only containsKey is read here, so the map's values don't matter to this
	 * dialog.
	 */
	private final HashMap<Long, VZyUserAnswer> downloaded;
	private final ArrayList<CheckBox> ticks = new ArrayList<CheckBox>();

	public VZyDownloadUserAnswerDialog(ConcernListener listener, VZyUserAnswerList answers,
			HashMap<Long, VZyUserAnswer> downloaded) {
		this.listener = listener;
		this.answers = answers;
		this.downloaded = downloaded;
	}

	@Override
	protected void initView(Context context) {
		for (VZyUserAnswer answer : answers) {
			CheckBox tick = new CheckBox(context);
			boolean done = downloaded.containsKey(answer.getId());
			tick.setText(answer.getUserNickname() + " " + answer.getUploadTime()
					+ (done ? context.getString(R.string.downloaded_mark) : ""));
			tick.setChecked(!done);
			answersLayout.addView(tick);
			ticks.add(tick);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == okButton) {
			HashMap<Integer, Object> chosen = new HashMap<Integer, Object>();
			for (int i = 0; i < ticks.size(); i++) {
				if (ticks.get(i).isChecked()) {
					// The keys are positions in answers, not answer ids; for example, ticks 0 and
					// 2 checked give the keys 0 and 2.
					chosen.put(i, answers.get(i));
				}
			}
			dismiss();
			listener.onUserAnswersSelected(chosen);
		}
	}
}
