package com.v.zy.mobile.activity;

import android.app.Activity;
import android.os.Bundle;

import org.vwork.mobile.ui.VActivity;

import java.util.HashMap;

/** The app's start: opens the book search with no extras and the default id 0, and closes. */
public class VZyLauncherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(VActivity.createIntent(VZyKeyWordSearchActivity.class,
				VActivity.createParams(VZyKeyWordSearchActivity.EXTRA_MAP_PARAM, new HashMap<String, Object>())
						.set(VZyKeyWordSearchActivity.DEFAULT_ID_PARAM, 0)));
		finish();
	}
}
