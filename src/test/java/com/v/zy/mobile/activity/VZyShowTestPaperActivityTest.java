package com.v.zy.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.v.study.R;
import com.v.zy.model.VZyTestPaper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.vwork.mobile.ui.VActivity;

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
		final VZyShowTestPaperActivity activity = TestSupport.open(VZyShowTestPaperActivity.class,
				VActivity.createParams(VZyShowTestPaperActivity.paperParam, paper));
		assertEquals("1/2", activity.pageText.getText().toString());

		TestSupport.waitFor(() -> imageWidth(activity, 0) == 20 && imageWidth(activity, 1) == 40);
		activity.pager.setCurrentItem(1);
		assertEquals("2/2", activity.pageText.getText().toString());

		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
	}

	private static int imageWidth(VZyShowTestPaperActivity activity, int page) {
		ImageView image = (ImageView) activity.pageViews.get(page).findViewById(R.id.image);
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : -1;
	}
}
