/*
 * Shows one book's practice page: cover, subject, grade and press, a concern count, and either its
 * chapter list or its standard and user answers, picked by the book's type in loadData. Answer
 * lists come from the session's answer cache first and then from the service. Each async reply
 * lands in a static nested callback that writes fields back into the activity and redraws the
 * lists through refreshChapterList or refreshAnswers. Downloads walk answers and their images one
 * request at a time, with answerIndex, imageIndex and downloadedCount as the shared cursor and
 * progress total, and downloadCancelled stopping the chain before its next request. Concern and
 * subscribe taps go to the service, and the buttons change only after a successful reply.
 */
package com.v.zy.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.v.study.R;
import com.v.zy.mobile.AVUMActivity;
import com.v.zy.mobile.AppSession;
import com.v.zy.mobile.dialog.VZyDownloadAnswerDialog;
import com.v.zy.mobile.dialog.VZyDownloadUserAnswerDialog;
import com.v.zy.mobile.dialog.VZyErrorCorrectionDialog;
import com.v.zy.mobile.listener.ErrorReportListener;
import com.v.zy.mobile.listener.ListenerHub;
import com.v.zy.mobile.listener.DownloadStepCallback;
import com.v.zy.mobile.listener.ScreenRequestListener;
import com.v.zy.mobile.listener.LoginListener;
import com.v.zy.mobile.listener.ShareListener;
import com.v.zy.mobile.listener.ConcernListener;
import com.v.zy.mobile.util.DownloadImageUtil;
import com.v.zy.mobile.util.MyBitmapUtils;
import com.v.zy.mobile.util.VZyGetChapterListUtil;
import com.v.zy.mobile.util.VZySubjectColorUtil;
import com.v.zy.mobile.util.VZyTimeUtil;
import com.v.zy.mobile.view.AnswerListTouchListener;
import com.v.zy.model.VZyBook;
import com.v.zy.model.VZyChapter;
import com.v.zy.model.VZyChapterList;
import com.v.zy.model.VZyConcern;
import com.v.zy.model.VZyErrorCorrection;
import com.v.zy.model.VZyGrade;
import com.v.zy.model.VZyStandardAnswer;
import com.v.zy.model.VZyStandardAnswerList;
import com.v.zy.model.VZySubject;
import com.v.zy.model.VZySubscribe;
import com.v.zy.model.VZyUserAnswer;
import com.v.zy.model.VZyUserAnswerList;
import com.v.zy.model.VZyUserAnswerPathList;
import com.v.zy.other.ShareDialogLauncher;
import com.v.zy.other.ShareManager;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.vwork.notify.listener.ActionCallback;
import org.vwork.mobile.ui.adapter.ItemBinder;
import org.vwork.mobile.ui.adapter.ItemCounter;
import org.vwork.mobile.ui.adapter.ItemProvider;
import org.vwork.mobile.ui.adapter.ViewUpdater;
import org.vwork.mobile.ui.VListItem;
import org.vwork.mobile.ui.utils.VLayoutTag;
import org.vwork.mobile.ui.utils.VNotificationTag;
import org.vwork.mobile.ui.utils.VViewTag;
import org.vwork.mobile.ui.utils.VViewsTag;
import org.vwork.notify.VNotificationCenter;
import org.vwork.utils.base.VParamKey;

/**
 * 练习页面
 * 
 */
@VLayoutTag(R.layout.practice_page)
@VNotificationTag(value = { "9021", "9046" })
public class VZyPracticePageActivity extends AVUMActivity implements
		ErrorReportListener, ShareListener, LoginListener, ConcernListener,
		ActionCallback, ItemProvider, ItemCounter, ViewUpdater {

	// The book shown; initData reads it from the launch parameters and calls getId on it at once,
	// so the caller must pass one. Every later method reads its id, name or type.
	VZyBook book;
	public static final VParamKey<VZyBook> bookKey = new VParamKey<VZyBook>(
			null);
	public static final VParamKey<String> bookNameKey = new VParamKey<String>(
			null);
	// True when the launch parameters carried a book name; onResume then asks the service to
	// refresh the logged-in user.
	boolean hasBookNameParam;

	@VViewTag(R.id.btn_back)
	private ImageView backButton;

	@VViewTag(R.id.txt_name)
	private TextView nameText;
	@VViewTag(R.id.title_txt_name)
	private TextView titleText;

	@VViewTag(R.id.text_version)
	private TextView versionText;

	@VViewTag(R.id.img_head)
	private ImageView headImage;
	@VViewTag(R.id.txt_subject)
	private TextView subjectText;
	@VViewTag(R.id.txt_grade)
	private TextView gradeText;
	@VViewTag(R.id.txt_press)
	private TextView pressText;

	@VViewTag(R.id.btn_concern)
	private Button concernButton;
	@VViewTag(R.id.lay_image)
	private FrameLayout coverLayout;
	@VViewTag(R.id.img_first)
	private ImageView firstImage;

	@VViewTag(R.id.list_chapter)
	private ListView chapterListView;

	@VViewTag(R.id.list_user_answer)
	private ListView userAnswerListView;

	@VViewTag(R.id.btn_upload)
	private LinearLayout uploadLayout;

	@VViewTag(R.id.txt_chapter)
	private TextView chapterText;
	@VViewTag(R.id.txt_user_answer)
	private TextView userAnswerText;
	@VViewTag(R.id.user_book_size)
	private TextView userBookSizeText;
	// 关注数量
	@VViewTag(R.id.like_num_tv)
	TextView likeNumText;

	@VViewTag(R.id.btn_upload_in_answer)
	private LinearLayout uploadInAnswerLayout;
	@VViewTag(R.id.user_answer_ll)
	private LinearLayout userAnswerLayout;
	@VViewTag(R.id.chapter_ll)
	private LinearLayout chapterLayout;

	@VViewTag(R.id.download_bt)
	Button downloadButton;
	@VViewTag(R.id.download_bt_1)
	Button downloadButton1;

	@VViewTag(R.id.download_bt_no_1)
	Button downloadNoButton1;
	@VViewTag(R.id.download_bt_no)
	Button downloadNoButton;
	
	@VViewTag(R.id.ts2)
	private ImageView tipImage2;
	@VViewTag(R.id.ts3)
	private ImageView tipImage3;
	@VViewTag(R.id.ts4)
	private ImageView tipImage4;



	@VViewTag(R.id.yes_answer_sv)
	private ScrollView yesAnswerScroll;
	@VViewTag(R.id.no_answer_rl)
	private RelativeLayout noAnswerLayout;

	// Starts empty so the chapter ListView's adapter can count it before any load; it is replaced
	// by the cached or loaded list.
	VZyChapterList chapterList = new VZyChapterList();

	// Whether the logged-in user follows this book; recomputed from the session concern map in
	// initData and onNotify, and set by the concern callbacks.
	boolean concerned = false;

	VZyUserAnswerList userAnswerList;
	VZyStandardAnswerList standardAnswers;
	VZyUserAnswerList cachedUserAnswers;
	// Keyed by user answer id and filled in refreshAnswers with the answers already downloaded,
	// when only some of them are; handed to the selection dialog. Nothing in this class removes
	// entries.
	HashMap<Long, VZyUserAnswer> userAnswerMap = new HashMap<Long, VZyUserAnswer>();
	private HashMap<Long, VZyStandardAnswer> standardAnswerMap;
	// False only on the first read of the "first" preference, since initData stores true right
	// after; loadData then shows the tip image.
	private boolean firstVisit;

	private int lastSelectedIndex = -1;

	private int lastSelectedPosition = -1;

	// Filled in the order of the ids listed: index 0 is concern, 1 subscribe, 2 upload, 3 error
	// correction and 4 complaint, as onClick and the update methods use them.
	@VViewsTag({ R.id.btn_bottom_1, R.id.btn_bottom_2, R.id.btn_bottom_3,
    	R.id.btn_bottom_5, R.id.btn_bottom_6 })
	private Button[] bottomButtons;


	Handler handler = new Handler();
	// 0 while a download chain may run and 1 once finishDownload has run; onDownloadCancel honours
	// a cancel only in state 0. Each download start resets it to 0.
	int downloadState = 0;

	// 1 when subscribed and 0 when not; set in initData and by SubscribeCallback after the service
	// accepts a change.
	int subscribed = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// An intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT makes this instance finish right after
		// super.onCreate returns.
		int flag = getIntent().getFlags();
		if (((flag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)) {
			finish();
			return;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// Any exception from releasing the listener hub is logged and swallowed, so it does
			// not escape onDestroy.
			ListenerHub.release();
		}catch(Exception exception){
			LogUtils.e("出错了----------------------------------------------然并卵");
		}
	}

	@Override
	protected void initData() {
		super.initData();

		book = getParam(bookKey);
		String bookName = getParam(bookNameKey);
		// Only the presence of the name matters; its value is not used.
		hasBookNameParam = (bookName != null);

		// Both flags need a logged-in user; a logged-out visitor starts with neither, whatever the
		// session maps hold.
		concerned = AppSession.isLoggedIn()
				&& (AppSession.getConcernMap().containsKey(book.getId()));

		// Stored as an int, not a boolean: 1 means subscribed and 0 means not, and the same value
		// is flipped and passed to subscribeBook.
		subscribed = AppSession.isLoggedIn()
				&& (AppSession.getSubscribeMap().containsKey(book.getId())) ? 1 : 0;
		AppSession.setCurrentBook(book);

		// The default false on a missing key is what makes the first visit detectable; commit
		// writes true synchronously, so the next read sees it.
		SharedPreferences sp = getSharedPreferences("first_book_info", MODE_PRIVATE);
		firstVisit = sp.getBoolean("first", false);

		if (firstVisit == false) {
			sp.edit().putBoolean("first", true).commit();
		}
	}

	@Override
	protected boolean isReady() {
		return super.isReady();
	}

	// Shared by the concern and subscribe taps: a tap on either within 3000 ms of the last
	// accepted one is ignored. For example, concern at t=1000 and subscribe at t=2500 drop the
	// second, since 1500 < 3000.
	private long lastClickTime = 0;
	private long lastDownloadTime = 0;

	int downloadIndex = 0;
	int downloadedCount = 0;

	@Override
	protected void loadData() {
		super.loadData();
		final long bookId = book.getId();
		// Type 0 books show only chapters, from the cache or from VZyGetChapterListUtil; any other
		// type shows standard and user answers.
		if (book.getType() == 0L) {
			LogUtils.e("VZyApplyBookType.TAG_BOOK:----------------------");
			if (AppSession.getAnswerCache().hasChapterList(bookId)) {
				chapterList = AppSession.getAnswerCache().getChapterList(bookId);
				refreshChapterList();
			} else {
				VZyBook book = new VZyBook();
				book.setId(bookId);
				VZyGetChapterListUtil.loadChapterList(book, this,
						new ChapterListCallback(this, bookId));
			}

		} else {// 标准答案
			LogUtils.e("nonononononono----------------------");
			// Cached answers are drawn at once only when the chapters and at least one answer list
			// are cached; the two service requests below are sent either way and redraw when they
			// reply.
			if (AppSession.getAnswerCache().hasChapterList(bookId)
					&& (AppSession.getAnswerCache().hasStandardAnswerList(bookId) || AppSession.getAnswerCache()
							.hasUserAnswerList(bookId))) {
				chapterList = AppSession.getAnswerCache().getChapterList(bookId);
				standardAnswers = AppSession.getAnswerCache().getStandardAnswerList(bookId);
				cachedUserAnswers = AppSession.getAnswerCache().getUserAnswerList(bookId);
				refreshAnswers(standardAnswers, cachedUserAnswers);
				LogUtils.e("mChapterList----------------------" + chapterList);
			}

			// Both requests run in parallel; each callback puts an empty list in place of the
			// other one if it has not arrived, so whichever replies second draws both.
			AppSession.getService().loadStandardAnswers("h", bookId,
					new StandardAnswerCallback(this, bookId));
			AppSession.getService().loadUserAnswers("h", bookId, AppSession.getUser().getId(),
					new UserAnswerCallback(this));
		}
		LogUtils.e("" + book);

		// A book without a concern count shows "0".
		String text = "0";
		if (book.hasConcernNum()) {
			text = book.getConcernNum() + "";
		}

		likeNumText.setText(text);

		// Only the first visit shows tip image 3; taps in onClick then step on to tip 4 and hide
		// it.
		if (firstVisit == false) {
			tipImage3.setVisibility(View.VISIBLE);
		} else {
			tipImage3.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// One listener instance serves both lists and wraps the outer scroll view; it is rebuilt
		// on each resume.
		final ListTouchListener listTouchListener = new ListTouchListener(this);
		chapterListView.setOnTouchListener(listTouchListener);
		userAnswerListView.setOnTouchListener(listTouchListener);

		firstImage.setVisibility(View.GONE);
		updateConcernButton();
		updateSubscribeButton();

		nameText.setText(book.getName());
		titleText.setText(book.getName());
		// The volume name comes from the session's volumes map; a missing map or id leaves the
		// text empty.
		versionText
				.setText((AppSession.getVolumesMap() != null && AppSession.getVolumesMap().containsKey(book.getVolumesId())) ? AppSession
						.getVolumesMap().get(book.getVolumesId()).getName() : "");
		gradeText.setText(getGradeName(book.getGradeId()));
		subjectText.setText(getSubjectName(book.getSubjectId()));
		VZySubjectColorUtil.setSubjectColor(book.getSubjectId(), subjectText);
		String press = "未知";
		if (book.hasPress()) {
			press = book.getPress();
		}
		pressText.setText(press);

		VZyTimeUtil.record(40);
		// The thumbnail URL is used when the book has one; otherwise the full cover URL, which
		// falls back to the bare cover base URL when the book has no cover photo.
		String coverPhotoThumbnailPath = book
				.hasCoverPhotoThumbnail() ? (AppSession.coverThumbnailUrl + book
				.getCoverPhotoThumbnail())
				: (AppSession.coverPhotoUrl + (book.hasCoverPhoto() ? book
						.getCoverPhoto() : ""));
		MyBitmapUtils.display(getContext(), headImage, coverPhotoThumbnailPath,
				R.drawable.img_loading, R.drawable.img_no_read);

		// The reply goes to a null callback, so nothing on this page reacts to the refresh.
		if (hasBookNameParam && AppSession.isLoggedIn()) {
			AppSession.getService().refreshUser("h",
					AppSession.getUser().getId(), null);
		}

	}

	@Override
	protected boolean isBackEnabled() {

		return super.isBackEnabled();
	}

	// Draws the chapter-only layout of type 0 books: an empty list shows the no-answer panel;
	// otherwise the chapter section shows, the user answer section hides and the list is stretched
	// to its full height inside the scroll view.
	final void refreshChapterList() {
		uploadInAnswerLayout.setVisibility(View.GONE);
		if (chapterList.getCount() == 0) {
			yesAnswerScroll.setVisibility(View.GONE);
			noAnswerLayout.setVisibility(View.VISIBLE);
		} else {
			chapterText.setVisibility(View.VISIBLE);
			chapterLayout.setVisibility(View.VISIBLE);
			chapterListView.setVisibility(View.VISIBLE);
			userAnswerText.setVisibility(View.GONE);
			userAnswerLayout.setVisibility(View.GONE);
			userAnswerListView.setVisibility(View.GONE);
			fixListViewHeight(chapterListView);
			yesAnswerScroll.setVisibility(View.VISIBLE);
			noAnswerLayout.setVisibility(View.GONE);
		}

	}

	// Redraws the answer sections from a standard list and a user list, both of which must be
	// non-null. Standard answers are indexed by chapter id, so a later answer for the same chapter
	// replaces an earlier one; CheckChapterItem and openAnswerInfo read this map. The download
	// buttons compare what the answer cache reports as stored with what the lists hold.
	private void refreshAnswers(
			VZyStandardAnswerList standardAnswers,
			VZyUserAnswerList cachedUserAnswers) {
		standardAnswerMap = new HashMap<Long, VZyStandardAnswer>();
		for (VZyStandardAnswer answer : standardAnswers) {
			standardAnswerMap.put(answer.getChapterId(),
					answer);
		}
		this.userAnswerList = cachedUserAnswers;

		// Both empty gives the no-answer panel; otherwise each section hides on its own when its
		// list is empty.
		if (this.standardAnswerMap.size() == 0
				&& this.userAnswerList.getCount() == 0) {
			yesAnswerScroll.setVisibility(View.GONE);
			noAnswerLayout.setVisibility(View.VISIBLE);
		} else {
			yesAnswerScroll.setVisibility(View.VISIBLE);
			noAnswerLayout.setVisibility(View.GONE);
			if (this.standardAnswerMap.size() == 0) {
				chapterText.setVisibility(View.GONE);
				chapterLayout.setVisibility(View.GONE);
				chapterListView.setVisibility(View.GONE);
				downloadButton.setVisibility(View.GONE);
				downloadNoButton.setVisibility(View.GONE);
			} else {
				// A stored size above zero counts the standard answers as downloaded and swaps the
				// download button for the other one; zero or less shows the download button.
				long downloadNum = AppSession.getAnswerCache().getStandardAnswerSize(book.getId());
				LogUtils.e("数据接口--------------------------------------："
						+ downloadNum);
				if (downloadNum <= 0) {
					downloadNoButton.setVisibility(View.GONE);
					downloadButton.setVisibility(View.VISIBLE);
				} else {
					downloadNoButton.setVisibility(View.VISIBLE);
					downloadButton.setVisibility(View.GONE);
				}

				chapterListView.setVisibility(View.VISIBLE);
				chapterText.setVisibility(View.VISIBLE);
				chapterLayout.setVisibility(View.VISIBLE);
				((BaseAdapter) chapterListView.getAdapter())
						.notifyDataSetChanged();
				// The adapter is notified first so the measuring sees the rows for the new map.
				fixListViewHeight(chapterListView);
			}
			if (this.userAnswerList.getCount() == 0) {
				userAnswerText.setVisibility(View.GONE);
				userAnswerLayout.setVisibility(View.GONE);
				userAnswerListView.setVisibility(View.GONE);
				downloadButton1.setVisibility(View.GONE);
				downloadNoButton1.setVisibility(View.GONE);
			} else {
				long downloadNum = AppSession.getAnswerCache().getUserAnswerSize(book.getId());
				LogUtils.e("数据接口--------------------------------------："
						+ downloadNum);
				// When the cache holds as many downloaded user answers as the list, for example 3
				// of 3, the download is done; with 1 of 3 the stored one goes into userAnswerMap
				// for the selection dialog and the download button stays.
				if (downloadNum > 0) {
					VZyUserAnswerList downloadUserAnswers = AppSession.getAnswerCache()
							.getDownloadedUserAnswers(book.getId());
					if (this.userAnswerList.getCount() == downloadUserAnswers
							.getCount()) {
						downloadButton1.setVisibility(View.GONE);
						downloadNoButton1.setVisibility(View.VISIBLE);
					} else {
						for (VZyUserAnswer answer : downloadUserAnswers) {
							userAnswerMap.put(answer.getId(),
									answer);
						}
						downloadButton1.setVisibility(View.VISIBLE);
						downloadNoButton1.setVisibility(View.GONE);
					}
				} else {
					downloadButton1.setVisibility(View.VISIBLE);
					downloadNoButton1.setVisibility(View.GONE);
				}
				// Shows the count, for example "共3份" for three user answers.
				userBookSizeText.setText("共"
						+ this.userAnswerList.getCount() + "份");
				userAnswerText.setVisibility(View.VISIBLE);
				userAnswerLayout.setVisibility(View.VISIBLE);
				userAnswerListView.setVisibility(View.VISIBLE);
				((BaseAdapter) userAnswerListView.getAdapter())
						.notifyDataSetChanged();
				fixListViewHeight(userAnswerListView);
			}
		}
	}

	// Linear search of the session subjects by id; an unknown id gives "未知".
	private String getSubjectName(long subjectId) {
		for (VZySubject subject : AppSession.getSubjects()) {
			if (subject.getId() == subjectId) {
				return subject.getName();
			}
		}

		return "未知";
	}

	// Same search over the session grades, with the same fallback.
	private String getGradeName(long gradeId) {
		for (VZyGrade grade : AppSession.getGrades()) {
			if (gradeId == grade.getId()) {
				return grade.getName();
			}
		}

		return "未知";
	}

	final void showConcernToast() {
		// The long blank text gives the toast its width. Text toasts of apps that target API 30 or
		// later have no view: the image then shows alone in a layout of its own. The background is
		// removed and the image is inserted above the text.
		Toast toast = Toast.makeText(this,
				"                                                                                                                       ",
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		LinearLayout toastLayout = toast.getView() != null ? (LinearLayout) toast.getView() : new LinearLayout(this);
		toastLayout.setBackgroundResource(0);
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.concern_ok_toas_ic);
		toastLayout.addView(image, 0);
		toast.setView(toastLayout);
		toast.show();
	}

	// Redraws bottom button 1, its label and top icon, from the subscribed flag.
	final void updateSubscribeButton() {
		if (subscribed == 0) {
			bottomButtons[1].setText("订阅");
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_dingyue);
			bottomButtons[1].setCompoundDrawablesWithIntrinsicBounds(null,
					drawable, null, null);
		} else {
			bottomButtons[1].setText("已订阅");
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_dingyuer);
			bottomButtons[1].setCompoundDrawablesWithIntrinsicBounds(null,
					drawable, null, null);

		}
	}

	// Redraws both concern controls, the cover button and bottom button 0, from the concerned
	// flag.
	final void updateConcernButton() {
		if (concerned == false) {
			concernButton.setText("关注此书");
			bottomButtons[0].setText("关注");
			Drawable drawable = getResources().getDrawable(
					R.drawable.guanzhuicon);

			bottomButtons[0].setCompoundDrawablesWithIntrinsicBounds(null,
					drawable, null, null);

		} else {
			concernButton.setText("取消关注");
			bottomButtons[0].setText("已关注");
			Drawable drawable = getResources().getDrawable(
					R.drawable.concern_ok_ic);

			bottomButtons[0].setCompoundDrawablesWithIntrinsicBounds(null,
					drawable, null, null);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
			return;
		}
		// Concern taps need login and a page that is still open; the request goes out and the
		// buttons change only in the reply callback.
		if (v == concernButton || v == bottomButtons[0]) {
			long tsLong = System.currentTimeMillis();
			if (tsLong - lastClickTime < 3000) {
				return;
			}
			lastClickTime = tsLong;

			if (AppSession.isLoggedIn()) {
				if (!isFinishing() && !isClosed())
					toggleConcern();
			} else {
				openActivity(VZyOtherLoginActivity.class);
			}
		} else if (v == firstImage) {
			firstImage.setVisibility(View.GONE);
		} else if (v == this.coverLayout) {
			startActivity(createIntent(VZyShowSingleImageActivity.class, createParams(
					VZyShowSingleImageActivity.imageUrlKey, AppSession.coverPhotoUrl
							+ book.getCoverPhoto())));

		} else if (v == this.uploadLayout || v == this.uploadInAnswerLayout
				|| v == bottomButtons[2]) {
			// Both upload panels and bottom button 2 open the same upload page.
			openActivity(VZyUserAnswerUploadSActivity.class);
		} else if (v == bottomButtons[4]) {
			startActivity(createIntent(VZyBookComplainActivity.class,
					createParams(VZyBookComplainActivity.bookIdKey, book.getId())));
		} 
		else if (v == bottomButtons[1]) {
			long tsLong = System.currentTimeMillis();
			if (tsLong - lastClickTime < 3000) {
				return;
			}
			lastClickTime = tsLong;

			if (AppSession.isLoggedIn()) {

				if (!isFinishing() && !isClosed()) {
					// Asks for the opposite of the current state: with subscribed 0 the request
					// carries 1, and SubscribeCallback stores that 1 on success.
					subscribeBook(subscribed == 0 ? 1 : 0);
				}
			} else {
				openActivity(VZyOtherLoginActivity.class);
			}
		} else if (v == bottomButtons[3]) {

			if (AppSession.isLoggedIn()) {

				openDialog(new VZyErrorCorrectionDialog(this));
			} else {
				openActivity(VZyOtherLoginActivity.class);
			}
		} else if (v == downloadButton) {

			// Both download paths check login again themselves.
			downloadStandardAnswers();

		} else if (v == downloadButton1) {
			downloadUserAnswers();
		} else if (v == tipImage2) {
			// Each tip tap hides it and shows the next, ending after tip image 4.
			tipImage2.setVisibility(View.GONE);
			tipImage3.setVisibility(View.VISIBLE);

		}else if (v == tipImage3) {
			tipImage3.setVisibility(View.GONE);
			tipImage4.setVisibility(View.VISIBLE);

		}else if (v == tipImage4) {
			tipImage4.setVisibility(View.GONE);
		}
		
	}

	// With exactly one user answer the download starts at once. With more, a dialog lets the user
	// choose, is given the downloaded ones in userAnswerMap, and returns the choice through
	// onUserAnswersSelected. With none or no list nothing happens.
	private void downloadUserAnswers() {
		if (!AppSession.isLoggedIn()) {
			openActivity(VZyOtherLoginActivity.class);
			return;
		}

		if (userAnswerList != null && userAnswerList.getCount() == 1) {
			downloadUserAnswerList(userAnswerList);
		} else if (userAnswerList != null && userAnswerList.getCount() > 1) {
			openDialog(new VZyDownloadUserAnswerDialog(this, userAnswerList,
					userAnswerMap));
		}
	}

	// Starts the standard answer chain when the list has answers: the cursors and progress total
	// are reset, the cancellable dialog opens, and images are stored under "standard_answer/" plus
	// the book id.
	private void downloadStandardAnswers() {
		if (!AppSession.isLoggedIn()) {
			openActivity(VZyOtherLoginActivity.class);
			return;
		}
		LogUtils.e("-------------下载---------------------");
		if (standardAnswers != null && standardAnswers.getCount() > 0 ) {
			downloadCancelled  = false;
			answerIndex = 0;
			imageIndex  = 0;
			downloadedCount = 0;
			int count = standardAnswers.getCount();

			// Its third argument is 1000 * 10 = 10000, the same scale downloadUserAnswer
			// multiplies shares by.
			VZyDownloadAnswerDialog dialog = new VZyDownloadAnswerDialog(this
					, "答案下载中", 1000 * 10);
			openDialog(dialog);

			downloadState = 0;
			DownloadImageUtil downloadImageUtil = new DownloadImageUtil(
					this, "standard_answer/" + book.getId());

			// Each answer's share of the whole is 1/count, rounded half-up to 4 places and carried
			// as a string: 3 answers give "0.3333", 8 give "0.1250".
			String eachProgress = String.valueOf(new BigDecimal(String
					.valueOf(1)).divide(new BigDecimal(String.valueOf(count)),
					4, BigDecimal.ROUND_HALF_UP));
			downloadStandardAnswer(dialog, downloadImageUtil, eachProgress);
		}

	}

	// The same chain for the given user answers, stored under "user_answer/" plus the book id;
	// used for a single answer and for a dialog selection.
	private void downloadUserAnswerList(final VZyUserAnswerList list) {
		if (!AppSession.isLoggedIn()) {
			openActivity(VZyOtherLoginActivity.class);
			return;
		}
		LogUtils.e("-------------下载---------------------");
		if (list != null && list.getCount() > 0 
				) {
			downloadCancelled  = false;
			answerIndex = 0;
			imageIndex  = 0;
			downloadedCount = 0;
			int count = list.getCount();

			VZyDownloadAnswerDialog dialog = new VZyDownloadAnswerDialog(this
					, "答案下载中", 1000 * 10);
			openDialog(dialog);

			downloadState = 0;
			DownloadImageUtil downloadImageUtil = new DownloadImageUtil(
					this, "user_answer/" + book.getId());

			String eachProgress = String.valueOf(new BigDecimal(String
					.valueOf(1)).divide(new BigDecimal(String.valueOf(count)),
					4, BigDecimal.ROUND_HALF_UP));
			downloadUserAnswer(list, dialog, downloadImageUtil, eachProgress);
		}
	}

	// Cursors of the running download: answerIndex picks the answer, imageIndex the image within
	// it. Callbacks advance them, and each start resets both.
	int answerIndex = 0;
	int imageIndex  = 0;
	// Set by onDownloadCancel; each step checks it before sending its request, so a request
	// already in flight still finishes, and the next step its callback calls stops.
	boolean downloadCancelled = false;
	// Requests the full record of the answer at answerIndex, which must lie inside the list;
	// StandardAnswerLoadCallback then fetches its images.
	private void downloadStandardAnswer(final 
			VZyDownloadAnswerDialog dialog, final DownloadImageUtil downloadImageUtil, final String eachProgress) {
		if (downloadCancelled) {
			return;
		}
		final VZyStandardAnswer standardAnswer = standardAnswers.get(answerIndex);
		AppSession.getService().loadStandardAnswer("h",
				standardAnswer,
				new StandardAnswerLoadCallback(this, standardAnswer, eachProgress, downloadImageUtil, dialog));
	}
	
	// Turns the answer's share into whole progress units per image and advances downloadedCount to
	// where the bar should stand after all of this answer's images. Each answer needs at least one
	// image path, since the share is divided by that count.
	final void downloadUserAnswer(final VZyUserAnswerList list, final 
			VZyDownloadAnswerDialog dialog, final DownloadImageUtil downloadImageUtil, final String eachProgress) {
		if (downloadCancelled) {
			return;
		}
		final VZyUserAnswer userAnswer = list.get(answerIndex);
		
		
		// Share per image, rounded half-up to 4 places: "0.3333" over 2 images is 0.16665, which
		// becomes "0.1667", or 1667 units.
		String subProgress = String.valueOf(new BigDecimal(eachProgress).divide(new BigDecimal(String.valueOf(userAnswer.getAnswerList().getCount())),
						4, BigDecimal.ROUND_HALF_UP));
		
		BigDecimal realProgressBigDecimal = new BigDecimal(
				subProgress).multiply(new BigDecimal(String.valueOf(10000)));
		int realProgress = realProgressBigDecimal.intValue();
		
		// This answer's total is the rounded units per image times the image count, 1667 × 2 =
		// 3334, so the image callback can count back from the target in whole steps.
		BigDecimal realEachProgressBigDecimal = new BigDecimal(
				realProgressBigDecimal.toString()).multiply(new BigDecimal(String.valueOf(userAnswer.getAnswerList().getCount())));
		int realEachProgress = realEachProgressBigDecimal.intValue();
		downloadedCount += realEachProgress;
		downloadUserAnswerImage(list, downloadImageUtil, userAnswer.getAnswerList(), realProgress, dialog, eachProgress);
	}
	
	// Fetches the image at imageIndex of the current user answer; UserAnswerImageCallback moves on
	// from there.
	final void downloadUserAnswerImage(final VZyUserAnswerList list,final DownloadImageUtil downloadImageUtil, final VZyUserAnswerPathList result, final int realProgress, final VZyDownloadAnswerDialog dialog, final String eachProgress) {
		if (downloadCancelled) {
			return;
		}

		downloadImageUtil.download(AppSession.userAnswerImageUrl + result.get(imageIndex).getAnswer(), new UserAnswerImageCallback(this, realProgress, result, dialog, list, 
				downloadImageUtil, eachProgress));
	}
	

	// Fetches the standard answer image at imageIndex; AnswerImageCallback moves on from there.
	final void downloadImages(final DownloadImageUtil downloadImageUtil,
			final String[] urls, final int realProgress, final VZyDownloadAnswerDialog dialog, final String eachProgress) {
		if (downloadCancelled) {
			return;
		}
		downloadImageUtil.download(AppSession.standardAnswerImageUrl + urls[imageIndex],
				new AnswerImageCallback(this, realProgress, urls, dialog, downloadImageUtil, eachProgress));
	}

	// Sends the user id, book id, book name and the given status; finishDownload sends 1 after
	// each completed download.
	private void updateBookStatus(int status) {
		AppSession.getService().updateBookRecord("h",
				AppSession.getUser().getId(), book.getId(), book.getName(),
				status, new BookStatusCallback(this));
	}

	// The argument is the wanted state, 1 or 0, passed both to the service and to
	// SubscribeCallback, which applies it on success.
	private void subscribeBook(int subscribed) {
		VZySubscribe subscribeNew = new VZySubscribe();
		subscribeNew.setUid(AppSession.getUser().getId());
		subscribeNew.setBookId(book.getId());
		AppSession.getService().updateSubscribe("h",
				subscribeNew, subscribed, new SubscribeCallback(
						this, this, subscribed));

	}

	// Sends cancel when the book is followed and add when it is not; the callbacks flip concerned.
	private void toggleConcern() {
		VZyConcern concern = new VZyConcern();
		concern.setUid(AppSession.getUser().getId());
		concern.setBookId(book.getId());
		if (concerned) {
			AppSession.getService().cancelConcern("h", concern,
					new CancelConcernCallback(this, this));
		} else {
			AppSession.getService().addConcern("h", concern,
					new AddConcernCallback(this, this));
		}
	}

	// Either notification re-saves the current chapter list to the cache and re-reads the concern
	// state. The concern callbacks update the session map before they post "9021", so a recompute
	// after that post matches the map.
	@Override
	public void onNotify(String notify, Object result) {
		if (notify.equals("9021")
				|| notify.equals("9046")) {
			AppSession.getAnswerCache().saveChapterList(chapterList,
					book.getId());
			concerned = AppSession.isLoggedIn()
					&& (AppSession.getConcernMap().containsKey(
							book.getId()));
			updateConcernButton();
		}
	}

	// False until standard answers have been mapped, and for chapters without one.
	private boolean isChapterAnswered(int position) {
		return standardAnswerMap != null
				&& standardAnswerMap.containsKey(chapterList.get(position)
						.getId());
	}

	// Chapter rows of type 0 books get BigChapterItem for dataType 0 and ChapterItem otherwise;
	// other books get CheckChapterItem. Each row of the user answer list is a UserAnswerItem.
	@Override
	public VListItem createItem(View parent, int viewType,
			int dataType) {
		if (parent == chapterListView) {
			return book.getType() == 0L ? (dataType == 0 ? new BigChapterItem()
					: new ChapterItem())
					: new CheckChapterItem();
		} else {
			return new UserAnswerItem();
		}
	}

	// The user answer list counts 0 until user answers arrive.
	@Override
	public int getItemCount(View parent) {
		if (parent == chapterListView) {
			return chapterList.getCount();
		}
		return userAnswerList != null ? userAnswerList.getCount() : 0;
	}

	// In type 0 books a chapter of type 0 has view type 0 and any other chapter 1; chapters of
	// other books get 1 and user answer rows 0.
	@Override
	public int getItemViewType(View parent, int position) {
		if (parent == chapterListView) {
			return book.getType() == 0L ? (chapterList
					.get(position).getType() == 0 ? 0
					: 1) : 1;
		}
		return 0;
	}

	// Two view types for the chapter list of a type 0 book, one otherwise.
	@Override
	public int getViewTypeCount(View parent) {
		return parent == chapterListView ? (book.getType() == 0L ? 2
				: 1)
				: 1;
	}

	// Row of a chapter not of type 0 in a type 0 book: name and solve count, and a tap opens its
	// questions.
	@VLayoutTag(R.layout.chapter_item)
	public class ChapterItem extends VListItem implements
			ItemBinder {
		@VViewTag(R.id.txt_chapter_name)
		private TextView chapterText;
		@VViewTag(R.id.txt_solve_num)
		private TextView solveNumText;

		@Override
		public void bindView(int position) {
			chapterText.setText(chapterList.get(position).getName());
			solveNumText.setText(chapterList.get(position)
					.getQuestionSolveCount() + "");
		}

		/**
		 * Needs login; the questions load through the service before anything opens.
		 */
		@Override
		public void onItemClick(
				final int position, View view) {
			if (!AppSession.isLoggedIn()) {
				openActivity(VZyOtherLoginActivity.class);
				return;
			}
			openChapter(position);
		}
	}

	// Row of a type 0 chapter in a type 0 book: only its name, with no tap handling here.
	@VLayoutTag(R.layout.big_chapter_list_item)
	public class BigChapterItem extends VListItem {
		@VViewTag(R.id.txt_chapter_name)
		private TextView chapterText;

		@Override
		public void bindView(int position) {
			chapterText.setText(chapterList.get(position).getName());
		}
	}

	// Chapter row for books not of type 0; the icon shows whether a standard answer exists for it.
	@VLayoutTag(R.layout.big_chapter_list_item_check)
	public class CheckChapterItem extends VListItem implements
			ItemBinder {
		@VViewTag(R.id.txt_chapter_name)
		private TextView chapterText;
		@VViewTag(R.id.btn_check)
		private ImageView checkButton;

		@Override
		public void bindView(int position) {
			chapterText.setText(chapterList.get(position).getName());
			if (isChapterAnswered(position)) {
				checkButton.setImageResource(R.drawable.icon_correct);
			} else {
				checkButton.setImageResource(R.drawable.icon_error_1);
			}
		}

		/**
		 * The adapter's view type for the position goes with it to the answer viewer.
		 */
		@Override
		public void onItemClick(final int position, View view) {
			int viewType = getAdapter()
					.getItemViewType(position);
			openAnswerInfo(position, viewType);
		}
	}

	// Row of a user answer: upload time, nickname and, when present, the uploader's head image.
	@VLayoutTag(R.layout.user_answer_item)
	public class UserAnswerItem extends VListItem implements
			ItemBinder {
		@VViewTag(R.id.img_head)
		private ImageView headImage;
		@VViewTag(R.id.txt_user_name)
		private TextView userNameText;
		@VViewTag(R.id.time)
		private TextView timeText;

		@Override
		public void bindView(int position) {
			timeText.setText(userAnswerList.get(position).getUploadTime());
			userNameText.setText(userAnswerList.get(position).getUserNickname());
			// Without a head image path the image view is left as it is.
			if (userAnswerList.get(position).hasUserHead()) {
				MyBitmapUtils.display(getContext(),
						headImage, AppSession.userHeadUrl
								+ userAnswerList.get(position).getUserHead(),
						R.drawable.img_loading, R.drawable.img_no_read);
			}
		}

		@Override
		public void onItemClick(int position, View view) {
			int viewType = getAdapter().getItemViewType(
					position);
			openUserAnswer(position, viewType);
		}
	}

	// Only action codes 4 and 3 are reported, each with its own pair of numbers; others are
	// ignored.
	@Override
	public void onShareResult(int actionCode, Object result) {
		if (actionCode == 4) {

			ShareManager.getInstance().reportShare(2, 4);
		} else if (actionCode == 3) {

			ShareManager.getInstance().reportShare(3, 4);
		}
	}

	// A browser-open failure is shown as a message that QQ is not installed; any other error text
	// shows as is.
	@Override
	public void onShareError(String text) {
		if (text.contains("打开浏览器失败")) {
			text = "你未安装QQ";
		}
		showToast(text);
	}

	// Codes 0 and 1 share to Qzone and QQ through the session's QQ share object; 2 and 3 go
	// through ShareDialogLauncher with the WeChat config. Each needs its ShareManager config to be
	// non-null, and otherwise shows a toast asking the user to retry later. Each records its own
	// analytics event.
	@Override
	public void shareTo(int actionCode) {

		if (actionCode == 0) {
			if (ShareManager.getInstance().qqConfig != null) {
				MobclickAgent
						.onEvent(getContext(), "qzone_share_practice");
				AppSession.qqShare.shareToQzone(this, ShareManager
						.getInstance().buildShareParams(true, book), this);
			} else {
				showToast("您的网络可能有点不流畅，过几分钟在登录看看吧。或者尝试离线登录观看缓存过的答案。");
			}
		} else if (actionCode == 1) {
			if (ShareManager.getInstance().qqConfig != null) {
				MobclickAgent.onEvent(getContext(), "qq_share_practice");
				AppSession.qqShare.shareToQQ(this, ShareManager
						.getInstance().buildShareParams(false, book), this);

			} else {
				showToast("您的网络可能有点不流畅，过几分钟在登录看看吧。或者尝试离线登录观看缓存过的答案。");
			}
		} else if (actionCode == 2) {
			if (ShareManager.getInstance().weChatConfig != null) {
				MobclickAgent
						.onEvent(getContext(), "moments_share_practice");
				// Type and scene are static fields, so they keep these values until the next share
				// sets them.
				ShareManager.shareType = 4;
				ShareManager.shareScene = 2;
				new ShareDialogLauncher(this, book,
						0);
			} else {
				showToast("您的网络可能有点不流畅，过几分钟在登录看看吧。或者尝试离线登录观看缓存过的答案。");
			}
		} else if (actionCode == 3) {
			if (ShareManager.getInstance().weChatConfig != null) {
				MobclickAgent
						.onEvent(getContext(), "wechat_share_practice");
				ShareManager.shareType = 4;
				ShareManager.shareScene = 0;
				new ShareDialogLauncher(this, book,
						1);
			} else {
				showToast("您的网络可能有点不流畅，过几分钟在登录看看吧。或者尝试离线登录观看缓存过的答案。");
			}
		}
	}

	@Override
	public void onShareCancel() {
	}

	// Builds the report from the session's current book, set in initData, and the current user;
	// ErrorCorrectionCallback shows a toast on success.
	@Override
	public void onErrorCorrectionSubmit(String text) {
		VZyErrorCorrection errorCorrection = new VZyErrorCorrection();
		errorCorrection.setBookId(AppSession.getCurrentBook().getId());
		errorCorrection.setUserId(AppSession.getUser().getId());
		errorCorrection.setInfo(text);
		AppSession.getService().submitErrorCorrection("h", errorCorrection,
				new ErrorCorrectionCallback(this, this));
	}

	// A cancel counts only while downloadState is 0; after finishDownload sets 1 it is ignored.
	@Override
	public void onDownloadCancel() {
		if (downloadState == 1) {
			return;
		} else if (downloadState == 0) {
			downloadCancelled  = true;
		} else {
			return;
		}
	}

	// Collects the chosen answers from the dialog's map and downloads them; a null or empty
	// selection does nothing.
	@Override
	public void onUserAnswersSelected(HashMap<Integer, Object> result) {
		if (result == null ) {
			return;
		}
		LogUtils.e(result.size() + "-------------------------");
		if (result.size() > 0) {
			VZyUserAnswerList downloadUserAnswers = new VZyUserAnswerList();
			// The order follows the HashMap's iteration, not the order of selection.
			for (Map.Entry<Integer, Object> entry : result.entrySet()) {
				downloadUserAnswers.add((VZyUserAnswer)entry.getValue());
			}
			downloadUserAnswerList(downloadUserAnswers);
		}
	}
	

	// Opens the answer viewer only for chapters with a standard answer, passing the whole chapter
	// list, the answer map and the position; otherwise a toast says no one has uploaded one yet.
	private void openAnswerInfo(int position, int viewType) {
		VZyChapter chapter = chapterList.get(position);
		if (isChapterAnswered(position)) {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("key_chapter_list", chapterList);
			param.put("key_standard_answer", standardAnswerMap);
			param.put("key_position", position);
			param.put("key_titel_name", book.getName());
			param.put("key_book_id", book.getId());
			param.put("key_view_type", viewType);
			// STATUS is true here and false in openUserAnswer, marking which kind of list the
			// viewer gets.
			param.put("STATUS", true);
			startActivity(createIntent(VZyAnswerInfoActivity.class, createParams(
					VZyAnswerInfoActivity.paramsKey, param)));
		} else {
			showToast("还没有人传答案");
		}
	}

	// The query carries only the chapter id; ChapterDetailCallback gets the full chapter and the
	// chapter list.
	private void openChapter(int position) {
		VZyChapter chapter = chapterList.get(position);
		VZyChapter query = new VZyChapter();
		query.setId(chapter.getId());
		AppSession.getService().loadChapterQuestions("h", query, new ChapterDetailCallback(this, this, chapter));
	}


	// Opens the viewer on the user answer list at the tapped position.
	private void openUserAnswer(int position, int viewType) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("key_answer_list", userAnswerList);
		param.put("key_position", position);
		param.put("key_titel_name", book.getName());
		param.put("key_book_id", book.getId());
		param.put("key_view_type", viewType);
		param.put("STATUS", false);
		startActivity(createIntent(VZyAnswerInfoActivity.class, createParams(
				VZyAnswerInfoActivity.paramsKey, param)));
	}

	/**
	 * 按全部子项的高度设置ListView的高度
	 * 
	 * @param listView
	 */
	public void fixListViewHeight(ListView listView) {

		// 如果没有设置数据适配器，则ListView没有子项，返回。
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// Each row comes from the adapter and is measured with spec 0, which is
		// MeasureSpec.UNSPECIFIED, so it reports its natural height.
		int totalHeight = 0;
		for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
			View listViewItem = listAdapter.getView(index, null, listView);
			// 计算子项View 的宽高
			listViewItem.measure(0, 0);
			// 计算所有子项的高度
			totalHeight += listViewItem.getMeasuredHeight();
		}
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The height adds the dividers between rows: three rows of 60 px with a 2 px divider give
		// 180 + 2 × 2 = 184. The margin call that follows needs the list's layout params to be
		// MarginLayoutParams.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
		listView.setLayoutParams(params);

	}

	/** The download callbacks' shared part: the end of a download. */
	abstract static class PracticePageDownloadCallback extends DownloadStepCallback<VZyPracticePageActivity> {
		PracticePageDownloadCallback(VZyPracticePageActivity activity, VZyDownloadAnswerDialog dialog) {
			super(activity, activity, dialog);
		}

		/** A download is over: the dialog closes, the server hears of it and the buttons show what is stored. */
		void finishDownload() {
			// State 1 turns later cancels into no-ops; the refresh re-reads the cache counts, so
			// the buttons follow what is now stored.
			activity.downloadState = 1;
			dialog.dismiss();
			activity.updateBookStatus(1);
			activity.refreshAnswers(activity.standardAnswers, activity.userAnswerList);
		}
	}

	// Keeps the loaded chapter list for the type 0 path: stores it, caches it under the book id
	// and draws it.
	static class ChapterListCallback extends ScreenRequestListener<VZyPracticePageActivity> {
		private final long bookId;

		ChapterListCallback(VZyPracticePageActivity activity, long bookId) {
			super(activity, activity);
			this.bookId = bookId;
		}

		@Override
		public void onSuccess(Object result) {
			activity.chapterList = (VZyChapterList) result;
			AppSession.getAnswerCache().saveChapterList(activity.chapterList, bookId);
			activity.refreshChapterList();
		}
	}

	/** Fresh standard answers, kept in the cache, meet the user answers shown so far. */
	static class StandardAnswerCallback extends ScreenRequestListener<VZyPracticePageActivity> {
		private final long bookId;

		StandardAnswerCallback(VZyPracticePageActivity activity, long bookId) {
			super(activity, activity);
			this.bookId = bookId;
		}

		@Override
		public void onSuccess(Object result) {
			// The fresh list replaces the cached one, both in the field and in the cache.
			activity.standardAnswers = (VZyStandardAnswerList) result;
			AppSession.getAnswerCache().saveStandardAnswerList(activity.standardAnswers, bookId);
			activity.refreshAnswers(activity.standardAnswers,
					activity.userAnswerList != null ? activity.userAnswerList : new VZyUserAnswerList());
		}
	}

	/** Fresh user answers, kept in the cache, meet the standard answers shown so far. */
	static class UserAnswerCallback extends ScreenRequestListener<VZyPracticePageActivity> {
		UserAnswerCallback(VZyPracticePageActivity activity) {
			super(activity, activity);
		}

		@Override
		public void onSuccess(Object result) {
			// The fresh list is cached under the book and becomes userAnswerList through
			// refreshAnswers.
			VZyUserAnswerList answers = (VZyUserAnswerList) result;
			AppSession.getAnswerCache().saveUserAnswerList(answers, activity.book.getId());
			activity.refreshAnswers(activity.standardAnswers != null ? activity.standardAnswers
					: new VZyStandardAnswerList(), answers);
		}
	}

	// Passes the page's scroll view to AnswerListTouchListener.
	static class ListTouchListener extends AnswerListTouchListener {
		ListTouchListener(VZyPracticePageActivity activity) {
			super(activity.yesAnswerScroll);
		}
	}

	/** The full standard answer, kept for the viewer; then its images are fetched, each with its share of the progress. */
	static class StandardAnswerLoadCallback extends PracticePageDownloadCallback {
		private final VZyStandardAnswer answer;
		private final String answerShare;
		private final DownloadImageUtil downloader;

		StandardAnswerLoadCallback(VZyPracticePageActivity activity, VZyStandardAnswer answer, String answerShare,
				DownloadImageUtil downloader, VZyDownloadAnswerDialog dialog) {
			super(activity, dialog);
			this.answer = answer;
			this.answerShare = answerShare;
			this.downloader = downloader;
		}

		@Override
		public void onSuccess(Object result) {
			// The full answer is cached under the summary's id and its image paths are split on
			// "|". The dialog's unitsPerImage gives the units per image, and downloadedCount moves
			// ahead by this answer's whole total, as in downloadUserAnswer.
			VZyStandardAnswer full = (VZyStandardAnswer) result;
			AppSession.getAnswerCache().putAnswer(answer.getId(), full);
			String[] urls = full.getAnswers().split("\\|");
			int step = VZyDownloadAnswerDialog.unitsPerImage(answerShare, urls.length);
			activity.downloadedCount += step * urls.length;
			// Each answer's images start from index 0.
			activity.imageIndex = 0;
			activity.downloadImages(downloader, urls, step, dialog, answerShare);
		}
	}

	/** One user answer image is stored: the next image, or the answer is recorded and the next one starts. */
	static class UserAnswerImageCallback extends PracticePageDownloadCallback {
		private final int step;
		private final VZyUserAnswerPathList paths;
		private final VZyUserAnswerList answers;
		private final DownloadImageUtil downloader;
		private final String answerShare;

		UserAnswerImageCallback(VZyPracticePageActivity activity, int step, VZyUserAnswerPathList paths,
				VZyDownloadAnswerDialog dialog, VZyUserAnswerList answers, DownloadImageUtil downloader,
				String answerShare) {
			super(activity, dialog);
			this.step = step;
			this.paths = paths;
			this.answers = answers;
			this.downloader = downloader;
			this.answerShare = answerShare;
		}

		@Override
		public void onSuccess(Object result) {
			// The image just stored counts first, so imageIndex now equals the number done.
			activity.imageIndex++;
			// Progress counts back from the target: with 1667 per image, 2 images and a target of
			// 3334, the first image shows 3334 − 1667 = 1667 and the second 3334.
			dialog.setProgress(activity.downloadedCount - step * (paths.getCount() - activity.imageIndex));
			if (activity.imageIndex < paths.getCount()) {
				activity.downloadUserAnswerImage(answers, downloader, paths, step, dialog, answerShare);
				return;
			}
			// After the last image the answer is recorded as downloaded; the next answer starts
			// from image 0, and after the last answer the download finishes.
			AppSession.getAnswerCache().addDownloadedUserAnswer(answers.get(activity.answerIndex), activity.book.getId());
			activity.imageIndex = 0;
			if (++activity.answerIndex < answers.getCount()) {
				activity.downloadUserAnswer(answers, dialog, downloader, answerShare);
			} else {
				finishDownload();
			}
		}
	}

	/** One standard answer image is stored: the next image, the next answer, or the end. */
	static class AnswerImageCallback extends PracticePageDownloadCallback {
		private final int step;
		private final String[] urls;
		private final DownloadImageUtil downloader;
		private final String answerShare;

		AnswerImageCallback(VZyPracticePageActivity activity, int step, String[] urls, VZyDownloadAnswerDialog dialog,
				DownloadImageUtil downloader, String answerShare) {
			super(activity, dialog);
			this.step = step;
			this.urls = urls;
			this.downloader = downloader;
			this.answerShare = answerShare;
		}

		@Override
		public void onSuccess(Object result) {
			// Same pattern as the user image callback; after the last image of the last standard
			// answer the download finishes.
			activity.imageIndex++;
			dialog.setProgress(activity.downloadedCount - step * (urls.length - activity.imageIndex));
			if (activity.imageIndex < urls.length) {
				activity.downloadImages(downloader, urls, step, dialog, answerShare);
			} else if (++activity.answerIndex < activity.standardAnswers.getCount()) {
				activity.downloadStandardAnswer(dialog, downloader, answerShare);
			} else {
				finishDownload();
			}
		}
	}

	/** The server keeps the record; nothing changes here. */
	static class BookStatusCallback extends ScreenRequestListener<VZyPracticePageActivity> {
		BookStatusCallback(VZyPracticePageActivity activity) {
			super(activity, activity);
		}

		@Override
		public void onSuccess(Object result) {
		}
	}

	// Applies the requested state once the service accepts it: 1 stores the returned subscription
	// in the session map under the book id, 0 removes it, and then the button is redrawn.
	static class SubscribeCallback extends ScreenRequestListener<VZyPracticePageActivity> {
		private final int status;

		SubscribeCallback(Context context, VZyPracticePageActivity activity, int status) {
			super(context, activity);
			this.status = status;
		}

		@Override
		public void onSuccess(Object result) {
			activity.subscribed = status;
			if (status == 1) {
				AppSession.getSubscribeMap().put(activity.book.getId(), (VZySubscribe) result);
			} else {
				AppSession.getSubscribeMap().remove(activity.book.getId());
			}
			activity.updateSubscribeButton();
		}
	}

	// On success the flag, the session map and the buttons follow, then "9021" is posted.
	static class CancelConcernCallback extends ScreenRequestListener<VZyPracticePageActivity> {
		CancelConcernCallback(Context context, VZyPracticePageActivity activity) {
			super(context, activity);
		}

		@Override
		public void onSuccess(Object result) {
			activity.concerned = false;
			AppSession.getConcernMap().remove(activity.book.getId());
			activity.updateConcernButton();
			VNotificationCenter.post("9021", null);
		}
	}

	// Adding also stores the returned concern record and shows the image toast.
	static class AddConcernCallback extends ScreenRequestListener<VZyPracticePageActivity> {
		AddConcernCallback(Context context, VZyPracticePageActivity activity) {
			super(context, activity);
		}

		@Override
		public void onSuccess(Object result) {
			activity.concerned = true;
			AppSession.getConcernMap().put(activity.book.getId(), (VZyConcern) result);
			activity.updateConcernButton();
			activity.showConcernToast();
			VNotificationCenter.post("9021", null);
		}
	}

	// Shows a success toast; nothing else changes.
	static class ErrorCorrectionCallback extends ScreenRequestListener<VZyPracticePageActivity> {
		ErrorCorrectionCallback(Context context, VZyPracticePageActivity activity) {
			super(context, activity);
		}

		@Override
		public void onSuccess(Object result) {
			activity.showToast("纠错提交成功");
		}
	}

	// Hands the page's chapter list and the tapped chapter to ChapterAnswerCallback.
	static class ChapterDetailCallback extends ChapterAnswerCallback {
		ChapterDetailCallback(Context context, VZyPracticePageActivity activity, VZyChapter chapter) {
			super(context, activity, activity.chapterList, chapter);
		}
	}
}
