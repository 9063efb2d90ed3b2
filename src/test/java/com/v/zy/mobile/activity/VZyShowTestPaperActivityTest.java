/*
 * Opens the test-paper viewer on a two-page paper against the `DATA` server. It checks the "n/2"
 * counter, each page's image width (20 and 40) and that back finishes the screen. `runLoops`
 * counts live threads that are `VRunLoop` instances. After the activity is destroyed, that count
 * must drop back to what it was before the screen was built.
 */
package com.v.zy.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.google.gson.Gson;
import com.v.study.R;
import com.v.zy.model.VZyTestPaper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.vwork.mobile.ui.VActivity;
import org.vwork.utils.threading.VRunLoop;

@RunWith(RobolectricTestRunner.class)
public class VZyShowTestPaperActivityTest {
	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void showsEachPageWithItsCounter() throws Exception {
		TestSupport.startServer(TestSupport.DATA);
		VZyTestPaper paper = new Gson().fromJson(
				"{'answerList':[{'answer':'storage/s/1.png'},{'answer':'storage/s/2.png'}]}", VZyTestPaper.class);
		// Counted before building the screen, so run loops already running elsewhere are not
		// charged to this activity.
		long before = runLoops();
		ActivityController<VZyShowTestPaperActivity> screen = Robolectric.buildActivity(VZyShowTestPaperActivity.class,
				VActivity.createIntent(VZyShowTestPaperActivity.class, VActivity.createParams(VZyShowTestPaperActivity.paperParam, paper))).setup();
		final VZyShowTestPaperActivity activity = screen.get();
		assertEquals("1/2", activity.pageText.getText().toString());

		// Page 0 must show the 20-wide image and page 1 the 40-wide one before the pager is moved.
		TestSupport.waitFor(() -> TestSupport.imageWidth(activity.pageViews.get(0)) == 20 && TestSupport.imageWidth(activity.pageViews.get(1)) == 40);
		activity.pager.setCurrentItem(1);
		assertEquals("2/2", activity.pageText.getText().toString());

		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
		screen.pause().stop().destroy();
		// Destroying the activity must end every run-loop thread it started.
		TestSupport.waitFor(() -> runLoops() == before);
	}

	private static long runLoops() {
		// `Thread.getAllStackTraces` has an entry for each live thread, so filtering its keys
		// counts the run loops still alive.
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof VRunLoop).count();
	}
}
