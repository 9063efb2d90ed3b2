package com.v.zy.mobile.listener;

/** Takes the text of an error report (VZyErrorCorrectionDialog). */
public interface ErrorReportListener {
	void onErrorCorrectionSubmit(String info);
}
