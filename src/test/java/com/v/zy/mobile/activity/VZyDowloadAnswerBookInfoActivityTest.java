/*
 * Robolectric tests of VZyDowloadAnswerBookInfoActivity, run against the stub server loaded with
 * TestSupport.DATA. Besides the server, the screen reads answers stored under the app's files
 * directory. The downloaded helper fakes such stores by creating folders named after book 2 under
 * that directory. The tests open the screen once its first data is in, and check the views, the
 * started intents, AppSession and the server's stored records. Some tests also run with the server
 * stopped, to show the screen falls back on cached data.
 */
package com.v.zy.mobile.activity;

import static com.v.zy.mobile.activity.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.v.study.R;
import com.v.zy.mobile.AppSession;
import com.v.zy.model.VZyBook;
import com.v.zy.model.VZyStandardAnswer;
import com.v.zy.other.ShareManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.vwork.mobile.ui.VActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VZyDowloadAnswerBookInfoActivityTest {
	@Before
	public void setUp() throws Exception {
		startServer(DATA);
	}

	@After
	public void tearDown() {
		stopServer();
	}

	private static VZyDowloadAnswerBookInfoActivity open(int bookId) throws Exception {
		VZyDowloadAnswerBookInfoActivity page = TestSupport.open(VZyDowloadAnswerBookInfoActivity.class,
				VActivity.createParams(VZyDowloadAnswerBookInfoActivity.BOOK_KEY, book(bookId)));
		// Returns once either standard answers or chapters have loaded, so the checks that follow
		// see filled views.
		waitFor(() -> page.standardAnswers != null || page.chapters.getCount() > 0);
		return page;
	}

	/** A stored download of the book: a folder under the app's storage, with a file of size bytes when size > 0. */
	private static void downloaded(String folder, int size) throws Exception {
		// The folder is named after book 2, the book these tests store answers for.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), folder + "/2");
		dir.mkdirs();
		// Size 0 leaves an empty folder; any larger size writes one file of that many zero bytes.
		if (size > 0) {
			Files.write(new File(dir, "a.png").toPath(), new byte[size]);
		}
	}

	@Test
	public void showsTheBookDetailsAndTheFirstVisitTip() throws Exception {
		VZyDowloadAnswerBookInfoActivity page = open(1);
		assertEquals("数学练习册", text(page, R.id.title_txt_name));
		assertEquals("上册", text(page, R.id.text_version));
		assertEquals("七年级", text(page, R.id.txt_grade));
		assertEquals("数学", text(page, R.id.txt_subject));
		assertEquals("人民教育出版社", text(page, R.id.txt_press));
		assertEquals("5", text(page, R.id.like_num_tv));
		assertTrue(shown(page, R.id.ts3));
		// Book 5 is expected without the first-visit tip.
		assertFalse(shown(open(5), R.id.ts3));
		VZyBook unknownVolume = book(5);
		unknownVolume.setVolumesId(9);
		assertEquals("", text(TestSupport.open(VZyDowloadAnswerBookInfoActivity.class,
				VActivity.createParams(VZyDowloadAnswerBookInfoActivity.BOOK_KEY, unknownVolume)), R.id.text_version));
	}

	@Test
	public void aPracticeChapterNeedsSignInAndOpensItsAnswer() throws Exception {
		VZyDowloadAnswerBookInfoActivity page = open(1);
		ListView chapters = (ListView) page.findViewById(R.id.list_chapter);
		// Row 1 is chapter 12. Unsigned, the tap leads to login; after signIn the same tap opens
		// the viewer.
		clickRow(chapters, 1);
		assertEquals("VZyOtherLoginActivity", startedScreen(page));
		signIn(5);
		clickRow(chapters, 1);
		Intent[] viewer = new Intent[1];
		waitFor(() -> (viewer[0] = started(page)) != null);
		assertEquals(Long.valueOf(12), param(viewer[0], VZyShowStandardAnswerActivity.chapterIdParam));
		stopServer();
		// Offline, both chapters still show from the cache the first screen filled.
		assertEquals(2, open(1).chapters.getCount());
	}

	@Test
	public void withNothingStoredOnlyTheUserAnswersShowInOneRow() throws Exception {
		VZyDowloadAnswerBookInfoActivity page = open(2);
		assertFalse(shown(page, R.id.standard_answer_rl));
		assertTrue(shown(page, R.id.download_bt_1));
		assertEquals("共2份", text(page, R.id.user_book_size));
		// Both user answers of book 2 share one list row while nothing is stored.
		assertEquals(1, ((ListView) page.findViewById(R.id.list_user_answer)).getAdapter().getCount());
		stopServer();
		assertEquals("共2份", text(open(2), R.id.user_book_size));
	}

	@Test
	public void anEmptyUserAnswerFolderHidesTheUserAnswers() throws Exception {
		downloaded("user_answer", 0);
		// An empty user_answer folder for book 2 is expected to bring up the no-answer panel.
		assertTrue(shown(open(2), R.id.no_answer_rl));
	}

	@Test
	public void storedAnswersShowWithoutDownloadButtons() throws Exception {
		// Ten-byte files in both folders count as stored answers, so no download button and no
		// done state should show.
		downloaded("standard_answer", 10);
		downloaded("user_answer", 10);
		VZyDowloadAnswerBookInfoActivity page = open(2);
		assertTrue(shown(page, R.id.standard_answer_rl));
		assertTrue(shown(page, R.id.user_answer_ll));
		assertFalse(shown(page, R.id.download_bt) || shown(page, R.id.download_bt_1) || shown(page, R.id.download_bt_no_1));
	}

	@Test
	public void followAndSubscribeReachServerSessionAndButtons() throws Exception {
		VZyDowloadAnswerBookInfoActivity page = open(2);
		page.findViewById(R.id.btn_bottom_2).performClick();
		assertEquals("VZyOtherLoginActivity", startedScreen(page));
		signIn(5);
		VZyDowloadAnswerBookInfoActivity signedIn = open(2);
		signedIn.findViewById(R.id.btn_concern).performClick();
		// Follow and subscribe are tapped back to back; the follow is expected to reach the
		// buttons while subscribe stays at 订阅.
		signedIn.findViewById(R.id.btn_bottom_2).performClick();
		waitFor(() -> "已关注".equals(text(signedIn, R.id.btn_bottom_1)));
		assertTrue(AppSession.getConcernMap().containsKey(2L));
		assertEquals("订阅", text(signedIn, R.id.btn_bottom_2));
		VZyDowloadAnswerBookInfoActivity other = open(2);
		other.findViewById(R.id.btn_bottom_2).performClick();
		waitFor(() -> "已订阅".equals(text(other, R.id.btn_bottom_2)));
		assertTrue(AppSession.getSubscribeMap().containsKey(2L));
	}

	@Test
	public void standardAndUserAnswersDownloadAndShowAsStored() throws Exception {
		signIn(5);
		VZyDowloadAnswerBookInfoActivity page = open(2);
		page.findViewById(R.id.download_bt).performClick();
		// The standard download counts as done when its panel shows.
		waitFor(() -> shown(page, R.id.standard_answer_rl));
		assertTrue(AppSession.getAnswerCache().getStandardAnswerSize(2) > 0);
		page.findViewById(R.id.download_bt_1).performClick();
		dialogView(R.id.btn_ok).performClick();
		waitFor(() -> !shown(page, R.id.download_bt_1));
		assertEquals(2, AppSession.getAnswerCache().getDownloadedUserAnswers(2).getCount());
		// Each of the two downloads is expected to add one book record.
		assertEquals(2, stored("bookRecords").size());
	}

	@Test
	public void anAnswerWithAFailedImageIsNotStoredAndTheNextOneIs() throws Exception {
		stopServer();
		// Answer 501's first image becomes u/9.png, which startServer never writes, so that image
		// fails to download.
		startServer(DATA.replace("storage/u/1.png'},{", "storage/u/9.png'},{"));
		signIn(5);
		VZyDowloadAnswerBookInfoActivity page = open(2);
		page.findViewById(R.id.download_bt_1).performClick();
		dialogView(R.id.btn_ok).performClick();
		waitFor(() -> "1张图片下载失败".equals(toast()));
		// Answer 501 is dropped after the toast counts its one failed image, leaving 502 as the
		// only stored answer.
		assertEquals(502L, AppSession.getAnswerCache().getDownloadedUserAnswers(2).get(0).getId());
	}

	@Test
	public void errorReportAndShare() throws Exception {
		signIn(5);
		VZyDowloadAnswerBookInfoActivity page = open(2);
		page.findViewById(R.id.btn_bottom_5).performClick();
		((EditText) dialogView(R.id.edit_info)).setText("答案不全");
		dialogView(R.id.btn_submit).performClick();
		waitFor(() -> "纠错提交成功".equals(toast()));
		assertEquals(1, stored("errorCorrections").size());

		// The first share only triggers the settings load; once loaded, mode 1 reports code 3.
		page.shareTo(1);
		waitFor(() -> ShareManager.initialized);
		page.shareTo(1);
		waitFor(() -> stored("shareReports").size() == 1);
		assertEquals(3, stored("shareReports").get(0).getAsJsonObject().get("code").getAsInt());
	}

	@Test
	public void theLinksOpenTheirScreens() throws Exception {
		stopServer();
		// Adds chapter 20 ahead of 21 in book 2, so row 1 is chapter 21 with standard answer 102.
		startServer(DATA.replace("{'id':21,", "{'id':20,'bookId':2,'name':'Unit 0'},{'id':21,"));
		signIn(5);
		// Stored standard answers for book 2 let the standard panel open its screen.
		downloaded("standard_answer", 10);
		VZyDowloadAnswerBookInfoActivity page = open(2);
		page.findViewById(R.id.btn_bottom_3).performClick();
		// 全部 is the name of book 2's first user chapter in DATA.
		assertEquals("全部", param(started(page), VZyAddBookAnswerWorkActivity.chapterNameKey));
		page.findViewById(R.id.btn_bottom_6).performClick();
		assertEquals(Long.valueOf(2), param(started(page), VZyBookComplainActivity.bookIdKey));
		page.findViewById(R.id.standard_answer_rl).performClick();
		assertEquals("VZyStandardInfoActivity", startedScreen(page));
		clickRow((ListView) page.findViewById(R.id.list_chapter), 1);
		assertEquals(102L, ((VZyStandardAnswer) param(started(page), VZyAnswerInfoActivity.paramsKey).get("standardanswer")).getId());
		clickRow((ListView) page.findViewById(R.id.list_user_answer), 0);
		// Id 0 is that 全部 user chapter.
		assertEquals(0L, param(started(page), VZyUserAnswerUploadSActivity.chapterKey).getId());
	}
}
