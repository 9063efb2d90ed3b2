/*
 * Robolectric tests of VZyBookInfoActivity against the stub server loaded with TestSupport.DATA.
 * Each test opens the screen with a book parsed from DATA and waits on the main looper for the
 * server's answers. It then checks the views, the intents the screen starts, AppSession's state
 * and what the server stored. Several tests stop the server midway and open the screen again, to
 * show it falls back on what an earlier screen cached.
 */
package com.v.zy.mobile.activity;

import static com.v.zy.mobile.activity.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.vwork.mobile.ui.VActivity;
import org.vwork.notify.VNotificationCenter;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class VZyBookInfoActivityTest {
	@Before
	public void setUp() throws Exception {
		// Each test starts from the unchanged DATA; tests that need other data stop this server
		// and start their own.
		startServer(DATA);
	}

	@After
	public void tearDown() {
		stopServer();
	}

	private static int checkMark(ListView list, int position) {
		ImageView check = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.btn_check);
		// Compares the row's check mark by the drawable resource it was created from, since the
		// drawables themselves can't be compared to R ids.
		return shadowOf(check.getDrawable()).getCreatedFromResId();
	}

	private static VZyBookInfoActivity open(int bookId) {
		return TestSupport.open(VZyBookInfoActivity.class,
				VActivity.createParams(VZyBookInfoActivity.bookKey, book(bookId)));
	}

	@Test
	public void showsTheBookDetailsAndTheFirstVisitTip() throws Exception {
		VZyBookInfoActivity page = open(1);
		assertEquals("数学练习册", text(page, R.id.txt_name));
		assertEquals("上册", text(page, R.id.text_version));
		assertEquals("七年级", text(page, R.id.txt_grade));
		assertEquals("数学", text(page, R.id.txt_subject));
		assertEquals("人民教育出版社", text(page, R.id.txt_press));
		assertEquals("5", text(page, R.id.like_num_tv));
		assertTrue(shown(page, R.id.ts2));
		assertEquals("未知", text(open(5), R.id.txt_press));
		assertFalse(shown(open(5), R.id.ts2));
		VZyBook unknownVolume = book(5);
		// A volume id that matches no known volume is expected to leave the version text empty
		// rather than fail.
		unknownVolume.setVolumesId(9);
		assertEquals("", text(TestSupport.open(VZyBookInfoActivity.class,
				VActivity.createParams(VZyBookInfoActivity.bookKey, unknownVolume)), R.id.text_version));
	}

	@Test
	public void practiceBookChaptersComeFromTheServerThenTheCacheAndOpenTheirAnswer() throws Exception {
		VZyBookInfoActivity page = open(1);
		// Chapters arrive from the server; book 1 has chapters 11 and 12 in DATA.
		waitFor(() -> page.chapters.getCount() == 2);
		assertTrue(shown(page, R.id.standard_answer_rl));
		ListView chapters = (ListView) page.findViewById(R.id.list_chapter);
		// Row 1 is chapter 12. With nobody signed in, the tap leads to login instead of the
		// answer.
		clickRow(chapters, 1);
		assertEquals("VZyOtherLoginActivity", startedScreen(page));
		// With the server gone, a new screen still lists both chapters, so they come from what the
		// first screen cached.
		stopServer();
		assertEquals(2, open(1).chapters.getCount());
	}

	@Test
	public void aPracticeChapterOpensItsAnswerInTheViewer() throws Exception {
		signIn(5);
		VZyBookInfoActivity page = open(1);
		waitFor(() -> page.chapters.getCount() == 2);
		clickRow((ListView) page.findViewById(R.id.list_chapter), 1);
		Intent[] viewer = new Intent[1];
		// The viewer starts only after a request answers, so the test polls for the intent; the
		// one-element array lets the lambda hand it out.
		waitFor(() -> (viewer[0] = started(page)) != null);
		assertEquals(VZyShowStandardAnswerActivity.class.getName(), viewer[0].getComponent().getClassName());
		// Chapter 12's standard answer 101 carries both images, keyed by the chapter id.
		assertEquals(Integer.valueOf(1), param(viewer[0], VZyShowStandardAnswerActivity.positionParam));
		assertEquals(Long.valueOf(12), param(viewer[0], VZyShowStandardAnswerActivity.chapterIdParam));
		assertEquals("storage/s/1.png|storage/s/2.png",
				param(viewer[0], VZyShowStandardAnswerActivity.answersParam).get(12L).getAnswers());
	}

	@Test
	public void answersShowByChapterWithTheUserAnswers() throws Exception {
		VZyBookInfoActivity page = open(2);
		// 共2份 counts user answers 501 and 502 of book 2.
		waitFor(() -> "共2份".equals(text(page, R.id.user_book_size)));
		assertTrue(shown(page, R.id.standard_answer_rl));
		assertTrue(shown(page, R.id.download_bt));
		assertTrue(shown(page, R.id.download_bt_1));
		ListView chapters = (ListView) page.findViewById(R.id.list_chapter);
		assertEquals(R.drawable.icon_correct, checkMark(chapters, 0));
		assertEquals(R.drawable.icon_error_1, checkMark(chapters, 1));

		// The count is expected again offline, read from the cache the first screen filled.
		stopServer();
		VZyBookInfoActivity offline = open(2);
		waitFor(() -> "共2份".equals(text(offline, R.id.user_book_size)));
	}

	@Test
	public void anUnknownBookShowsTheServersMessage() throws Exception {
		VZyBook unknown = book(5);
		// Id 99 matches no DATA book, so the server's not-found message shows as a toast.
		unknown.setId(99);
		TestSupport.open(VZyBookInfoActivity.class, VActivity.createParams(VZyBookInfoActivity.bookKey, unknown));
		waitFor(() -> "书籍不存在".equals(toast()));
	}

	@Test
	public void theNoAnswerPanelShowsForNoAnswersOrAPendingStatusNotOverdue() throws Exception {
		signIn(5);
		// Book 5 has no standard answers. User 5 subscribed to book 3 three days after its update
		// and to book 4 two days after it, and only book 3 is expected to count as overdue.
		VZyBookInfoActivity empty = open(5);
		VZyBookInfoActivity pending = open(4);
		VZyBookInfoActivity overdue = open(3);
		// All three screens must have their standard answers before their panels are compared.
		waitFor(() -> empty.standardAnswers != null && pending.standardAnswers != null && overdue.standardAnswers != null);
		assertTrue(shown(empty, R.id.no_answer_rl));
		assertTrue(shown(pending, R.id.no_answer_rl));
		assertFalse(shown(overdue, R.id.no_answer_rl));
		assertTrue(shown(overdue, R.id.standard_answer_rl));
	}

	@Test
	public void followAndSubscribeNeedSignInAndReachServerSessionAndButtons() throws Exception {
		VZyBookInfoActivity page = open(2);
		page.findViewById(R.id.btn_concern).performClick();
		assertEquals("VZyOtherLoginActivity", startedScreen(page));
		VZyOtherLoginActivity login = TestSupport.open(VZyOtherLoginActivity.class, null);
		// Signs in through the real login screen; isFinishing shows the login completed.
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);

		VZyBookInfoActivity signedIn = open(2);
		signedIn.findViewById(R.id.btn_concern).performClick();
		waitFor(() -> "取消关注".equals(text(signedIn, R.id.btn_concern)));
		assertTrue(AppSession.getConcernMap().containsKey(2L));
		assertEquals(1, stored("concerns").size());
		// The screen opened before login also switches its bottom button, so a follow reaches
		// screens already open.
		waitFor(() -> "已关注".equals(text(page, R.id.btn_bottom_1)));

		VZyBookInfoActivity other = open(2);
		other.findViewById(R.id.btn_bottom_2).performClick();
		waitFor(() -> "已订阅".equals(text(other, R.id.btn_bottom_2)));
		assertTrue(AppSession.getSubscribeMap().containsKey(2L));
		// The two subscriptions in DATA plus the new one for book 2 make 3.
		assertEquals(3, stored("subscribes").size());
	}

	@Test
	public void aSecondTapWithinThreeSecondsIsIgnored() throws Exception {
		signIn(5);
		VZyBookInfoActivity page = open(2);
		page.findViewById(R.id.btn_concern).performClick();
		waitFor(() -> page.concerned);
		// The second tap comes at once, inside the three seconds. Settle is used because nothing
		// is expected to change.
		page.findViewById(R.id.btn_concern).performClick();
		settle();
		assertTrue(page.concerned);
		assertEquals(1, stored("concerns").size());
	}

	@Test
	public void standardAndUserAnswersDownloadWithProgressAndSwitchTheButtons() throws Exception {
		signIn(5);
		VZyBookInfoActivity page = open(2);
		waitFor(() -> page.standardAnswers != null);
		page.findViewById(R.id.download_bt).performClick();
		// The done state shows once the download ends, and the server records the download in
		// bookRecords.
		waitFor(() -> shown(page, R.id.download_bt_no) && stored("bookRecords").size() == 1);
		assertTrue(AppSession.getAnswerCache().getStandardAnswerSize(2) > 0);

		page.findViewById(R.id.download_bt_1).performClick();
		// The user answer download asks for confirmation in a dialog before it starts.
		dialogView(R.id.btn_ok).performClick();
		waitFor(() -> shown(page, R.id.download_bt_no_1));
		assertEquals(2, AppSession.getAnswerCache().getDownloadedUserAnswers(2).getCount());
	}

	@Test
	public void cancelStopsADownload() throws Exception {
		signIn(5);
		VZyBookInfoActivity page = open(2);
		waitFor(() -> page.standardAnswers != null);
		page.findViewById(R.id.download_bt).performClick();
		// Cancel is pressed in the download's dialog. The test waits until answer 102 reaches the
		// cache, then lets the remaining work settle. It expects no stored size and the download
		// button back.
		dialogView(R.id.btn_cancel).performClick();
		waitFor(() -> AppSession.getAnswerCache().hasAnswer(102));
		settle();
		assertTrue(AppSession.getAnswerCache().getStandardAnswerSize(2) <= 0);
		assertTrue(shown(page, R.id.download_bt));

		page.findViewById(R.id.download_bt_1).performClick();
		dialogView(R.id.btn_ok).performClick();
		// The user answer download is cancelled and then run again; the rerun ends with exactly
		// both answers, none stored twice.
		dialogView(R.id.btn_cancel).performClick();
		page.findViewById(R.id.download_bt_1).performClick();
		dialogView(R.id.btn_ok).performClick();
		waitFor(() -> shown(page, R.id.download_bt_no_1));
		settle();
		assertEquals(2, AppSession.getAnswerCache().getDownloadedUserAnswers(2).getCount());
	}

	@Test
	public void anErrorReportReachesTheServer() throws Exception {
		signIn(5);
		VZyBookInfoActivity page = open(2);
		page.findViewById(R.id.btn_bottom_5).performClick();
		((EditText) dialogView(R.id.edit_info)).setText("第3题答案错了");
		dialogView(R.id.btn_submit).performClick();
		waitFor(() -> "纠错提交成功".equals(toast()));
		// The server keeps the submitted text under info.
		assertEquals("第3题答案错了", stored("errorCorrections").get(0).getAsJsonObject().get("info").getAsString());
	}

	@Test
	public void sharesNeedTheConfigAndReportTheResult() throws Exception {
		VZyBookInfoActivity page = open(2);
		// Before the share settings arrive, a share only shows the network toast; the test then
		// waits for the settings to load.
		page.shareTo(0);
		assertEquals("您的网络可能有点不流畅，过几分钟在登录看看吧。或者尝试离线登录观看缓存过的答案。", toast());
		waitFor(() -> ShareManager.initialized);
		page.shareTo(0);
		// Mode 0 starts an intent carrying book 2's page URL and reports code 2. Mode 2 sets
		// WeChat scene 2 and module 4, the book page.
		assertEquals("http://share.invalid/book/2", started(page).getDataString());
		waitFor(() -> stored("shareReports").size() == 1);
		assertEquals(2, stored("shareReports").get(0).getAsJsonObject().get("code").getAsInt());
		page.shareTo(2);
		assertEquals(2, ShareManager.shareScene);
		assertEquals(4, ShareManager.shareType);
	}

	@Test
	public void theLinksOpenTheirScreensWithTheirParams() throws Exception {
		stopServer();
		// Adds chapter 20 ahead of 21 in book 2, so list row 0 is a chapter with no answer and row
		// 1 is chapter 21 with answer 102.
		startServer(DATA.replace("{'id':21,", "{'id':20,'bookId':2,'name':'Unit 0'},{'id':21,"));
		signIn(5);
		VZyBookInfoActivity practice = open(1);
		practice.findViewById(R.id.lay_image).performClick();
		// The cover link joins AppSession.coverPhotoUrl with book 1's coverPhoto.
		assertEquals(AppSession.coverPhotoUrl + "storage/cover/1.png",
				param(started(practice), VZyShowSingleImageActivity.imageUrlKey));
		VZyBookInfoActivity page = open(2);
		waitFor(() -> page.standardAnswers != null);
		page.findViewById(R.id.btn_bottom_3).performClick();
		// The very book object the screen holds is passed on, not a copy.
		assertSame(page.book, param(started(page), VZyAddBookAnswerWorkActivity.bookKey));
		page.findViewById(R.id.btn_bottom_6).performClick();
		assertEquals(Long.valueOf(2), param(started(page), VZyBookComplainActivity.bookIdKey));
		page.findViewById(R.id.standard_answer_rl).performClick();
		assertSame(page.chapters, param(started(page), VZyStandardInfoActivity.chapterListKey));
		clickRow((ListView) page.findViewById(R.id.list_chapter), 1);
		HashMap<String, Object> info = param(started(page), VZyAnswerInfoActivity.paramsKey);
		assertEquals(102L, ((VZyStandardAnswer) info.get("standardanswer")).getId());
		clickRow((ListView) page.findViewById(R.id.list_chapter), 0);
		assertEquals("还没有人传答案", toast());
		clickRow((ListView) page.findViewById(R.id.list_user_answer), 0);
		assertNotNull(param(started(page), VZyUserAnswerUploadSActivity.userAnswerListKey));

		// Putting book 2 into the concern map and posting 9021 is expected to mark the open screen
		// as followed without any tap.
		AppSession.getConcernMap().put(2L, null);
		VNotificationCenter.post("9021", null);
		waitFor(() -> page.concerned);
	}
}
