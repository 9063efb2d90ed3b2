/*
 * Robolectric tests for a book's practice page, with the server started from `DATA` and user 5
 * signed in before each test. `open` passes `book(bookId)` under `bookKey`. `openWithUserAnswers`
 * also waits for the user answer list to arrive. The tests check the book details and first-visit
 * tip, and chapters with solve counts. They also check how standard and user answers are split and
 * shown, cached lists used while the server is down, follow and subscribe, downloads, error
 * reports and sharing, and the screens each link opens.
 */
package com.v.zy.mobile.activity;

import static com.v.zy.mobile.activity.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.v.study.R;
import com.v.zy.mobile.AppSession;
import com.v.zy.model.VZyBook;
import com.v.zy.model.VZyChapterList;
import com.v.zy.model.VZyStandardAnswerList;
import com.v.zy.other.ShareManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.vwork.mobile.ui.VActivity;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class VZyPracticePageActivityTest {
	@Before
	public void setUp() throws Exception {
		startServer(DATA);
		signIn(5);
	}

	@After
	public void tearDown() {
		stopServer();
	}

	private static VZyPracticePageActivity open(int bookId) {
		return TestSupport.open(VZyPracticePageActivity.class,
				VActivity.createParams(VZyPracticePageActivity.bookKey, book(bookId)));
	}

	private static VZyPracticePageActivity openWithUserAnswers(int bookId) throws Exception {
		VZyPracticePageActivity page = open(bookId);
		// `userAnswerList` stays null until its request returns, so it is checked before
		// `getCount`.
		waitFor(() -> page.userAnswerList != null && page.userAnswerList.getCount() > 0);
		return page;
	}

	@Test
	public void showsTheBookDetailsAndTheFirstVisitTip() throws Exception {
		VZyPracticePageActivity page = open(1);
		assertEquals("数学练习册", text(page, R.id.txt_name));
		assertEquals("上册", text(page, R.id.text_version));
		assertEquals("七年级", text(page, R.id.txt_grade));
		assertEquals("数学", text(page, R.id.txt_subject));
		assertEquals("5", text(page, R.id.like_num_tv));
		assertTrue(shown(page, R.id.ts3));
		// Book 5 gets no first-visit tip, unlike book 1.
		assertFalse(shown(open(5), R.id.ts3));
		VZyBook unknownVolume = book(5);
		// Volume id 9 is not a known volume, so the version text comes out empty.
		unknownVolume.setVolumesId(9);
		assertEquals("", text(TestSupport.open(VZyPracticePageActivity.class,
				VActivity.createParams(VZyPracticePageActivity.bookKey, unknownVolume)), R.id.text_version));
	}

	@Test
	public void practiceChaptersShowWithSolveCountsAndOpenTheirAnswer() throws Exception {
		VZyPracticePageActivity page = open(1);
		waitFor(() -> page.chapterList.getCount() == 2);
		ListView chapters = (ListView) page.findViewById(R.id.list_chapter);
		assertTrue(chapters.isShown());
		// Row 1's solve count is 3.
		assertEquals("3", ((TextView) chapters.getAdapter().getView(1, null, chapters).findViewById(R.id.txt_solve_num)).getText());
		clickRow(chapters, 1);
		Intent[] viewer = new Intent[1];
		// A lambda cannot assign a local, so the started intent is captured in a one-slot array as
		// soon as it is non-null.
		waitFor(() -> (viewer[0] = started(page)) != null);
		// Clicking chapter row 1 opens the standard-answer viewer for chapter 12.
		assertEquals(Long.valueOf(12), param(viewer[0], VZyShowStandardAnswerActivity.chapterIdParam));
	}

	@Test
	public void standardAndUserAnswersComeSeparatelyAndUserRowsShowWhoAndWhen() throws Exception {
		VZyPracticePageActivity page = openWithUserAnswers(2);
		// Waits for the standard answers as well as the user answers, then requires the download
		// button to be visible.
		waitFor(() -> page.standardAnswers != null && shown(page, R.id.download_bt));
		assertEquals("共2份", text(page, R.id.user_book_size));
		ListView users = (ListView) page.findViewById(R.id.list_user_answer);
		TextView name = (TextView) users.getAdapter().getView(1, null, users).findViewById(R.id.txt_user_name);
		assertEquals("小红", name.getText().toString());
		// The date is read from the same row as the name, by going through the name view's parent.
		assertEquals("2026-12-03", ((TextView) ((android.view.View) name.getParent()).findViewById(R.id.time)).getText());
	}

	@Test
	public void refreshAnswersShowsThePanelOrEachKindThatIsThere() throws Exception {
		VZyPracticePageActivity empty = open(5);
		VZyPracticePageActivity standardOnly = open(3);
		// Both pages load at once. Book 5 has no answers of either kind, and book 3 has only
		// standard answers.
		waitFor(() -> empty.userAnswerList != null && standardOnly.standardAnswers != null
				&& standardOnly.userAnswerList != null);
		settle();
		assertTrue(shown(empty, R.id.no_answer_rl));
		assertTrue(shown(standardOnly, R.id.chapter_ll));
		// With no user answers, the user section stays hidden while the chapter section shows.
		assertFalse(shown(standardOnly, R.id.user_answer_ll));
	}

	@Test
	public void cachedListsShowFirstWithTheirTicks() throws Exception {
		Gson gson = new Gson();
		// Caches two chapters for book 2 but a standard answer only for chapter 21. Then the
		// server is stopped, so only these lists can appear.
		AppSession.getAnswerCache().saveChapterList(gson.fromJson("[{'id':21,'name':'Unit 1'},{'id':22,'name':'Unit 2'}]", VZyChapterList.class), 2);
		AppSession.getAnswerCache().saveStandardAnswerList(gson.fromJson("[{'id':102,'chapterId':21}]", VZyStandardAnswerList.class), 2);
		stopServer();
		VZyPracticePageActivity page = open(2);
		ListView chapters = (ListView) page.findViewById(R.id.list_chapter);
		assertEquals(2, chapters.getAdapter().getCount());
		clickRow(chapters, 1);
		// Chapter 22 has no cached answer, so it shows a toast instead of opening anything.
		assertEquals("还没有人传答案", toast());
		clickRow(chapters, 0);
		// For a standard answer, `STATUS` is `TRUE`.
		assertEquals(Boolean.TRUE, param(started(page), VZyAnswerInfoActivity.paramsKey).get("STATUS"));
	}

	@Test
	public void aUserAnswerOpensWithTheWholeList() throws Exception {
		VZyPracticePageActivity page = openWithUserAnswers(2);
		clickRow((ListView) page.findViewById(R.id.list_user_answer), 1);
		HashMap<String, Object> params = param(started(page), VZyAnswerInfoActivity.paramsKey);
		// The whole list instance is passed along with the tapped position, and `STATUS` is
		// `FALSE`, so the answer screen can page through every user answer.
		assertSame(page.userAnswerList, params.get("key_answer_list"));
		assertEquals(1, params.get("key_position"));
		assertEquals(Boolean.FALSE, params.get("STATUS"));
	}

	@Test
	public void followAndSubscribeReachServerSessionAndButtons() throws Exception {
		VZyPracticePageActivity page = open(2);
		page.findViewById(R.id.btn_bottom_1).performClick();
		// Following changes the button text and adds book 2 to the session's concern map.
		waitFor(() -> "取消关注".equals(text(page, R.id.btn_concern)));
		assertTrue(AppSession.getConcernMap().containsKey(2L));
		// A second page for the same book is used for subscribing. It must end up as the server's
		// third stored subscription.
		VZyPracticePageActivity other = open(2);
		other.findViewById(R.id.btn_bottom_2).performClick();
		waitFor(() -> "已订阅".equals(text(other, R.id.btn_bottom_2)));
		assertEquals(3, stored("subscribes").size());
	}

	@Test
	public void standardAndUserAnswersDownload() throws Exception {
		VZyPracticePageActivity page = openWithUserAnswers(2);
		waitFor(() -> page.standardAnswers != null);
		page.findViewById(R.id.download_bt).performClick();
		waitFor(() -> shown(page, R.id.download_bt_no));
		page.findViewById(R.id.download_bt_1).performClick();
		// Downloading user answers asks for confirmation first. Only after OK do the 2 answers
		// reach the cache and the server hold 2 book records.
		dialogView(R.id.btn_ok).performClick();
		waitFor(() -> shown(page, R.id.download_bt_no_1));
		assertEquals(2, AppSession.getAnswerCache().getDownloadedUserAnswers(2).getCount());
		assertEquals(2, stored("bookRecords").size());
	}

	@Test
	public void errorReportAndShare() throws Exception {
		VZyPracticePageActivity page = open(2);
		page.findViewById(R.id.btn_bottom_5).performClick();
		((EditText) dialogView(R.id.edit_info)).setText("图片模糊");
		dialogView(R.id.btn_submit).performClick();
		waitFor(() -> "纠错提交成功".equals(toast()));
		// `shareTo(3)` is called first and the wait for `ShareManager.initialized` follows.
		// `shareTo(0)` then records exactly one share report.
		page.shareTo(3);
		waitFor(() -> ShareManager.initialized);
		page.shareTo(0);
		waitFor(() -> stored("shareReports").size() == 1);
		page.shareTo(3);
		// After the later `shareTo(3)`, the share scene is still 0.
		assertEquals(0, ShareManager.shareScene);
	}

	@Test
	public void theLinksOpenTheirScreens() throws Exception {
		VZyPracticePageActivity page = open(1);
		page.findViewById(R.id.btn_bottom_3).performClick();
		assertEquals("VZyUserAnswerUploadSActivity", startedScreen(page));
		page.findViewById(R.id.lay_image).performClick();
		// The cover link opens the image viewer with the cover URL prefix plus book 1's cover
		// path.
		assertEquals(AppSession.coverPhotoUrl + "storage/cover/1.png", param(started(page), VZyShowSingleImageActivity.imageUrlKey));
		page.findViewById(R.id.btn_bottom_6).performClick();
		assertEquals(Long.valueOf(1), param(started(page), VZyBookComplainActivity.bookIdKey));
	}
}
