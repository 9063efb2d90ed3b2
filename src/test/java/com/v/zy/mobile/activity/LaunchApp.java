package com.v.zy.mobile.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.v.study.R;
import com.v.zy.mobile.AppSession;
import com.v.zy.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the app under Robolectric, its host here (not a test: plain mvn test skips it):
 * mvn -B -q test -Dtest=LaunchApp [-Dkeyword=数学]
 * It starts the stub server with stubs/server/sample, opens the launcher activity that the package
 * manager names, types the keyword into the search and presses search when one is given, and prints
 * the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(0, new File("stubs/server/sample/data.json"), new File("stubs/server/sample/images"));
		server.start();
		AppSession.setServerUrl(server.getUrl());
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		while (intent != null) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			intent = shadowOf(screen).getNextStartedActivity();
		}
		String keyword = System.getProperty("keyword");
		if (keyword != null) {
			((EditText) screen.findViewById(R.id.edit_key_word)).setText(keyword);
			screen.findViewById(R.id.btn_search).performClick();
			for (int i = 0; i < 50; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		print(screen.getWindow().getDecorView(), "");
		server.stop();
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) != null) {
					System.out.println(indent + "- row " + (i - list.getHeaderViewsCount() + 1));
					print(list.getAdapter().getView(i, null, list), indent + "    ");
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
