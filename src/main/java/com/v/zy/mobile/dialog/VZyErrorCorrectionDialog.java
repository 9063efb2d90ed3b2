/*
 * Lets the user type an error report; the submit button dismisses the dialog and hands the typed
 * text to the ErrorReportListener.
 */
package com.v.zy.mobile.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.v.study.R;
import com.v.zy.mobile.listener.ErrorReportListener;

import org.vwork.mobile.ui.VDialog;
import org.vwork.mobile.ui.adapter.ViewUpdater;
import org.vwork.mobile.ui.utils.VLayoutTag;
import org.vwork.mobile.ui.utils.VViewTag;

/** Takes the text of an error report and submits it. */
@VLayoutTag(R.layout.dialog_error_correction)
public class VZyErrorCorrectionDialog extends VDialog implements ViewUpdater {
	@VViewTag(R.id.edit_info)
	private EditText infoEdit;
	@VViewTag(R.id.btn_submit)
	private Button submitButton;

	private final ErrorReportListener listener;

	public VZyErrorCorrectionDialog(ErrorReportListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		if (view == submitButton) {
			dismiss();
			// The text is read after dismiss(), and empty input is passed on as an empty string.
			listener.onErrorCorrectionSubmit(infoEdit.getText().toString());
		}
	}
}
