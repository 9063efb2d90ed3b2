package com.v.zy.mobile.listener;

/** Share channels (0 Qzone, 1 QQ, 2 Moments, 3 WeChat) and the QQ share results. */
public interface ShareListener {
	void shareTo(int channel);

	/** code 4: shared to Qzone, 3: shared to QQ. */
	void onShareResult(int code, Object response);

	void onShareError(String error);

	void onShareCancel();
}
