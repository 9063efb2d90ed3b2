/*
 * Robolectric tests for the keyword search screen, run against a server that `setUp` starts from
 * `DATA`, with 25 generated workbooks added to its book list. Each search screen is opened the way
 * the launcher opens it, from the intent the finished launcher started. `search` opens the screen
 * and then calls `type`, which enters a keyword, taps search and waits. `results` reads the
 * adapter count. The tests cover keyword results and the no-book layout, input refusals, paging,
 * the grade, volume, subject and version filters, opening a book, adding a book, and closing on
 * notification `"9024"`.
 */
package com.v.zy.mobile.activity;

import static com.v.zy.mobile.activity.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.v.study.R;
import com.v.zy.mobile.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.vwork.mobile.ui.VActivity;
import org.vwork.notify.VNotificationCenter;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class VZyKeyWordSearchActivityTest {
	@Before
	public void setUp() throws Exception {
		// Builds 25 entries with ids 101 to 125, named 练习册1 to 练习册25, all with `gradeId` 1. Each
		// entry ends in a comma, so they sit in front of the entries `DATA` already lists.
		StringBuilder books = new StringBuilder("'books':[");
		for (int i = 1; i <= 25; i++) {
			books.append("{'id':").append(100 + i).append(",'name':'练习册").append(i).append("','gradeId':1},");
		}
		// The generated entries are spliced in by replacing the opening `'books':[` marker, so
		// they come first in the array.
		startServer(DATA.replace("'books':[", books.toString()));
	}

	@After
	public void tearDown() {
		// Stops the server after every test, so the next `setUp` starts one with fresh data.
		stopServer();
	}

	/** The search as the app's launcher opens it. */
	private static VZyKeyWordSearchActivity open() {
		// `setup()` runs the launcher through its lifecycle. The assertion below requires that the
		// launcher has finished itself by then.
		VZyLauncherActivity launcher = Robolectric.buildActivity(VZyLauncherActivity.class).setup().get();
		assertTrue(launcher.isFinishing());
		// `started(launcher)` supplies the intent the launcher fired, so the search screen gets
		// the same extras a real launch would pass.
		return Robolectric.buildActivity(VZyKeyWordSearchActivity.class, started(launcher)).setup().get();
	}

	private static VZyKeyWordSearchActivity search(String keyWord) throws Exception {
		VZyKeyWordSearchActivity search = open();
		type(search, keyWord);
		return search;
	}

	private static void type(VZyKeyWordSearchActivity search, String keyWord) throws Exception {
		// Clears the old rows first. Otherwise the wait below could be met at once by the previous
		// search's books.
		search.bookList.clear();
		((EditText) search.findViewById(R.id.edit_key_word)).setText(keyWord);
		search.findViewById(R.id.btn_search).performClick();
		// Either outcome ends the wait: some rows arrived, or the no-book layout is shown.
		waitFor(() -> search.bookList.getCount() > 0 || shown(search, R.id.layout_no_book));
	}

	private static int results(VZyKeyWordSearchActivity search) throws Exception {
		// Reads the adapter, not `bookList`, after `settle()`, so the count is what the list view
		// would show.
		settle();
		return search.bookAdapter.getCount();
	}

	@Test
	public void aKeywordFindsItsBooksOrShowsTheNoBookLayout() throws Exception {
		VZyKeyWordSearchActivity search = search("英语");
		assertEquals(1, results(search));
		assertTrue(shown(search, R.id.lay_search_result));
		// Searches again on the same screen. `type` clears the old rows, so the no-book layout
		// must replace the visible result layout.
		type(search, "地理");
		assertTrue(shown(search, R.id.layout_no_book));
		assertFalse(shown(search, R.id.lay_search_result));
	}

	@Test
	public void anEmptyKeywordOrOtherCharactersAreRefused() throws Exception {
		VZyKeyWordSearchActivity search = open();
		// The keyword field is still empty here, which yields the prompt toast.
		search.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入关键词", toast());
		((EditText) search.findViewById(R.id.edit_key_word)).setText("a-b");
		search.findViewById(R.id.btn_search).performClick();
		assertEquals("只能输入汉字字母或数字!", toast());
	}

	@Test
	public void pullingUpAppendsTheNextPageAndPullingDownStartsAgain() throws Exception {
		VZyKeyWordSearchActivity search = search("练习册");
		// 练习册 matches 26 books in all, but only the first 20 load.
		assertEquals(20, results(search));
		String url = AppSession.getServerUrl();
		// Points the session at a path under `down/` so the next page request fails with the
		// network-error toast.
		AppSession.setServerUrl(url + "down/");
		search.onPullUpToRefresh(search.pullList);
		waitFor(() -> "网络请求错误".equals(toast()));
		AppSession.setServerUrl(url);
		search.onPullUpToRefresh(search.pullList);
		// After the server URL is restored, pulling up adds the remaining 6 rows (20 + 6 = 26).
		// This shows the failed pull did not skip that page.
		waitFor(() -> search.bookList.getCount() == 26);
		search.onPullDownToRefresh(search.pullList);
		// Pulling down discards the appended rows, reloads only the first page and resets
		// `pageIndex` to 0.
		waitFor(() -> search.bookList.getCount() == 20);
		assertEquals(0, search.pageIndex);
	}

	@Test
	public void theGradeVolumeSubjectAndVersionFiltersSearchAgain() throws Exception {
		VZyKeyWordSearchActivity search = search("课本");
		assertEquals(4, results(search));
		search.findViewById(R.id.btn_grade).performClick();
		assertTrue(shown(search, R.id.layout_two_list));
		// Grade row 8 and then volume row 2 give 八年级 and 下册. Picking the volume closes the
		// two-list layout and narrows the 4 results to 2.
		clickRow((ListView) search.findViewById(R.id.list_pre), 8);
		clickRow((ListView) search.findViewById(R.id.list_next), 2);
		waitFor(() -> search.bookList.getCount() == 2);
		assertFalse(shown(search, R.id.layout_two_list));
		assertEquals("八年级", text(search, R.id.txt_grade));
		assertEquals("下册", text(search, R.id.txt_volumes));

		search.findViewById(R.id.btn_subject).performClick();
		((ViewGroup) dialogView(R.id.list_items)).getChildAt(3).performClick();
		waitFor(() -> search.bookList.getCount() == 1 && "英语".equals(text(search, R.id.txt_subject)));
		search.findViewById(R.id.btn_type).performClick();
		((ViewGroup) dialogView(R.id.list_items)).getChildAt(1).performClick();
		waitFor(() -> shown(search, R.id.layout_no_book));
		assertEquals("人教版", text(search, R.id.txt_type));
	}

	@Test
	public void gradesOfType3And4HaveTheirOwnVolumes() throws Exception {
		VZyKeyWordSearchActivity search = open();
		ListView grades = (ListView) search.findViewById(R.id.list_pre);
		ListView volumes = (ListView) search.findViewById(R.id.list_next);
		// Before any grade is picked, the volume list has 4 rows. Grade row 10 has 2 volumes and
		// grade row 11 has 1.
		assertEquals(4, volumes.getAdapter().getCount());
		clickRow(grades, 10);
		assertEquals(2, volumes.getAdapter().getCount());
		clickRow(grades, 11);
		assertEquals(1, volumes.getAdapter().getCount());

		clickRow(grades, 1);
		// Volume row 3 exists only in the four-row list. The steps below then switch to grade 11,
		// whose list has a single row, and a subject filter must still apply.
		clickRow(volumes, 3);
		search.findViewById(R.id.btn_grade).performClick();
		clickRow(grades, 11);
		search.findViewById(R.id.btn_grade).performClick();
		search.findViewById(R.id.btn_subject).performClick();
		((ViewGroup) dialogView(R.id.list_items)).getChildAt(3).performClick();
		waitFor(() -> "英语".equals(text(search, R.id.txt_subject)));
	}

	@Test
	public void aResultOpensTheBookPage() throws Exception {
		VZyKeyWordSearchActivity search = search("英语");
		ListView list = search.pullList.getRefreshableView();
		// With a single result, position 1 is the row that opens 英语课本.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertEquals("英语课本", param(started(search), VZyBookInfoActivity.bookKey).getName());
	}

	@Test
	public void addingABookNeedsSignInAndKeepsTheDefaultIdOrTheScan() throws Exception {
		VZyKeyWordSearchActivity search = open();
		search.findViewById(R.id.lay_add_book).performClick();
		// Nobody is signed in yet, so adding a book leads to the login screen.
		assertEquals("VZyOtherLoginActivity", startedScreen(search));
		signIn(5);
		search.findViewById(R.id.btn_add_book_2).performClick();
		// Without scan extras, the add-book screen receives default id 0.
		assertEquals(Integer.valueOf(0), param(started(search), VZyAddBookScreenNewActivity.DEFAULT_ID_PARAM));

		HashMap<String, Object> extras = new HashMap<String, Object>();
		// With a `"RODe"` entry in the extra map, adding a book goes to the series scan screen
		// instead.
		extras.put("RODe", "series-1");
		VZyKeyWordSearchActivity scan = TestSupport.open(VZyKeyWordSearchActivity.class,
				VActivity.createParams(VZyKeyWordSearchActivity.EXTRA_MAP_PARAM, extras));
		scan.findViewById(R.id.lay_add_book).performClick();
		assertEquals("VZyScanSeriesActivity", startedScreen(scan));
	}

	@Test
	public void notification9024ClosesTheSearch() throws Exception {
		VZyKeyWordSearchActivity search = open();
		VNotificationCenter.post("9024", null);
		// Posting `"9024"` with no payload is enough to finish the open search.
		waitFor(search::isFinishing);
	}
}
