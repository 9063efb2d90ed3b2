package com.v.zy.mobile.listener;

/** The cancel button of the download progress dialog (VZyDownloadAnswerDialog). */
public interface LoginListener {
	void onDownloadCancel();
}
