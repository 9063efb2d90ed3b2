/*
 * Runs a book search screen where the user types a keyword or narrows results by grade, volume,
 * subject and book version, and the matching books load page by page into a pull-to-refresh list.
 * One query object, currentBook, carries the name, page, page size and four filter ids. Keyword
 * searches, dialog picks and volume picks write into it and then call onPullDownToRefresh, which
 * resets to page 0 and calls requestBookList. KeyWordSearchCallback receives the results and
 * either replaces bookList or appends to it, depending on loadingMore. Grade and volume are picked
 * in a two-column panel drawn by GradeItem and VolumesItem, while subject and version come from
 * VZySelectItemDialog through onItemSelected.
 */
package com.v.zy.mobile.activity;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.v.study.R;
import com.v.zy.mobile.AppSession;
import com.v.zy.mobile.adapter.BookListAdapter;
import com.v.zy.mobile.dialog.VZySelectItemDialog;
import com.v.zy.mobile.listener.ScreenRequestListener;
import org.vwork.notify.listener.ActionCallback;
import com.v.zy.model.VZyBook;
import com.v.zy.model.VZyBookList;
import com.v.zy.model.VZyVolumes;
import com.v.zy.model.VZyVolumesList;
import com.v.zy.other.VZyTitleSearchActivity;

import java.util.HashMap;

import org.vwork.mobile.ui.VListItem;
import org.vwork.mobile.ui.adapter.ItemBinder;
import org.vwork.mobile.ui.adapter.ItemProvider;
import org.vwork.mobile.ui.adapter.ViewUpdater;
import org.vwork.mobile.ui.utils.VLayoutTag;
import org.vwork.mobile.ui.utils.VNotificationTag;
import org.vwork.mobile.ui.utils.VViewTag;
import org.vwork.utils.base.VParamKey;

@VLayoutTag(initParent = true, value = R.layout.search_keyword)
@VNotificationTag("9024")
public class VZyKeyWordSearchActivity extends VZyTitleSearchActivity
		implements
			AdapterView.OnItemClickListener,
			PullToRefreshBase.OnRefreshListener2,
			ActionCallback,
			ItemProvider,
			ViewUpdater {

	private Handler handler = new Handler();

	/**
	 * Volumes offered in the right-hand column, rebuilt from AppSession.getVolumes() by
	 * loadVolumesForGrade for the grade at gradeIndex.
	 */
	private VZyVolumesList volumesList = new VZyVolumesList();
	/**
	 * Passed on to the add-book screen, and read only when the extras carry no "RODe" entry.
	 */
	private int defaultId;

	public static final VParamKey<VZyBookList> BOOK_LIST_PARAM = new VParamKey<VZyBookList>(
			null);

	public static final VParamKey<HashMap<String, Object>> EXTRA_MAP_PARAM = new VParamKey<HashMap<String, Object>>(
			null);

	public static final VParamKey<Integer> DEFAULT_ID_PARAM = new VParamKey<Integer>(
			null);

	/**
	 * The query sent to searchBooks: its name is the keyword, and its page, page size and filter
	 * ids are rewritten before each request.
	 */
	private VZyBook currentBook;

	@VViewTag(R.id.title_name)
	private TextView titleName;

	@VViewTag(R.id.lay_add_book)
	private RelativeLayout addBookLayout;

	@VViewTag(R.id.lay_search_result)
	private LinearLayout searchResultLayout;

	@VViewTag(R.id.layout_no_book)
	private RelativeLayout noBookLayout;

	@VViewTag(R.id.search_key_word_et_rl)
	private RelativeLayout keyWordEditLayout;

	@VViewTag(R.id.search_key_word_tv_rl)
	private RelativeLayout keyWordTvLayout;

	/**
	 * Bound to the same view id as noBookLayout, so both fields refer to one view;
	 * updateResultVisibility toggles it through this name.
	 */
	@VViewTag(R.id.layout_no_book)
	private RelativeLayout emptyLayout;

	@VViewTag(R.id.edit_key_word)
	private EditText keyWordEdit;

	@VViewTag(R.id.btn_add_book_2)
	private Button addBookButton;

	@VViewTag(R.id.btn_grade)
	private LinearLayout gradeButton;

	@VViewTag(R.id.btn_subject)
	private LinearLayout subjectButton;

	@VViewTag(R.id.btn_type)
	private LinearLayout typeButton;

	@VViewTag(R.id.txt_grade)
	private TextView gradeText;

	@VViewTag(R.id.txt_volumes)
	private TextView volumesText;

	@VViewTag(R.id.txt_subject)
	private TextView subjectText;

	@VViewTag(R.id.txt_type)
	private TextView typeText;

	@VViewTag(R.id.layout_two_list)
	private LinearLayout twoListLayout;

	@VViewTag(R.id.list_pre)
	private ListView preList;

	@VViewTag(R.id.list_next)
	private ListView nextList;

	@VViewTag(R.id.pull_list)
	PullToRefreshListView pullList;

	BookListAdapter bookAdapter;

	VZyBookList bookList = new VZyBookList();

	private boolean searchPending = false;

	int lastIndex = 0;

	private String title = "";

	// 查询关键字
	private String keyWord = null;

	private boolean filterShown = false;

	/**
	 * Each of these four indices points into its AppSession list or into volumesList, and -1 means
	 * the filter is unset, which updateBookFilter sends as id -1.
	 */
	private int volumesIndex = 0;

	private int gradeIndex = 0;

	private int subjectIndex = 0;

	private int versionIndex = 0;

	private boolean loadFlag = false;

	/**
	 * Set only from the "RODe" extra; when present it shows the editable keyword row and sends
	 * add-book clicks to the scan-series screen.
	 */
	private String scanSeriesKey = null;

	private int pageSize = 20;

	/**
	 * Zero-based page of the current request; pull-up moves it forward, and a failed pull-up moves
	 * it back.
	 */
	int pageIndex = 0;

	/**
	 * True while a pull-up request is in flight, so the callback appends the page rather than
	 * replacing the list.
	 */
	boolean loadingMore = false;

	@Override
	protected void initData() {
		super.initData();

		// A book list passed in means results are already present, so the soft keyboard starts
		// hidden and pans the window when it opens.
		bookList = getParam(BOOK_LIST_PARAM);
		if (bookList != null) {
			// 键盘顶起显示
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}

		HashMap<String, Object> extraMap = getParam(EXTRA_MAP_PARAM);

		if (extraMap.containsKey("BOOK")) {
			currentBook = (VZyBook) extraMap.get("BOOK");
		}
		if (extraMap.containsKey("KEYWORD")) {
			keyWord = (String) extraMap.get("KEYWORD");
		}
		if (extraMap.containsKey("LAST_INDEX")) {
			lastIndex = (Integer) extraMap.get("LAST_INDEX");
		}
		if (extraMap.containsKey("TITLE")) {
			title = (String) extraMap.get("TITLE");
		}

		// Either the "RODe" key or DEFAULT_ID_PARAM is read, never both, so defaultId stays 0 on
		// the scan-series path.
		if (extraMap.containsKey("RODe")) {
			scanSeriesKey = (String) extraMap.get("RODe");
		} else {
			defaultId = getParam(DEFAULT_ID_PARAM);
		}
		
		if(extraMap.containsKey("LOAD")){
			loadFlag = (Boolean) extraMap.get("LOAD");
		}
		
		// gradeIndex is still 0 here, so the first volume column holds the volumes that match the
		// first grade's type.
		loadVolumesForGrade();
	}

	@Override
	protected void initView() {
		super.initView();

		pullList.getRefreshableView().setDivider(null);
		bookAdapter = new BookListAdapter(this, false);
		pullList.setMode(PullToRefreshBase.Mode.BOTH);
		pullList.setAdapter(bookAdapter);
		pullList.setOnRefreshListener(this);
		pullList.setOnItemClickListener(this);

		// A book passed in the extras keeps its own fields, and only its page and page size are
		// overwritten below.
		if (currentBook == null) {
			currentBook = new VZyBook();
			currentBook.setName(TextUtils.isEmpty(title) ? "" : title);
		}
		currentBook.setPage(pageIndex);
		currentBook.setNumPerPage(pageSize);

		if (!TextUtils.isEmpty(title)) {
			titleName.setText(title);
		}

		if (TextUtils.isEmpty(scanSeriesKey)) {
			keyWordTvLayout.setVisibility(View.VISIBLE);
			keyWordEditLayout.setVisibility(View.GONE);
		} else {
			keyWordTvLayout.setVisibility(View.GONE);
			keyWordEditLayout.setVisibility(View.VISIBLE);
		}

		if(versionIndex != -1){
			typeText.setText(AppSession.getBookVersions().get(versionIndex).getName());
		}
		
		
		// Only a preloaded list gets its filter labels and ids applied here; otherwise an empty
		// list is created so the adapter and the callback always have one to work on.
		if (bookList != null) {
			if(gradeIndex != -1){
				gradeText.setText(AppSession.getGrades().get(gradeIndex).getName());
			}
			if(subjectIndex != -1){
				subjectText.setText(AppSession.getSubjects().get(subjectIndex).getName());
			}
			updateBookFilter();
			updateResultVisibility();
		} else {
			bookList = new VZyBookList();
			searchResultLayout.setVisibility(View.VISIBLE);
			noBookLayout.setVisibility(View.GONE);
		}
		bookAdapter.setItems(bookList.getValues());
		bookAdapter.notifyDataSetChanged();

		if (!TextUtils.isEmpty(keyWord)) {
			keyWordEdit.setText(keyWord);
			keyWordEdit.setSelection(keyWord.length());
		}
	}

	final void updateResultVisibility() {
		// An empty result, including a first page that came back empty, swaps the list for the
		// no-book layout.
		if (bookList.getCount() > 0) {
			emptyLayout.setVisibility(View.GONE);
			searchResultLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			searchResultLayout.setVisibility(View.GONE);
		}
	}

	private void updateBookFilter() {
		// Turns each selection index into the id of the chosen item, so with gradeIndex 2 the
		// grade id is the id of the third AppSession grade.
		long gradeId = -1, subjectId = -1, versionId = -1, volumeId = -1;
		gradeId = gradeIndex != -1 ? AppSession.getGrades().get(gradeIndex).getId():-1;
		subjectId = subjectIndex != -1? AppSession.getSubjects().get(subjectIndex).getId():-1;
		versionId = versionIndex != -1 ? AppSession.getBookVersions().get(versionIndex).getId():-1;
		// volumesIndex is cleared to -1 when the grade changes, so it always falls inside the
		// rebuilt volumesList.
		volumeId = volumesIndex != -1 ? volumesList.get(volumesIndex).getId():-1;

		currentBook.setGradeId(gradeId);
		currentBook.setSubjectId(subjectId);
		currentBook.setBookVersionId(versionId);
		currentBook.setVolumesId(volumeId);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Adding a book needs a login, and a logged-out user is sent to the login screen instead.
		if (v == addBookLayout || v == addBookButton) {
			if (AppSession.isLoggedIn()) {
				if (!TextUtils.isEmpty(scanSeriesKey)) {
					openActivity(VZyScanSeriesActivity.class);
				} else {
					startActivity(createIntent(VZyAddBookScreenNewActivity.class,createParams(VZyAddBookScreenNewActivity.DEFAULT_ID_PARAM, Integer.valueOf(defaultId) )));
				}
			} else {
				openActivity(VZyOtherLoginActivity.class);
			}
		} else if (v == gradeButton) {
			// The grade button toggles the two-column panel, while the subject and type buttons
			// close it first so it never sits under a dialog.
			setFilterVisible(!filterShown);
		} else if (v == subjectButton) {
			if (filterShown) {
				setFilterVisible(false);
			}
			// The second argument picks the list the dialog offers, and onItemSelected gets the
			// same number back as its type.
			VZySelectItemDialog dialog = new VZySelectItemDialog(this, 2);
			openDialog(dialog);
		} else if (v == typeButton) {
			if (filterShown) {
				setFilterVisible(false);
			}
			VZySelectItemDialog dialog = new VZySelectItemDialog(this, 12);
			openDialog(dialog);
		}
	}

	@Override
	protected void onSearch(String searchTxt) {
		// The search-box action ignores the text it is given and reads keyWordEdit through
		// performSearch.
		if (filterShown) {
			setFilterVisible(false);
		}
		performSearch();
		
		
	}

	private void performSearch() {
		String txt = keyWordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(txt)) {
			showToast("请输入关键词");
			return;
		} else if (!txt.matches("[a-zA-Z0-9\\u4E00-\\u9FA5]+")) {
			showToast("只能输入汉字字母或数字!");
			return;
		} else {
			keyWord = txt;
			keyWordEdit.setSelection(keyWord.length());
			searchBook(keyWord);
		}
	}
	
	private void searchBook(String bookName){
		// Leaves the filter ids as they are, so a keyword search still honours the grade, volume,
		// subject and version chosen earlier.
		currentBook.setName(bookName);
		onPullDownToRefresh(null);
	}

	@Override
	public int getItemCount(View parent) {
		// Serves the two panel lists: grades on the left and volumes for the current grade on the
		// right, with no rows for any other list.
		if (parent == preList) {
			return AppSession.getGrades().getCount();
		} else if (parent == nextList) {
			return volumesList.getCount();
		}
		return 0;
	}

	@Override
	public VListItem createItem(View parent, int viewType, int position) {
		if (parent == preList) {
			return new GradeItem();
		} else if (parent == nextList) {
			return new VolumesItem();
		}
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the list header takes position 0
		VZyBook book = bookList.get(position - 1);
		startActivity(createIntent(VZyBookInfoActivity.class,
				createParams(VZyBookInfoActivity.bookKey, book).set(VZyBookInfoActivity.getGradeName, "hehe")));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// A pull-down, or any new search routed through here, starts over at page 0 and replaces
		// the list once the callback arrives.
		loadingMore = false;
		pageIndex = 0;
		currentBook.setPage(pageIndex);
		requestBookList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		loadingMore = true;
		// Asks for the next page, for example page 3 after pages 0 to 2 have loaded, and the
		// callback appends it.
		pageIndex++;
		currentBook.setPage(pageIndex);
		requestBookList();
	}

	@Override
	public void onNotify(String key, Object value) {
		// Matches the notification key in the class annotation, so that notification closes this
		// screen.
		if (key.equals("9024"))
			finish();
	}

	private void setFilterVisible(boolean visible) {
		// Showing the panel redraws both columns so their selection marks match the current
		// gradeIndex and volumesIndex.
		if (visible) {
			filterShown = true;
			twoListLayout.setVisibility(View.VISIBLE);
			((BaseAdapter) preList.getAdapter()).notifyDataSetChanged();
			((BaseAdapter) nextList.getAdapter()).notifyDataSetChanged();
		} else {
			filterShown = false;
			twoListLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemSelected(int index, int type) {
		// Types 0, 2 and 12 select grade, subject and version, and each one relabels its button,
		// refreshes the filter ids and reloads from page 0.
		if (type == 0) {
			this.gradeIndex = index;
			gradeText.setText(AppSession.getGrades().get(index).getName());
			updateBookFilter();
			onPullDownToRefresh(null);
		} else if (type == 2) {
			subjectIndex = index;
			subjectText.setText(AppSession.getSubjects().get(index).getName());
			updateBookFilter();
			onPullDownToRefresh(null);
		} else if (type == 12) {
			versionIndex = index;
			typeText.setText(AppSession.getBookVersions().get(index).getName());
			updateBookFilter();
			onPullDownToRefresh(null);
		}
	}

	private void loadVolumesForGrade() {
		// The grade's type chooses the volumes: type 3 or 4 keeps volumes of that same type, and
		// any other grade keeps typed volumes below 3, so a type-1 grade offers volumes of type 0,
		// 1 or 2.
		if (AppSession.getGrades().get(gradeIndex).getType() == 3) {
			volumesList.getValues().clear();
			for (VZyVolumes v : AppSession.getVolumes()) {
				if (v.getType() == 3) {
					volumesList.getValues().add(v);
				}
			}
		} else if (AppSession.getGrades().get(gradeIndex).getType() == 4) {
			volumesList.getValues().clear();
			for (VZyVolumes v : AppSession.getVolumes()) {
				if (v.getType() == 4) {
					volumesList.getValues().add(v);
				}
			}
		} else {
			volumesList.getValues().clear();
			for (VZyVolumes v : AppSession.getVolumes()) {
				if (v.hasType() && v.getType() < 3)
					volumesList.getValues().add(v);
			}
		}
	}

	@VLayoutTag(R.layout.local_province_item)
	private class GradeItem extends VListItem implements ItemBinder {
		@VViewTag(R.id.layout_full)
		private RelativeLayout gradeLayout;

		@VViewTag(R.id.txt_name)
		private TextView gradeNameText;

		@VViewTag(R.id.txt_sign)
		private TextView gradeSignText;

		@Override
		public void bindView(int position) {
			gradeNameText.setText(AppSession.getGrades().get(position).getName());
			// The selected grade gets the white background and a visible sign, and every other row
			// gets the grey one.
			if (position == gradeIndex) {
				setSelectedState(true);
			} else {
				setSelectedState(false);
			}
		}

		public void setSelectedState(boolean selected) {
			if (selected) {
				gradeLayout.setBackgroundResource(R.drawable.white);
				gradeSignText.setVisibility(View.VISIBLE);
			} else {
				gradeLayout.setBackgroundResource(R.drawable.eeeeee);
				gradeSignText.setVisibility(View.GONE);
			}
		}

		@Override
		public void onItemClick(int position, View v) {
			// Picking a grade only rebuilds the volume column, clears the volume selection and
			// redraws both lists. The panel stays open and no search runs until a volume is picked.
			if (gradeIndex != position) {
				gradeIndex = position;
				loadVolumesForGrade();
				volumesIndex = -1;
				((BaseAdapter) preList.getAdapter()).notifyDataSetChanged();
				((BaseAdapter) nextList.getAdapter()).notifyDataSetChanged();

			}
		}

	}

	@VLayoutTag(R.layout.local_local_item)
	private class VolumesItem extends VListItem implements ItemBinder {

		@VViewTag(R.id.layout_full)
		private RelativeLayout volumeLayout;

		@VViewTag(R.id.txt_name)
		private TextView volumeNameText;

		@VViewTag(R.id.txt_sign)
		private TextView volumeSignText;

		@Override
		public void bindView(int position) {
			volumeNameText.setText(volumesList.get(position).getName());
			if (position == volumesIndex) {
				setSelectedState(true);
			} else {
				setSelectedState(false);
			}
		}

		public void setSelectedState(boolean selected) {
			if (selected) {
				// The backgrounds are the reverse of the grade column, so a selected volume is
				// shaded grey against white rows.
				volumeLayout.setBackgroundResource(R.drawable.eeeeee);
				volumeSignText.setVisibility(View.VISIBLE);
			} else {
				volumeLayout.setBackgroundResource(R.drawable.white);
				volumeSignText.setVisibility(View.GONE);
			}
		}

		@Override
		public void onItemClick(int position, View v) {
			// Clicking the current volume again still closes the panel and reruns the search.
			if (volumesIndex != position) {
				volumesIndex = position;
				((BaseAdapter) nextList.getAdapter()).notifyDataSetChanged();
			}
			setFilterVisible(false);
			refreshSelectedLabels();
			updateBookFilter();
			onPullDownToRefresh(null);
		}
	}

	private void refreshSelectedLabels() {
		// An unset index falls back to the first entry, and because updateBookFilter runs next,
		// the search then filters by that first grade or volume instead of none.
		if(gradeIndex == -1){
			gradeIndex = 0;
		}
		if(volumesIndex == -1){
			volumesIndex = 0;
		}
		
		gradeText.setText(AppSession.getGrades().get(gradeIndex).getName());
		volumesText.setText(volumesList.get(volumesIndex).getName());
	}

	private void requestBookList() {
		// A logged-out user is sent as id -1.
		long userId = -1;
		if (AppSession.isLoggedIn()) {
			userId = AppSession.getUser().getId();
		}
		// The callback keeps a reference to this activity and writes its list, adapter and paging
		// fields once the request returns.
		AppSession.getService().searchBooks("h",
				currentBook, userId, new KeyWordSearchCallback(this, this));
	}

	/** The books found: the page replaces the list, or is appended to it when loading more. */
	static class KeyWordSearchCallback extends ScreenRequestListener<VZyKeyWordSearchActivity> {
		/**
		 * Being a nested class lets the callback reach the activity's package-private bookList,
		 * bookAdapter, pullList, pageIndex and loadingMore.
		 */
		KeyWordSearchCallback(Context context, VZyKeyWordSearchActivity activity) {
			super(context, activity);
		}

		@Override
		public void onSuccess(Object result) {
			if (!activity.loadingMore) {
				activity.bookList.clear();
			}
			// After the page is merged, the adapter gets the whole list again, the spinner stops
			// and the empty layout is rechecked.
			activity.bookList.addAll((VZyBookList) result);
			activity.bookAdapter.setItems(activity.bookList.getValues());
			activity.bookAdapter.notifyDataSetChanged();
			activity.pullList.onRefreshComplete();
			activity.updateResultVisibility();
		}

		@Override
		public void onFailed(Object result) {
			// The page is rolled back before the base class handles the failure.
			pageMissed();
			super.onFailed(result);
		}

		@Override
		public void onException(Object exObj) {
			pageMissed();
			super.onException(exObj);
		}

		/** The list stops refreshing; a page that did not come is asked for again by the next pull-up. */
		private void pageMissed() {
			activity.pullList.onRefreshComplete();
			// Undoes the pull-up increment, so a failed request for page 3 leaves pageIndex at 2
			// and the next pull-up asks for page 3 again; a failed pull-down stays at 0.
			if (activity.loadingMore) {
				activity.pageIndex--;
			}
		}
	}
}
