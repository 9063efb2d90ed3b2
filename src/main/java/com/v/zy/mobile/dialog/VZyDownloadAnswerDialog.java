package com.v.zy.mobile.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.v.study.R;
import com.v.zy.mobile.listener.LoginListener;

import org.vwork.mobile.ui.VDialog;
import org.vwork.mobile.ui.adapter.ViewUpdater;
import org.vwork.mobile.ui.utils.VLayoutTag;
import org.vwork.mobile.ui.utils.VViewTag;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Map;
import java.util.WeakHashMap;

/** The progress of an answer download, 0 to max; cancel stops the download. */
@VLayoutTag(R.layout.dialog_download_answer)
public class VZyDownloadAnswerDialog extends VDialog implements ViewUpdater {
	@VViewTag(R.id.txt_title)
	private TextView titleText;
	@VViewTag(R.id.progress)
	private ProgressBar progressBar;
	@VViewTag(R.id.btn_cancel)
	private Button cancelButton;

	/** The progress dialog of each page's newest download, held weakly. */
	private static final Map<LoginListener, WeakReference<VZyDownloadAnswerDialog>> newest =
			new WeakHashMap<LoginListener, WeakReference<VZyDownloadAnswerDialog>>();

	private final LoginListener listener;
	private final String title;
	private final int max;

	public VZyDownloadAnswerDialog(LoginListener listener, String title, int max) {
		this.listener = listener;
		this.title = title;
		this.max = max;
		newest.put(listener, new WeakReference<VZyDownloadAnswerDialog>(this));
	}

	/** False once a newer download of the same page began. */
	public boolean isNewest() {
		WeakReference<VZyDownloadAnswerDialog> latest = newest.get(listener);
		return latest != null && latest.get() == this;
	}

	/**
	 * The progress units (of 10000) of each image of an answer: the answer's share of the whole
	 * (such as "0.3333") split evenly over its images, to four places, half up.
	 */
	public static int unitsPerImage(String answerShare, int imageCount) {
		return new BigDecimal(answerShare).divide(new BigDecimal(imageCount), 4, BigDecimal.ROUND_HALF_UP)
				.multiply(new BigDecimal(10000)).intValue();
	}

	@Override
	protected void initView(Context context) {
		titleText.setText(title);
		progressBar.setMax(max);
	}

	public void setProgress(int progress) {
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == cancelButton) {
			listener.onDownloadCancel();
			dismiss();
		}
	}
}
