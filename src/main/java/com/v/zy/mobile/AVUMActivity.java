package com.v.zy.mobile;

import com.umeng.analytics.MobclickAgent;

import org.vwork.mobile.ui.VActivity;

/** Base of the app's screens: the framework activity, with each screen's time reported to the analytics service. */
public abstract class AVUMActivity extends VActivity {
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
