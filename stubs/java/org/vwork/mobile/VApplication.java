// Stand-in for the org.vwork framework (not served): the application base, so that intents can be made anywhere.
package org.vwork.mobile;

import android.app.Application;
import android.content.Context;

public class VApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	public static Context getContext() {
		return context;
	}
}
