package com.v.zy.mobile;

import org.vwork.mobile.VApplication;

/** The application: sets up the session at start. */
public class VZyApplication extends VApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		AppSession.init(this);
	}
}
