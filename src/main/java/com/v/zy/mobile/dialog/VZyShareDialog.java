/*
 * Shows four share buttons under an optional title. A tap on a button dismisses the dialog and
 * passes that button's channel number to the ShareListener.
 */
package com.v.zy.mobile.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.v.study.R;
import com.v.zy.mobile.listener.ShareListener;

import org.vwork.mobile.ui.VDialog;
import org.vwork.mobile.ui.adapter.ViewUpdater;
import org.vwork.mobile.ui.utils.VLayoutTag;
import org.vwork.mobile.ui.utils.VViewTag;

/** The four share channels: Qzone (0), QQ (1), Moments (2), WeChat (3). */
@VLayoutTag(R.layout.dialog_share)
public class VZyShareDialog extends VDialog implements ViewUpdater {
	@VViewTag(R.id.txt_title)
	private TextView titleText;
	@VViewTag(R.id.btn_share_qzone)
	private Button qzoneButton;
	@VViewTag(R.id.btn_share_qq)
	private Button qqButton;
	@VViewTag(R.id.btn_share_moments)
	private Button momentsButton;
	@VViewTag(R.id.btn_share_wechat)
	private Button wechatButton;

	private final String title;
	private final ShareListener listener;

	/** title: shown above the channels; null keeps "分享到". */
	public VZyShareDialog(String title, ShareListener listener) {
		this.title = title;
		this.listener = listener;
	}

	@Override
	protected void initView(Context context) {
		// With a null title, the layout's own title text stays.
		if (title != null) {
			titleText.setText(title);
		}
	}

	@Override
	public void onClick(View view) {
		// The array order sets the channel numbers: Qzone 0, QQ 1, Moments 2, WeChat 3. Reordering
		// it changes what shareTo receives.
		Button[] channels = { qzoneButton, qqButton, momentsButton, wechatButton };
		for (int channel = 0; channel < channels.length; channel++) {
			// A click on any view other than the four buttons matches none of them and does
			// nothing.
			if (view == channels[channel]) {
				dismiss();
				listener.shareTo(channel);
			}
		}
	}
}
