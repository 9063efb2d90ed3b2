/*
 * Robolectric tests for the standard-answer viewer, with the server started from `DATA`. `viewer`
 * opens it the way the book pages do: for chapter 12 at list position 1, with answer 101.
 * `pageRow` and `checked` read the rows of the horizontal page strip, which has no children until
 * a test lays it out at 480 by 64. The tests cover what a guest sees, cached pages for a signed-in
 * user and the refresh that follows, page toggles that survive a reopen, sharing and error
 * reports.
 */
package com.v.zy.mobile.activity;

import static com.v.zy.mobile.activity.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.v.study.R;
import com.v.zy.mobile.AppSession;
import com.v.zy.mobile.cache.AnswerCache;
import com.v.zy.mobile.view.HorizontalListView;
import com.v.zy.model.VZyChapterList;
import com.v.zy.model.VZyStandardAnswer;
import com.v.zy.other.ShareManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.vwork.mobile.ui.VActivity;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class VZyShowStandardAnswerActivityTest {
	/**
	 * One Gson instance builds every fixture.
	 */
	private static final Gson GSON = new Gson();

	@Before
	public void setUp() throws Exception {
		startServer(DATA);
	}

	@After
	public void tearDown() {
		stopServer();
	}

	/** Chapter 12 of book 1 (position 1), whose standard answer 101 has two pages, as the book pages open it. */
	private static ActivityController<VZyShowStandardAnswerActivity> viewer() {
		// Answers are keyed by chapter id, so chapter 12 maps to answer 101. Chapter 11 has no
		// answer.
		HashMap<Long, VZyStandardAnswer> answers = new HashMap<Long, VZyStandardAnswer>();
		answers.put(12L, GSON.fromJson("{'id':101,'chapterId':12}", VZyStandardAnswer.class));
		VZyChapterList chapters = GSON.fromJson("[{'id':11,'name':'第一章'},{'id':12,'name':'1.1 有理数'}]", VZyChapterList.class);
		return Robolectric.buildActivity(VZyShowStandardAnswerActivity.class, VActivity.createIntent(
				VZyShowStandardAnswerActivity.class,
				VActivity.createParams(VZyShowStandardAnswerActivity.chapterListParam, chapters)
						.set(VZyShowStandardAnswerActivity.answersParam, answers)
						.set(VZyShowStandardAnswerActivity.positionParam, 1)
						.set(VZyShowStandardAnswerActivity.titleParam, "1.1 有理数")
						.set(VZyShowStandardAnswerActivity.chapterIdParam, 12L)
						.set(VZyShowStandardAnswerActivity.pageParam, 0))).setup();
	}

	private static View pageRow(VZyShowStandardAnswerActivity viewer, int page) {
		// `getChildAt` indexes only the rows laid out so far, so tests call `layout` on the strip
		// first.
		return ((HorizontalListView) viewer.findViewById(R.id.list_page)).getChildAt(page);
	}

	private static boolean checked(VZyShowStandardAnswerActivity viewer, int page) {
		return ((RadioButton) pageRow(viewer, page).findViewById(R.id.item_checkbox)).isChecked();
	}

	@Test
	public void aGuestSeesTheServersPagesWithNumbersAndCounters() throws Exception {
		VZyShowStandardAnswerActivity viewer = viewer().get();
		// Both page bitmaps must have loaded before the counters and sizes are checked.
		waitFor(() -> viewer.bitmaps != null && viewer.bitmaps[0] != null && viewer.bitmaps[1] != null);
		assertEquals("1.1 有理数", text(viewer, R.id.title_name));
		assertTrue(shown(viewer, R.id.layout_flipper));
		// The counter shows the total of 2 pages. The selected count starts at 0.
		assertEquals(" /2", text(viewer, R.id.answer_number_tv));
		assertEquals("0", text(viewer, R.id.answer_select_number_tv));
		viewer.findViewById(R.id.list_page).layout(0, 0, 480, 64);
		// Row labels are 1-based, so row 1 reads "2". Its bitmap is 40 pixels wide.
		assertEquals("2", ((android.widget.TextView) pageRow(viewer, 1).findViewById(R.id.textview_page_item)).getText());
		assertEquals(40, viewer.bitmaps[1].getWidth());
		viewer.pager.setCurrentItem(1);
		waitFor(() -> imageWidth(viewer.pageViews.get(1)) == 40);
		// A guest's viewing leaves answer 101 out of the cache.
		assertFalse(AppSession.getAnswerCache().hasAnswer(101));
		viewer.findViewById(R.id.btn_back).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aSignedInUserSeesTheCachedPagesFirstAndTheCacheIsRefreshed() throws Exception {
		signIn(5);
		// Caches answer 101 with a single page path, so the viewer opens with `totalCount` 1 from
		// the cache.
		AppSession.getAnswerCache().putAnswer(101, GSON.fromJson("{'id':101,'answers':'storage/s/2.png'}", VZyStandardAnswer.class));
		VZyShowStandardAnswerActivity viewer = viewer().get();
		assertEquals(1, viewer.totalCount);
		// The cached value is later replaced by the server's answer, whose answers string contains
		// a `"|"` that the one-path cached value lacked.
		waitFor(() -> AppSession.getAnswerCache().getAnswer(101).getAnswers().contains("|"));
	}

	@Test
	public void aPageToggleOfAFreshChapterIsKept() throws Exception {
		ActivityController<VZyShowStandardAnswerActivity> untouched = viewer();
		// A viewer is opened and closed once without any toggle, so the checks below run on a
		// chapter already viewed once.
		waitFor(() -> untouched.get().totalCount == 2);
		untouched.pause().stop().destroy();

		ActivityController<VZyShowStandardAnswerActivity> first = viewer();
		waitFor(() -> first.get().bitmaps != null && first.get().bitmaps[0] != null);
		first.get().findViewById(R.id.list_page).layout(0, 0, 480, 64);
		// Every page starts checked, and the count of 0 shows the counter counts unchecked rows.
		// Unchecking row 1 makes it 1.
		assertTrue(checked(first.get(), 0) && checked(first.get(), 1));
		assertEquals("0", text(first.get(), R.id.answer_select_number_tv));
		pageRow(first.get(), 1).findViewById(R.id.item_container).performClick();
		assertEquals("1", text(first.get(), R.id.answer_select_number_tv));
		first.pause().stop().destroy();

		// A new `AnswerCache` on the application context reads the state stored as 0 for chapter
		// 12, page 1. This shows the toggle was saved, not just held by the closed activity.
		assertEquals(Integer.valueOf(0), new AnswerCache(RuntimeEnvironment.getApplication()).getAnswerStates().get(12L).get(1));
		VZyShowStandardAnswerActivity again = viewer().get();
		waitFor(() -> again.totalCount == 2);
		again.findViewById(R.id.list_page).layout(0, 0, 480, 64);
		// The reopened viewer restores the toggle: row 1 is unchecked and the counter is 1.
		// Tapping row 1 again brings the counter back to 0.
		assertTrue(checked(again, 0));
		assertFalse(checked(again, 1));
		assertEquals("1", text(again, R.id.answer_select_number_tv));
		pageRow(again, 1).findViewById(R.id.item_container).performClick();
		assertEquals("0", text(again, R.id.answer_select_number_tv));
	}

	@Test
	public void sharingNeedsSignInAndReportsTheShare() throws Exception {
		VZyShowStandardAnswerActivity viewer = viewer().get();
		viewer.findViewById(R.id.lay_qq_friends).performClick();
		// A signed-out share leads to the login screen.
		assertEquals("VZyOtherLoginActivity", startedScreen(viewer));
		signIn(5);
		viewer.findViewById(R.id.lay_qq_friends).performClick();
		// Once signed in, the QQ friends share shows this network toast before `ShareManager`
		// finishes initializing.
		assertEquals("您的网络可能有点不流畅，过几分钟在登录看看吧。或者尝试离线登录观看缓存过的答案。", toast());
		waitFor(() -> ShareManager.initialized);
		viewer.findViewById(R.id.btn_upload).performClick();
		dialogView(R.id.btn_share_qzone).performClick();
		waitFor(() -> stored("shareReports").size() == 1);
		// A Qzone share from the upload dialog is reported with module 5.
		assertEquals(5, stored("shareReports").get(0).getAsJsonObject().get("module").getAsInt());
		viewer.findViewById(R.id.lay_wechat_friends).performClick();
		// Sharing to WeChat friends sets scene 2 and type 5.
		assertEquals(2, ShareManager.shareScene);
		assertEquals(5, ShareManager.shareType);
	}

	@Test
	public void anErrorReportIsSubmitted() throws Exception {
		signIn(5);
		// The error report is sent with book 1 as the current book.
		AppSession.setCurrentBook(book(1));
		VZyShowStandardAnswerActivity viewer = viewer().get();
		viewer.findViewById(R.id.error_bt).performClick();
		((EditText) dialogView(R.id.edit_info)).setText("第2页错了");
		dialogView(R.id.btn_submit).performClick();
		waitFor(() -> "纠错提交成功".equals(toast()));
		assertEquals("standard_answer", stored("errorCorrections").get(0).getAsJsonObject().get("answerType").getAsString());
	}
}
