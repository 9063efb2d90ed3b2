/*
 * Shows one book's detail screen (header, follow and subscribe state, chapters and answers from
 * the server or the answer cache) and lets a logged-in user download answer images for offline
 * use. initData reads the book and session state, and loadData fetches chapters or the book's
 * answers. The nested callbacks store the results in fields and call showChapterList or
 * bindAnswers, which choose the panels and buttons to show. A download runs as a chain in which
 * each network callback starts the next image or answer, sharing downloadIndex, imageIndex and
 * downloadedCount, so only one chain can run at a time. Follow, subscribe, share and error reports
 * go through AppSession's service, and their callbacks update the screen.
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

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.v.study.R;
import com.v.zy.mobile.AVUMActivity;
import com.v.zy.mobile.AppSession;
import com.v.zy.mobile.cache.AnswerCache;
import com.v.zy.mobile.dialog.VZyDownloadAnswerDialog;
import com.v.zy.mobile.dialog.VZyDownloadUserAnswerDialog;
import com.v.zy.mobile.dialog.VZyErrorCorrectionDialog;
import com.v.zy.mobile.listener.ConcernListener;
import com.v.zy.mobile.listener.ErrorReportListener;
import com.v.zy.mobile.listener.ListenerHub;
import com.v.zy.mobile.listener.LoginListener;
import com.v.zy.mobile.listener.DownloadStepCallback;
import com.v.zy.mobile.listener.ScreenRequestListener;
import com.v.zy.mobile.listener.ShareListener;
import com.v.zy.mobile.util.DateUtil;
import com.v.zy.mobile.util.DownloadImageUtil;
import com.v.zy.mobile.util.ForbiddenUploadUtil;
import com.v.zy.mobile.util.MyBitmapUtils;
import com.v.zy.mobile.util.VZyGetChapterListUtil;
import com.v.zy.mobile.util.VZySubjectColorUtil;
import com.v.zy.mobile.util.VZyTimeUtil;
import com.v.zy.mobile.view.AnswerListTouchListener;
import com.v.zy.model.VZyBook;
import com.v.zy.model.VZyBookAnswers;
import com.v.zy.model.VZyCatalog;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.vwork.mobile.ui.VListItem;
import org.vwork.mobile.ui.adapter.ItemBinder;
import org.vwork.mobile.ui.adapter.ItemCounter;
import org.vwork.mobile.ui.adapter.ItemProvider;
import org.vwork.mobile.ui.adapter.ViewUpdater;
import org.vwork.mobile.ui.utils.VLayoutTag;
import org.vwork.mobile.ui.utils.VNotificationTag;
import org.vwork.mobile.ui.utils.VViewTag;
import org.vwork.mobile.ui.utils.VViewsTag;
import org.vwork.notify.VNotificationCenter;
import org.vwork.notify.listener.ActionCallback;
import org.vwork.utils.base.VParamKey;

/**
 * Receives events "9021" and "9046" through onNotify. The follow callbacks below post "9021"
 * themselves, so this screen also hears its own posts.
 */
@VNotificationTag({ "9021", "9046" })
@VLayoutTag(R.layout.practice_page)
public class VZyBookInfoActivity extends AVUMActivity implements
		ErrorReportListener, ShareListener, LoginListener, ConcernListener,
		ActionCallback, ItemProvider, ItemCounter, ViewUpdater {
	// The book to show. initData reads it, and every later method assumes it is non-null.
	public static final VParamKey<VZyBook> bookKey = new VParamKey<VZyBook>(
			null);
	// Only whether a value was passed matters: a non-null value sets hasSourceFlag, which makes
	// onResume refresh the logged-in user.
	public static final VParamKey<String> getGradeName = new VParamKey<String>(
			null);
	// Indexes follow the tag list: 0 follow, 1 subscribe, 2 upload, 3 is btn_bottom_5 (error
	// report), 4 is btn_bottom_6 (complaint).
	@VViewsTag({ R.id.btn_bottom_1, R.id.btn_bottom_2, R.id.btn_bottom_3,
			R.id.btn_bottom_5, R.id.btn_bottom_6 })
	private Button[] bottomButtons;
	@VViewTag(R.id.btn_back)
	private ImageView backImage;
	@VViewTag(R.id.txt_name)
	private TextView nameText;
	@VViewTag(R.id.title_txt_name)
	private TextView titleNameText;

	@VViewTag(R.id.text_version)
	private TextView versionText;
	@VViewTag(R.id.ts2)
	private ImageView tipImageOne;
	@VViewTag(R.id.ts3)
	private ImageView tipImageTwo;
	@VViewTag(R.id.ts4)
	private ImageView tipImageThree;
	@VViewTag(R.id.yes_answer_sv)
	private ScrollView yesAnswerScroll;
	@VViewTag(R.id.no_answer_rl)
	private RelativeLayout noAnswerLayout;
	@VViewTag(R.id.standard_answer_rl)
	private RelativeLayout standardAnswerLayout;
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
	private FrameLayout imageLayout;
	@VViewTag(R.id.img_first)
	private ImageView firstImage;
	@VViewTag(R.id.list_chapter)
	private ListView chapterListView;
	@VViewTag(R.id.list_user_answer)
	private ListView userAnswerListView;
	@VViewTag(R.id.btn_upload)
	private LinearLayout uploadLayout;
	// Set from bookKey in initData; loadData's type-0 branch uses a local of the same name that
	// shadows it.
	VZyBook book;
	// Starts empty so getItemCount works before any load; the cache and the callbacks replace it.
	VZyChapterList chapters = new VZyChapterList();
	// Rows of userAnswerListView. bindAnswers turns a null value back into an empty list.
	VZyChapterList userChapters = new VZyChapterList();
	// Null until the answers load or the cache supplies them; the standard download reads it by
	// downloadIndex.
	VZyStandardAnswerList standardAnswers;
	// Set only by bindAnswers, always to a non-null list; the download dialog and the upload
	// screen read it.
	VZyUserAnswerList userAnswers;
	@VViewTag(R.id.txt_chapter)
	private TextView chapterText;
	@VViewTag(R.id.txt_chapter_name)
	private TextView chapterNameText;
	@VViewTag(R.id.txt_user_answer)
	private TextView userAnswerText;

	@VViewTag(R.id.user_book_size)
	private TextView userBookSizeText;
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
	@VViewTag(R.id.download_bt_no)
	Button downloadNoButton;

	@VViewTag(R.id.download_bt_1)
	Button downloadAllButton;

	@VViewTag(R.id.download_bt_no_1)
	Button downloadNoAllButton;

	// True when getGradeName was passed; onResume then refreshes the user.
	boolean hasSourceFlag;
	// Mirrors whether the session's concern map holds this book; only the concern callbacks,
	// initData and onNotify change it.
	boolean concerned = false;
	// Chapter id to standard answer, rebuilt on each bindAnswers. It is null before the first
	// bind, which isChapterAnswered checks.
	private HashMap<Long, VZyStandardAnswer> standardAnswerMap;
	// Stored user answers by answer id, handed to the selection dialog. bindAnswers only adds
	// entries, so they stay for the screen's lifetime.
	HashMap<Long, VZyUserAnswer> userAnswerMap = new HashMap<Long, VZyUserAnswer>();
	private int selectedIndexA = -1;
	private int selectedIndexB = -1;
	Handler handler = new Handler();
	// 0 while a download chain runs, 1 after finishDownload. onDownloadCancel stops the chain only
	// in phase 0.
	int downloadPhase = 0;
	// The user answer list loadData found in the cache. It is bound only if the answers request
	// fails.
	VZyUserAnswerList cachedUserAnswers;
	VZySubscribe subscribe;
	// 1 when subscribed, 0 when not; the subscribe click sends the opposite value.
	int subscribedFlag = 0;
	// Number of days past which isOverdue reports true.
	private int overdueDays = 2;
	// Server answer status, read by bindAnswers. It stays 0 until BookInfoDetailCallback sets it.
	int answerStatus = 0;
	// The server's last update of the answers, set with answerStatus.
	String updateTime;
	// Shared by the follow and subscribe buttons: a click on either within 3000 ms of the last
	// accepted one is dropped.
	private long lastClickTime = 0;
	private long lastSyncTime = 0;
	// False on the screen's first-ever open (see initData); loadData shows the first tip only
	// then.
	private boolean firstVisit;
	// Progress units the dialog should reach once the current answer's images are all stored.
	// Units are counted from 10000 for the whole download.
	int downloadFileCount = 0;
	int downloadedCount = 0;
	// Position in the answer list being downloaded.
	int downloadIndex = 0;
	// Position within the current answer's images; each image callback advances it.
	int imageIndex = 0;
	// Checked at the start of every step method; when set, the chain starts no further request.
	boolean downloadCancelled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Opened again on top of an existing task: close this instance
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}

	}

	// The listener hub is released after the superclass teardown. Any Exception it throws is
	// logged and dropped, so destroy still finishes.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			ListenerHub.release();
		} catch (Exception e) {
			LogUtils.e("出错了----------------------------------------------然并卵");
		}

	}

	// Also makes this book the session's current book, which onErrorCorrectionSubmit reads later.
	@Override
	protected void initData() {
		super.initData();
		book = getParam(bookKey);
		hasSourceFlag = getParam(getGradeName) != null;
		// Follow and subscribe state come from the session maps and are false or 0 when logged
		// out.
		concerned = AppSession.isLoggedIn()
				&& AppSession.getConcernMap().containsKey(book.getId());
		subscribedFlag = AppSession.isLoggedIn()
				&& AppSession.getSubscribeMap().containsKey(
						Long.valueOf(book.getId())) ? 1 : 0;
		AppSession.setCurrentBook(book);
		// On the first open the preference is absent, so getBoolean returns false, firstVisit
		// stays false and the first tip shows. The flag is then written true, so every later open
		// reads true and hides the tip.
		SharedPreferences sp = getSharedPreferences("first_book_info",
				MODE_PRIVATE);
		firstVisit = sp.getBoolean("first", false);
		if (!firstVisit) {
			sp.edit().putBoolean("first", true).commit();
		}

	}

	@Override
	protected boolean isReady() {
		return super.isReady();
	}

	@Override
	protected void loadData() {
		super.loadData();
		long bookId = book.getId();
		// Type-0 books get only a chapter list, from the cache when present or else from the
		// server. Other books always request the full answers.
		if (book.getType() == 0L) {
			LogUtils.e("VZyApplyBookType.TAG_BOOK:----------------------");
			if (AppSession.getAnswerCache().hasChapterList(bookId)) {
				chapters = AppSession.getAnswerCache().getChapterList(bookId);
				showChapterList();
			} else {
				// The request carries a fresh book holding only the id.
				VZyBook book = new VZyBook();
				book.setId(bookId);
				VZyGetChapterListUtil.loadChapterList(book, this,
						new BookInfoChapterListCallback(this, bookId));
			}
		} else {
			LogUtils.e("nonononononono----------------------");
			// The cache is read when either pair is complete: chapters with standard answers, or
			// user chapters with user answers. These values serve as a fallback in bindCached if
			// the request fails, and are overwritten on success.
			if ((AppSession.getAnswerCache().hasChapterList(bookId) && AppSession
					.getAnswerCache().hasStandardAnswerList(bookId))
					|| (AppSession.getAnswerCache().hasUserChapterList(bookId) && AppSession
							.getAnswerCache().hasUserAnswerList(bookId))) {
				chapters = AppSession.getAnswerCache().getChapterList(bookId);
				userChapters = AppSession.getAnswerCache().getUserChapterList(bookId);
				standardAnswers = AppSession.getAnswerCache().getStandardAnswerList(bookId);
				cachedUserAnswers = AppSession.getAnswerCache().getUserAnswerList(bookId);
			}
			// A logged-out user is sent as id -1.
			AppSession.getService().loadBookAnswers("h", bookId,
					(AppSession.isLoggedIn() ? AppSession.getUser().getId()
							: -1L), new BookInfoDetailCallback(this, bookId));
		}

		LogUtils.e("" + book);

		// A book without a concern count shows 0.
		likeNumText.setText(book.hasConcernNum() ? book.getConcernNum() + ""
				: 0 + "");
		// The first of three tips, which onClick then steps through.
		if (firstVisit) {
			tipImageOne.setVisibility(View.GONE);
		} else {
			tipImageOne.setVisibility(View.VISIBLE);
		}

		chapterNameText.setText("查看答案");
	}

	// Runs on every return to the screen: it reattaches the list touch listeners, redraws the
	// follow and subscribe buttons from the fields, and reloads the header text and cover.
	@Override
	public void onResume() {
		super.onResume();
		BookInfoListTouchListener onTouchListener = new BookInfoListTouchListener(this);
		chapterListView.setOnTouchListener(onTouchListener);
		userAnswerListView.setOnTouchListener(onTouchListener);
		firstImage.setVisibility(View.GONE);
		updateConcernButton();
		updateSubscribeButton();
		nameText.setText(book.getName());
		titleNameText.setText(book.getName());

		// The edition name shows only when the session's volumes map holds the book's volume id;
		// otherwise the text is cleared.
		if (AppSession.getVolumesMap() != null
				&& AppSession.getVolumesMap().containsKey(book.getVolumesId())) {
			versionText.setText(AppSession.getVolumesMap()
					.get(book.getVolumesId()).getName());
		} else {
			versionText.setText("");
		}

		gradeText.setText(this.getGradeNameById(book.getGradeId()));
		subjectText.setText(this.getSubjectName(book.getSubjectId()));
		VZySubjectColorUtil.setSubjectColor(book.getSubjectId(),
				subjectText);
		String press = "未知";
		if (book.hasPress()) {
			press = book.getPress();
		}
		pressText.setText(press);
		VZyTimeUtil.record(40);
		// The thumbnail is preferred (thumbnail base plus file name). Otherwise the URL is the
		// photo base plus the photo name, or the bare base when the book has no photo.
		String url = (book.hasCoverPhotoThumbnail() ? AppSession.coverThumbnailUrl
				+ book.getCoverPhotoThumbnail() : AppSession.coverPhotoUrl
				+ (book.hasCoverPhoto() ? book.getCoverPhoto() : ""));
		MyBitmapUtils.display(getContext(), headImage, url,
				R.drawable.img_loading, R.drawable.img_no_read);
		// The user refresh passes no callback, so nothing here waits on it.
		if (hasSourceFlag) {
			if (AppSession.isLoggedIn()) {
				AppSession.getService().refreshUser("h",
						AppSession.getUser().getId(), null);
			}
		}
	}

	@Override
	protected boolean isBackEnabled() {
		return super.isBackEnabled();
	}

	
	// Type-0 path. An empty chapter list shows the no-answer panel and returns. Otherwise the
	// standard-answer entry shows, the chapter list view stays hidden while fixListHeight still
	// sizes it, and the user-answer section is hidden.
	final void showChapterList() {
		uploadInAnswerLayout.setVisibility(View.GONE);
		if (chapters.getCount() == 0) {
			yesAnswerScroll.setVisibility(View.GONE);
			noAnswerLayout.setVisibility(View.VISIBLE);
			return;
		}
		chapterText.setVisibility(View.VISIBLE);
		chapterLayout.setVisibility(View.VISIBLE);
		standardAnswerLayout.setVisibility(View.VISIBLE);
		chapterListView.setVisibility(View.GONE);
		userAnswerText.setVisibility(View.GONE);
		userAnswerLayout.setVisibility(View.GONE);
		userAnswerListView.setVisibility(View.GONE);
		fixListHeight(chapterListView);
		yesAnswerScroll.setVisibility(View.VISIBLE);
		noAnswerLayout.setVisibility(View.GONE);
	}

	// Decides the visible panels from the standard answers by chapter id, the user chapter count
	// and the cache's size values for this book's stored standard and user answers, with
	// answerStatus and isOverdue gating both sections. Null lists become empty lists first, so
	// nothing below checks for null.
	private void bindAnswers(VZyStandardAnswerList stas,
			VZyUserAnswerList uas, String updateTime) {
		if (stas == null) {
			stas = new VZyStandardAnswerList();
		}
		if (uas == null) {
			uas = new VZyUserAnswerList();
		}
		// When two answers share a chapter id, the later one replaces the earlier.
		standardAnswerMap = new HashMap<Long, VZyStandardAnswer>();
		for (VZyStandardAnswer sa : stas) {
			standardAnswerMap.put(sa.getChapterId(), sa);
		}
		userAnswers = uas;
		if (userChapters == null) {
			userChapters = new VZyChapterList();
		}
		long standardBookSize = AppSession.getAnswerCache().getStandardAnswerSize(
				book.getId());
		LogUtils.e("数据接口--------------------------------------："
				+ standardBookSize);

		long userBookSize = AppSession.getAnswerCache().getUserAnswerSize(book.getId());
		LogUtils.e("数据接口--------------------------------------：" + userBookSize);

		// The no-answer panel shows when both sources are empty, or when answerStatus is 2, both
		// sources exist, neither is stored and the update is not overdue. Example: status 2, four
		// standard answers, three user chapters, both sizes 0 and no subscription time gives the
		// panel. The same data with status 0 shows the standard section instead.
		if ((standardAnswerMap.size() == 0 && userChapters.getCount() == 0)
				|| ((answerStatus == 2 && standardAnswerMap.size() > 0
						&& standardBookSize <= 0 && userChapters.getCount() > 0
						&& userBookSize <= 0) && !isOverdue(updateTime))) {
			yesAnswerScroll.setVisibility(View.GONE);
			noAnswerLayout.setVisibility(View.VISIBLE);
		} else {
			yesAnswerScroll.setVisibility(View.VISIBLE);
			noAnswerLayout.setVisibility(View.GONE);
			// 标准答案
			if (standardAnswerMap.size() != 0
					&& (answerStatus == 0 || isOverdue(updateTime)
							|| standardAnswerMap.size() <= 0 || standardBookSize > 0)) {
				// The standard section shows when answers exist and the status is 0, the update is
				// overdue or some answers are stored. A positive stored size swaps downloadButton
				// for downloadNoButton.
				if (standardBookSize <= 0) {
					downloadNoButton.setVisibility(View.GONE);
					downloadButton.setVisibility(View.VISIBLE);
				} else {
					downloadNoButton.setVisibility(View.VISIBLE);
					downloadButton.setVisibility(View.GONE);
				}

				chapterText.setVisibility(View.VISIBLE);
				chapterLayout.setVisibility(View.VISIBLE);
				standardAnswerLayout.setVisibility(View.VISIBLE);
				chapterListView.setVisibility(View.GONE);
				// 刷新列表
				((BaseAdapter) chapterListView.getAdapter()).notifyDataSetChanged();
				// The adapter is refreshed as a BaseAdapter before measuring (another adapter type
				// would fail the cast), so the fixed height matches the new rows.
				fixListHeight(chapterListView);

			} else {
				chapterText.setVisibility(View.GONE);
				chapterLayout.setVisibility(View.GONE);
				standardAnswerLayout.setVisibility(View.GONE);
				chapterListView.setVisibility(View.GONE);
				downloadButton.setVisibility(View.GONE);
				downloadNoButton.setVisibility(View.GONE);

			}
			// The user section shows when user chapters exist and the status is not 2, the update
			// is overdue or user answers are stored.
			if (userChapters.getCount() != 0
					&& (answerStatus != 2 || isOverdue(updateTime)
							|| userChapters.getCount() <= 0 || userBookSize > 0)) {

				if (userBookSize > 0) {
					// 下载用户答案
					VZyUserAnswerList downUas = AppSession.getAnswerCache()
							.getDownloadedUserAnswers(book.getId());
					// Equal counts of listed and stored user answers mean all are stored, so only
					// downloadNoAllButton shows. Otherwise the stored ones go into userAnswerMap
					// for the selection dialog and the download button stays.
					if (userAnswers.getCount() == downUas.getCount()) {
						downloadAllButton.setVisibility(View.GONE);// 下载
						downloadNoAllButton.setVisibility(View.VISIBLE);

					} else {
						for (VZyUserAnswer answer : downUas) {
							userAnswerMap.put(answer.getId(), answer);
						}
						downloadAllButton.setVisibility(View.VISIBLE);// 下载
						downloadNoAllButton.setVisibility(View.GONE);
					}

				} else if (!(userAnswers == null || userAnswers.getCount() == 0)) {
					// Nothing stored but answers are listed, so the download is offered.
					downloadAllButton.setVisibility(View.VISIBLE);// 下载
					downloadNoAllButton.setVisibility(View.GONE);

				} else {
					downloadAllButton.setVisibility(View.GONE);// 下载
					downloadNoAllButton.setVisibility(View.GONE);

				}

				// The label counts the listed user answers, not the user chapters.
				userBookSizeText.setText("共" + userAnswers.getCount() + "份");
				userAnswerText.setVisibility(View.VISIBLE);

				userAnswerLayout.setVisibility(View.VISIBLE);
				userAnswerListView.setVisibility(View.VISIBLE);
				((BaseAdapter) userAnswerListView.getAdapter())
						.notifyDataSetChanged();
				// Sized after the refresh, like the chapter list.
				fixListHeight(userAnswerListView);
			} else {
				userAnswerText.setVisibility(View.GONE);
				userAnswerLayout.setVisibility(View.GONE);
				userAnswerListView.setVisibility(View.GONE);
				downloadAllButton.setVisibility(View.GONE);// 下载
				downloadNoAllButton.setVisibility(View.GONE);
			}
		}
	}

	// Returns false when there is no subscription or it has no time. Otherwise it compares
	// DateUtil's day count between updateTime and the subscription time with overdueDays: 3 gives
	// true, 2 gives false.
	private boolean isOverdue(String updateTime) {

		if (subscribe == null || !subscribe.hasTime()) {
			return false;
		}
		return DateUtil.daysBetween(updateTime, subscribe.getTime()) > overdueDays;
	}

	// Linear search of the session's subjects by id; an unmatched id gives 未知 ("unknown").
	private String getSubjectName(long id) {
		for (VZySubject subject : AppSession.getSubjects()) {
			if (subject.getId() == id) {
				return subject.getName();
			}
		}
		return "未知";
	}

	// Same search over the session's grades, with the same fallback.
	private String getGradeNameById(long gradeId) {
		for (VZyGrade grade : AppSession.getGrades()) {
			if (gradeId == grade.getId()) {
				return grade.getName();
			}
		}
		return "未知";
	}

	// The long blank text widens the toast. The image is inserted at index 0, above that text, and
	// the default background is removed. The platform gives no toast view to text toasts of apps
	// that target API 30 or later: the image then shows alone, in a layout of its own.
	private void showImageToast(int res) {
		Toast toast = Toast.makeText(
				this,
				"                                                                                                                       ",
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		LinearLayout toastLayout = toast.getView() != null ? (LinearLayout) toast.getView() : new LinearLayout(this);
		toastLayout.setBackgroundResource(0);
		ImageView image = new ImageView(this);
		image.setImageResource(res);
		toastLayout.addView(image, 0);
		toast.setView(toastLayout);
		toast.show();
	}

	// Any nonzero flag counts as subscribed. Each branch sets both the text and the top icon of
	// bottom button 1.
	final void updateSubscribeButton() {
		if (subscribedFlag == 0) {
			bottomButtons[1].setText("订阅");
			Drawable icon2 = getResources().getDrawable(
					R.drawable.icon_dingyue);
			bottomButtons[1].setCompoundDrawablesWithIntrinsicBounds(null,
					icon2, null, null);
		} else {
			bottomButtons[1].setText("已订阅");
			Drawable icon2 = getResources().getDrawable(
					R.drawable.icon_dingyuer);
			bottomButtons[1].setCompoundDrawablesWithIntrinsicBounds(null,
					icon2, null, null);
		}
	}

	// The header button and bottom button 0 both reflect concerned.
	final void updateConcernButton() {
		if (!concerned) {
			concernButton.setText("关注此书");
			bottomButtons[0].setText("关注");
			Drawable icon = getResources().getDrawable(R.drawable.guanzhuicon);
			bottomButtons[0].setCompoundDrawablesWithIntrinsicBounds(null,
					icon, null, null);
		} else {
			concernButton.setText("取消关注");
			bottomButtons[0].setText("已关注");
			Drawable icon = getResources().getDrawable(
					R.drawable.concern_ok_ic);
			bottomButtons[0].setCompoundDrawablesWithIntrinsicBounds(null,
					icon, null, null);
		}
	}

	// Dispatches on the identity of the clicked view. Actions that need a user open the login
	// screen when logged out.
	@Override
	public void onClick(View view) {
		if (view == backImage) {
			finish();
		} else if (view == concernButton || view == bottomButtons[0]) {
			// Example: a click accepted at 10000 ms makes one at 12500 ms drop (2500 < 3000),
			// while one at 13000 ms passes. Because subscribe shares lastClickTime, follow clicks
			// throttle it too.
			long nowTime = System.currentTimeMillis();
			if (nowTime - lastClickTime >= 3000) {
				lastClickTime = nowTime;
				if (!AppSession.isLoggedIn()) {
					openActivity(VZyOtherLoginActivity.class);
				} else {
					if (!(isFinishing() || isClosed())) {
						submitConcern();
					}
				}
			}
		} else if (view == firstImage) {
			firstImage.setVisibility(View.GONE);
		} else if (view == imageLayout) {
			// Opens the full photo, not the thumbnail shown in the header.
			String url = AppSession.coverPhotoUrl + book.getCoverPhoto();
			startActivity(createIntent(VZyShowSingleImageActivity.class, createParams(
					VZyShowSingleImageActivity.imageUrlKey, url)));
		} else if (view == uploadLayout || view == uploadInAnswerLayout
				|| view == bottomButtons[2]) {
			if (!AppSession.isLoggedIn()) {
				openActivity(VZyOtherLoginActivity.class);
			} else {
				// Chapter id 0 with the name 全部 ("all") asks for an upload covering the whole
				// book. The catalog is null when the session has no match, and catalogBook falls
				// back to this book.
				VZyCatalog catalog = findCatalog(0);
				VZyBook catalogBook=findBook(0);
				LogUtils.e(catalogBook+"-----------------------");
				ForbiddenUploadUtil.checkAndStartUpload(this, 1, createParams(
						VZyAddBookAnswerWorkActivity.bookKey, catalogBook)
						.set(VZyAddBookAnswerWorkActivity.catalogKey, catalog)
						.set(VZyAddBookAnswerWorkActivity.modeKey, 1)
						.set(VZyAddBookAnswerWorkActivity.chapterIdKey, 0L)
						.set(VZyAddBookAnswerWorkActivity.chapterNameKey, "全部"));
			}
		} else if (view == bottomButtons[4]) {
			startActivity(createIntent(VZyBookComplainActivity.class, createParams(
					VZyBookComplainActivity.bookIdKey, book.getId())));
		} else if (view == bottomButtons[1]) {
			long nowTime = System.currentTimeMillis();
			if (nowTime - lastClickTime >= 3000) {
				lastClickTime = nowTime;
				if (!AppSession.isLoggedIn()) {
					openActivity(VZyOtherLoginActivity.class);
				} else {
					// 订阅
					if (!(isFinishing() || isClosed())) {
						// Sends the opposite of the current state: 1 subscribes, 0 unsubscribes.
						subscribeBook(subscribedFlag == 0 ? 1 : 0);
					}
				}
			}
		} else if (view == bottomButtons[3]) {
			if (!AppSession.isLoggedIn()) {
				openActivity(VZyOtherLoginActivity.class);
			} else {
				openDialog(new VZyErrorCorrectionDialog(this));
			}
		} else if (view == downloadButton) {
			onDownloadStandardClick();
		} else if (view == downloadAllButton) {
			onDownloadUserAnswerClick();
		} else if (view == tipImageOne) {
			tipImageOne.setVisibility(View.GONE);
			tipImageTwo.setVisibility(View.VISIBLE);
		} else if (view == tipImageTwo) {
			tipImageTwo.setVisibility(View.GONE);
			tipImageThree.setVisibility(View.VISIBLE);
		} else if (view == tipImageThree) {
			tipImageThree.setVisibility(View.GONE);
		} else if (view == standardAnswerLayout) {
			// A single chapter opens directly at position 0 with view type 0. More chapters open
			// the standard info screen with the whole list and the answer map.
			if (chapters.getCount() == 1) {
				openAnswerInfo(0, 0);
			} else {
				startActivity(createIntent(VZyStandardInfoActivity.class,
						createParams(VZyStandardInfoActivity.bookKey, book).set(
								VZyStandardInfoActivity.chapterListKey, chapters).set(
								VZyStandardInfoActivity.standardAnswerMapKey,
								standardAnswerMap)));
			}
		}
	}

	// 通过章节信息和书籍id 找到catalog
	private VZyCatalog findCatalog(long chapterId) {
		// Scans every catalog in the session and returns the first one with this book's id and the
		// given chapter id, or null. When several match, the one returned depends on the map's
		// iteration order.
		Map<Long, VZyCatalog> catalogs = AppSession.getCatalogMap();
		Iterator<Map.Entry<Long, VZyCatalog>> it = catalogs.entrySet().iterator();
		while (it.hasNext()) {
			VZyCatalog catalog = it.next().getValue();
			LogUtils.e(catalog.toString()
					+ "*************************************************************************************"
					+ chapterId);
			if (catalog.getBookId() == book.getId()
					&& catalog.getChapterId() == chapterId) {
				return catalog;
			}
		}
		return null;
	}

	private VZyBook findBook(long chapterId) {
		// Same scan over the session's catalog books, which also need catalog info. It falls back
		// to the screen's own book, so it never returns null.
		Map<Long, VZyBook> bookMap = AppSession.getCatalogBookMap();
		Iterator<Map.Entry<Long, VZyBook>> it = bookMap.entrySet().iterator();
		while (it.hasNext()) {
			VZyBook nowBook = it.next().getValue();
			LogUtils.e(nowBook.toString()
					+ "*************************************************************************************"
					+ chapterId);
			if (nowBook.getId() == book.getId() && nowBook.hasCatalogInfo() && nowBook.getCatalogInfo().getChapterId()==chapterId) {
				return nowBook;
			}
		}
		return book;
	}

	// One listed answer downloads at once. Several open the selection dialog, which reports back
	// through onUserAnswersSelected. A null or empty list does nothing.
	private void onDownloadUserAnswerClick() {
		if (!AppSession.isLoggedIn()) {
			openActivity(VZyOtherLoginActivity.class);
			return;
		}
		if (userAnswers != null && userAnswers.getCount() == 1) {
			startUserAnswerDownload(userAnswers);
			return;
		}
		if (userAnswers != null && userAnswers.getCount() > 1) {
			openDialog(new VZyDownloadUserAnswerDialog(this, userAnswers,
					userAnswerMap));
			return;
		}
	}

	// Starts the standard download only when there is at least one answer, with the dialog's full
	// scale set to 10000 units.
	private void onDownloadStandardClick() {
		if (!AppSession.isLoggedIn()) {
			openActivity(VZyOtherLoginActivity.class);
			return;
		}
		LogUtils.e("-------------下载---------------------");
		if (standardAnswers != null && standardAnswers.getCount() > 0) {
			// The shared chain fields are reset, because they may still hold a finished or
			// cancelled chain's values.
			downloadCancelled = false;
			downloadIndex = 0;
			imageIndex = 0;
			downloadedCount = 0;
			int count = standardAnswers.getCount();
			VZyDownloadAnswerDialog dialog = new VZyDownloadAnswerDialog(this,
					"答案下载中", 10000);
			openDialog(dialog);
			downloadPhase = 0;
			DownloadImageUtil downloader = new DownloadImageUtil(this, "standard_answer/" + book.getId());
			BigDecimal one = new BigDecimal(String.valueOf(1));
			BigDecimal answerCount = new BigDecimal(String.valueOf(count));
			// Each answer gets an equal share of the whole, as a four-place string: three answers
			// give 1/3 rounded half-up, "0.3333".
			String step = one.divide(answerCount, 4, BigDecimal.ROUND_HALF_UP)
					.toString();
			// The chain starts at answer 0; each callback starts the next step.
			downloadStandardAnswerStep(dialog, downloader, step);
		}
	}

	// Same setup as the standard download. The list may be the whole user list or the subset
	// chosen in the dialog, and the chain walks it by downloadIndex.
	private void startUserAnswerDownload(VZyUserAnswerList uas) {
		if (!AppSession.isLoggedIn()) {
			openActivity(VZyOtherLoginActivity.class);
			return;
		}
		LogUtils.e("-------------下载---------------------");
		if (uas != null && uas.getCount() > 0) {
			downloadCancelled = false;
			downloadIndex = 0;
			imageIndex = 0;
			downloadedCount = 0;
			int count = uas.getCount();
			VZyDownloadAnswerDialog dialog = new VZyDownloadAnswerDialog(this,
					"答案下载中", 10000);
			openDialog(dialog);
			downloadPhase = 0;
			// User answer images are stored in their own folder per book, apart from the standard
			// ones.
			DownloadImageUtil downloader = new DownloadImageUtil(this, "user_answer/" + book.getId());
			BigDecimal one = new BigDecimal(String.valueOf(1));
			BigDecimal answerCount = new BigDecimal(String.valueOf(count));
			String step = one.divide(answerCount, 4, BigDecimal.ROUND_HALF_UP)
					.toString();
			downloadUserAnswerStep(uas, dialog, downloader, step);
		}
	}

	// Runs with imageIndex at 0 (the callers reset it) and splits this answer's share over its
	// images in dialog units.
	final void downloadUserAnswerStep(final VZyUserAnswerList uas,
			final VZyDownloadAnswerDialog dialog, final DownloadImageUtil downloader,
			String totalStep) {
		if (downloadCancelled) {
			return;
		}
		final VZyUserAnswer userAnswer = uas.get(downloadIndex);
		// Example: share "0.3333" over 4 images gives 0.083325, rounded half-up to 0.0833.
		String imageStep = new BigDecimal(totalStep).divide(
				new BigDecimal(String.valueOf(userAnswer.getAnswerList()
						.getCount())), 4, BigDecimal.ROUND_HALF_UP).toString();
		BigDecimal units = new BigDecimal(imageStep);
		BigDecimal scale = new BigDecimal(String.valueOf(10000));
		units = units.multiply(scale);
		// 0.0833 × 10000 gives 833 units per image.
		int step = units.intValue();
		BigDecimal answerUnits = new BigDecimal(units.toString());
		BigDecimal imageCount = new BigDecimal(String.valueOf(userAnswer
				.getAnswerList().getCount()));
		answerUnits = answerUnits.multiply(imageCount);
		// 833 × 4 = 3332 units are added up front, so downloadedCount is the total to reach when
		// this answer's images are all done.
		this.downloadedCount += answerUnits.intValue();
		downloadUserImageStep(uas, downloader, userAnswer.getAnswerList(), step, dialog,
				totalStep);

	}

	// Loads the full standard answer first. Its callback caches it, splits the image list and
	// starts the images.
	private void downloadStandardAnswerStep(final VZyDownloadAnswerDialog dialog,
			final DownloadImageUtil downloader, final String step) {
		if (downloadCancelled) {
			return;
		}
		final VZyStandardAnswer answer = standardAnswers.get(downloadIndex);
		AppSession.getService().loadStandardAnswer("h", answer,
				new BookInfoStandardAnswerCallback(this, answer, step, downloader, dialog));
	}

	// Fetches one image per call, the standard image base plus the name at imageIndex. The
	// callback advances the index and calls back here.
	final void downloadImageStep(final DownloadImageUtil downloader,
			final String[] images, final int step,
			final VZyDownloadAnswerDialog dialog, final String answerShare) {
		if (downloadCancelled) {
			return;
		}
		downloader.download(AppSession.standardAnswerImageUrl + images[imageIndex],
				new BookInfoStandardImageCallback(this, step, images, dialog, downloader,
						answerShare));
	}

	// User version: the URL is the user image base plus the answer path at imageIndex.
	final void downloadUserImageStep(final VZyUserAnswerList uas,
			final DownloadImageUtil downloader,
			final VZyUserAnswerPathList pathList, final int step,
			final VZyDownloadAnswerDialog dialog, final String totalStep) {
		if (downloadCancelled) {
			return;
		}
		downloader.download(AppSession.userAnswerImageUrl + pathList.get(imageIndex).getAnswer(),
				new BookInfoUserImageCallback(this, step, pathList, dialog, uas, downloader,
						totalStep));
	}

	// Needs a logged-in user. Status 1 is sent after every finished download.
	private void sendAnswerStatus(final int status) {
		AppSession.getService().updateBookRecord("h", AppSession.getUser().getId(),
				book.getId(), book.getName(), status,
				new BookInfoAnswerStatusCallback(this));

	}

	// 订阅返回数据
	private void subscribeBook(final int subscribeStatu) {
		// The request carries the user and book ids; the callback receives the status sent so it
		// can store it.
		final VZySubscribe s = new VZySubscribe();
		s.setUid(AppSession.getUser().getId());
		s.setBookId(book.getId());
		AppSession.getService().updateSubscribe("h", s, subscribeStatu,
				new BookInfoSubscribeCallback(this, this, subscribeStatu));
	}

	// Rebuilds the full tag set from every subscribed book and sends it with the user id as alias.
	// Subscriptions to books 12 and 40 give the tags subscribe_12 and subscribe_40. It must run
	// after the subscribe map changes, as BookInfoSubscribeCallback does.
	final void updateJPushTags() {
		Set<String> set = new HashSet<String>();
		Iterator it = AppSession.getSubscribeMap().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			set.add("subscribe_" + entry.getKey());
		}
		JPushInterface.setAliasAndTags(getApplicationContext(),
				String.valueOf(AppSession.getUser().getId()), set,
				new BookInfoTagAliasCallback(this));
	}

	// 点击关注按钮访问返回数据
	private void submitConcern() {
		// Chooses cancel or add from concerned. The callbacks flip the state only on success, so a
		// failed request leaves it unchanged.
		final VZyConcern concern = new VZyConcern();
		concern.setUid(AppSession.getUser().getId());
		concern.setBookId(book.getId());
		if (concerned) {
			AppSession.getService().cancelConcern("h", concern,
					new BookInfoCancelConcernCallback(this, this));
		} else {
			AppSession.getService().addConcern("h", concern,
					new BookInfoConcernCallback(this, this));
		}

	}

	// Either event stores the current chapter list in the cache and rereads concerned from the
	// session map, so a follow change made on another screen shows here.
	@Override
	public void onNotify(String event, Object params) {
		if (event.equals("9021") || event.equals("9046")) {
			AppSession.getAnswerCache().saveChapterList(chapters, book.getId());
			concerned = AppSession.isLoggedIn()
					&& AppSession.getConcernMap().containsKey(
							book.getId());
			updateConcernButton();
		}
	}

	// False until bindAnswers builds the map; i must be a valid chapter position.
	private boolean isChapterAnswered(int i) {
		return standardAnswerMap != null
				&& standardAnswerMap.containsKey(chapters.get(i).getId());
	}

	// Must agree with getItemViewType. For type-0 books, view type 0 gets a name-only row and type
	// 1 a row with a solve count and click. Other books get rows marked answered or not, and the
	// user list gets check rows.
	@Override
	public VListItem createItem(View view, int layout, int type) {
		if (view == chapterListView) {
			if (book.getType() == 0L) {
				if (type == 0) {
					return new VZyBookInfoActivity.ChapterPlainHolder();
				} else {
					return new VZyBookInfoActivity.ChapterSolveHolder();
				}
			} else {
				return new VZyBookInfoActivity.ChapterMarkHolder();
			}
		} else {
			return new VZyBookInfoActivity.ChapterCheckHolder();
		}
	}

	@Override
	public int getItemCount(View view) {
		if (view == chapterListView) {
			return chapters.getCount();
		} else {
			return userChapters.getCount();
		}
	}

	// A type-0 book splits its chapters by the chapter's own type. All chapter rows of other books
	// report 1, and user rows report 0. These values also reach openAnswerInfo and
	// openUploadAnswer as the view type.
	@Override
	public int getItemViewType(View view, int position) {
		if (view == chapterListView) {
			if (book.getType() == 0L) {
				if (chapters.get(position).getType() == 0) {
					return 0;
				} else {
					return 1;
				}
			} else {
				return 1;
			}
		} else {
			return 0;
		}
	}

	// Only a type-0 book's chapter list uses two row layouts.
	@Override
	public int getViewTypeCount(View view) {
		if (view == chapterListView && book.getType() == 0L) {
			return 2;
		} else {
			return 1;
		}
	}

	// Positions 0 and 1 share through the session's QQ share object (Qzone and QQ calls).
	// Positions 2 and 3 set ShareManager's static shareType and shareScene, then start a
	// ShareDialogLauncher with mode 0 or 1. Each position first needs its config in ShareManager,
	// or a network-trouble toast shows, and each logs its own analytics event.
	@Override
	public void shareTo(int position) {
		if (position == 0) {
			if (ShareManager.getInstance().qqConfig != null) {
				MobclickAgent.onEvent(getContext(), "qzone_share_practice");
				AppSession.qqShare.shareToQzone(this,
						ShareManager.getInstance().buildShareParams(true, book), this);
			} else {
				showToast("您的网络可能有点不流畅，过几分钟在登录看看吧。或者尝试离线登录观看缓存过的答案。");
			}
		} else if (position == 1) {
			if (ShareManager.getInstance().qqConfig != null) {
				MobclickAgent.onEvent(getContext(), "qq_share_practice");
				AppSession.qqShare.shareToQQ(this,
						ShareManager.getInstance().buildShareParams(false, book), this);
			} else {
				showToast("您的网络可能有点不流畅，过几分钟在登录看看吧。或者尝试离线登录观看缓存过的答案。");
			}
		} else if (position == 2) {
			if (ShareManager.getInstance().weChatConfig != null) {
				MobclickAgent.onEvent(getContext(), "moments_share_practice");
				ShareManager.shareType = 4;
				ShareManager.shareScene = 2;
				new ShareDialogLauncher(this, book, 0);
			} else {
				showToast("您的网络可能有点不流畅，过几分钟在登录看看吧。或者尝试离线登录观看缓存过的答案。");
			}
		} else if (position == 3) {
			if (ShareManager.getInstance().weChatConfig != null) {
				MobclickAgent.onEvent(getContext(), "wechat_share_practice");
				ShareManager.shareType = 4;
				ShareManager.shareScene = 0;
				new ShareDialogLauncher(this, book, 1);
			} else {
				showToast("您的网络可能有点不流畅，过几分钟在登录看看吧。或者尝试离线登录观看缓存过的答案。");
			}
		}
	}

	// Only statuses 4 and 3 are reported; every other status is ignored.
	@Override
	public void onShareResult(int status, Object params) {
		if (status == 4) {
			ShareManager.getInstance().reportShare(2, 4);
		} else if (status == 3) {
			ShareManager.getInstance().reportShare(3, 4);
		}
	}

	// A message containing 打开浏览器失败 ("failed to open browser") is shown as 你未安装QQ ("QQ is not
	// installed").
	@Override
	public void onShareError(String errorInfo) {
		if (errorInfo.contains("打开浏览器失败")) {
			errorInfo = "你未安装QQ";
		}
		showToast(errorInfo);
	}

	@Override
	public void onShareCancel() {
	}

	// Needs a logged-in user; onClick opens the correction dialog only then.
	@Override
	public void onErrorCorrectionSubmit(String info) {
		VZyErrorCorrection ec = new VZyErrorCorrection();
		// The book id comes from the session's current book, set in initData.
		ec.setBookId(AppSession.getCurrentBook().getId());
		ec.setUserId(AppSession.getUser().getId());
		ec.setInfo(info);
		AppSession.getService().submitErrorCorrection("h", ec,
				new BookInfoErrorCorrectionCallback(this, this));
	}

	// Phase 1 means the chain has ended, so there is nothing to stop. In phase 0 the flag makes
	// each step method return at once; requests already sent still call back.
	@Override
	public void onDownloadCancel() {
		if (downloadPhase == 1) {
			return;
		}
		if (downloadPhase == 0) {
			downloadCancelled = true;
			return;
		}
	}

	// The map's values are collected in its iteration order. A null or empty map starts nothing.
	@Override
	public void onUserAnswersSelected(HashMap<Integer, Object> data) {
		if (data != null) {
			LogUtils.e(data.size() + "-------------------------");
			if (data.size() > 0) {
				final VZyUserAnswerList userAnswers = new VZyUserAnswerList();
				Iterator<Map.Entry<Integer, Object>> it = data.entrySet()
						.iterator();
				while (it.hasNext()) {
					Map.Entry<Integer, Object> e = it.next();
					userAnswers.add((VZyUserAnswer) e.getValue());
				}
				startUserAnswerDownload(userAnswers);
			}
		}
	}

	// Name-only row for type-0 chapters of type 0; it has no click handler.
	@VLayoutTag(R.layout.big_chapter_list_item)
	public class ChapterPlainHolder extends VListItem {
		@VViewTag(R.id.txt_chapter_name)
		private TextView chapterNameText;

		@Override
		public void bindView(int position) {
			chapterNameText.setText(chapters.get(position).getName());
		}

	}

	// Row for the other type-0 chapters, showing the solve count. A click needs a login and then
	// loads the chapter's questions.
	@VLayoutTag(R.layout.chapter_item)
	public class ChapterSolveHolder extends VListItem implements ItemBinder {
		@VViewTag(R.id.txt_chapter_name)
		private TextView chapterNameText;
		@VViewTag(R.id.txt_solve_num)
		private TextView solveNumText;

		@Override
		public void bindView(int position) {
			chapterNameText.setText(chapters.get(position).getName());
			solveNumText.setText(String.valueOf(chapters
					.get(position).getQuestionSolveCount()));

		}

		@Override
		public void onItemClick(int position, View view) {
			if (!AppSession.isLoggedIn()) {
				openActivity(VZyOtherLoginActivity.class);
				return;
			}
			openChapter(position);
		}
	}

	// Sends a chapter carrying only the id. BookInfoChapterAnswerCallback gets the full chapter
	// and the current list to handle the result.
	private void openChapter(int position) {
		final VZyChapter chapter = chapters.get(position);
		VZyChapter query = new VZyChapter();
		query.setId(chapter.getId());
		AppSession.getService().loadChapterQuestions("h", query,
				new BookInfoChapterAnswerCallback(this, this, chapter));

	}

	// User chapter row. Its click opens the upload screen for that chapter.
	@VLayoutTag(R.layout.big_chapter_list_item_check)
	public class ChapterCheckHolder extends VListItem implements ItemBinder {
		@VViewTag(R.id.txt_chapter_name)
		private TextView chapterNameText;

		@Override
		public void bindView(int position) {
			// Chapters flagged -1 take color_c and all others color_3. Setting the color in both
			// branches means a row bound again never keeps an earlier color.
			if (userChapters.get(position).hasAnswerFlag()
					&& userChapters.get(position).getAnswerFlag() == -1) {
				this.chapterNameText.setTextColor(getResources().getColor(
						R.color.color_c));
			} else {
				this.chapterNameText.setTextColor(getResources().getColor(
						R.color.color_3));
			}
			this.chapterNameText.setText(userChapters.get(position).getName());
		}

		@Override
		public void onItemClick(int position, View view) {
			int type = this.getAdapter().getItemViewType(position);
			openUploadAnswer(position, type);
		}
	}

	// Chapter row for books of other types; it shows whether a standard answer exists for the
	// chapter.
	@VLayoutTag(R.layout.big_chapter_list_item_check)
	public class ChapterMarkHolder extends VListItem implements ItemBinder {
		@VViewTag(R.id.txt_chapter_name)
		private TextView chapterNameText;
		@VViewTag(R.id.btn_check)
		private ImageView checkImage;

		@Override
		public void bindView(int position) {
			chapterNameText.setText(chapters.get(position).getName());
			// icon_correct when the answer map holds the chapter, else icon_error_1.
			if (isChapterAnswered(position)) {
				checkImage.setImageResource(R.drawable.icon_correct);
			} else {
				checkImage.setImageResource(R.drawable.icon_error_1);
			}
		}

		@Override
		public void onItemClick(int position, View view) {
			int type = this.getAdapter().getItemViewType(position);
			openAnswerInfo(position, type);
		}
	}

	// Passes the viewer the whole chapter list, the answer map, the position, the title, the book
	// id and the view type in one map; the keys must match what VZyAnswerInfoActivity reads. A
	// chapter without a standard answer only gets the toast 还没有人传答案 ("no one has uploaded an
	// answer yet").
	private void openAnswerInfo(int position, int type) {
		VZyChapter chapter = chapters.get(position);
		if (isChapterAnswered(position)) {
			HashMap<String, Object> answerData = new HashMap<String, Object>();
			answerData.put("key_chapter_list", chapters);
			answerData.put("key_standard_answer", standardAnswerMap);
			answerData.put("key_position", position);
			answerData.put("key_titel_name", book.getName());
			answerData.put("key_book_id", book.getId());
			answerData.put("key_view_type", type);
			// Takes the chapter's own standard answer, by chapter id.
			answerData.put("standardanswer", standardAnswerMap.get(chapter.getId()));
			answerData.put("STATUS", true);
			startActivity(createIntent(VZyAnswerInfoActivity.class,
					createParams(VZyAnswerInfoActivity.paramsKey, answerData)));
		} else {
			showToast("还没有人传答案");
		}
	}

	// The full user answer list goes only with the first row, and only when its chapter id is 0;
	// every other row passes null.
	private void openUploadAnswer(int position, int type) {
		LogUtils.e("mUserChapterList.get(i):= "
				+ (userChapters.get(position)));
		startActivity(createIntent(VZyUserAnswerUploadSActivity.class,
			createParams(VZyUserAnswerUploadSActivity.bookKey, book)
					.set(VZyUserAnswerUploadSActivity.chapterKey,
							userChapters.get(position))
					.set(VZyUserAnswerUploadSActivity.userAnswerListKey,
						position == 0 && userChapters.get(position).getId() == 0 ? userAnswers
							: null)
					.set(VZyUserAnswerUploadSActivity.viewTypeKey, type)));		
	}

	// Sets a list's height to the sum of its rows, so the list needs no scrolling of its own. Each
	// row is built fresh and measured with measure(0, 0), which leaves it unconstrained, and one
	// divider is added per gap. Example: three rows of 120 px with 2 px dividers give 364 px. The
	// layout params must be MarginLayoutParams or the cast throws, and the margins are zeroed.
	public void fixListHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams p = listView.getLayoutParams();
		p.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) p;
		marginLayoutParams.setMargins(0, 0, 0, 0);

		listView.setLayoutParams(p);
	}

	/** The download callbacks' shared part: the end of a download. */
	abstract static class BookInfoDownloadCallback extends DownloadStepCallback<VZyBookInfoActivity> {
		/**
		 * The activity serves both as the context and as the owner the base callback keeps in
		 * activity.
		 */
		BookInfoDownloadCallback(VZyBookInfoActivity activity, VZyDownloadAnswerDialog dialog) {
			super(activity, activity, dialog);
		}

		/** A download is over: the dialog closes, the server hears of it and the buttons show what is stored. */
		void finishDownload() {
			// Phase 1 is set first, so any later onDownloadCancel does nothing.
			activity.downloadPhase = 1;
			dialog.dismiss();
			activity.sendAnswerStatus(1);
			// The rebind uses the full userAnswers rather than the downloaded subset, so the
			// buttons compare the whole list with what is now stored.
			activity.bindAnswers(activity.standardAnswers, activity.userAnswers, activity.updateTime);
		}
	}

	// Type-0 books: the chapter list is stored in the field and the cache, then shown.
	static class BookInfoChapterListCallback extends ScreenRequestListener<VZyBookInfoActivity> {
		private final long bookId;

		BookInfoChapterListCallback(VZyBookInfoActivity activity, long bookId) {
			super(activity, activity);
			this.bookId = bookId;
		}

		@Override
		public void onSuccess(Object result) {
			activity.chapters = (VZyChapterList) result;
			AppSession.getAnswerCache().saveChapterList(activity.chapters, bookId);
			activity.showChapterList();
		}
	}

	/** The book's answers from the server, kept in the cache; without the server, the cached lists loadData read. */
	static class BookInfoDetailCallback extends ScreenRequestListener<VZyBookInfoActivity> {
		private final long bookId;

		BookInfoDetailCallback(VZyBookInfoActivity activity, long bookId) {
			super(activity, activity);
			this.bookId = bookId;
		}

		@Override
		public void onSuccess(Object result) {
			// The fields are set before bindAnswers because it reads answerStatus, and through
			// isOverdue the update time and the subscription.
			VZyBookAnswers answers = (VZyBookAnswers) result;
			activity.answerStatus = answers.getAnswerStatus();
			activity.updateTime = answers.getUpdateTime();
			activity.subscribe = answers.getSubscribe();
			activity.chapters = answers.getChapterList();
			activity.userChapters = answers.getUserChapterList();
			activity.standardAnswers = answers.getStandardAnswerList();
			AnswerCache cache = AppSession.getAnswerCache();
			cache.saveChapterList(activity.chapters, bookId);
			cache.saveUserChapterList(activity.userChapters, bookId);
			cache.saveStandardAnswerList(activity.standardAnswers, bookId);
			// The user answer list is only cached and passed along; bindAnswers stores it in
			// userAnswers.
			cache.saveUserAnswerList(answers.getUserAnswerList(), bookId);
			activity.bindAnswers(activity.standardAnswers, answers.getUserAnswerList(), activity.updateTime);
		}

		@Override
		public void onFailed(Object result) {
			super.onFailed(result);
			bindCached();
		}

		@Override
		public void onException(Object exObj) {
			super.onException(exObj);
			bindCached();
		}

		/**
		 * Binds only when loadData found cached user answers, and passes no update time.
		 */
		private void bindCached() {
			if (activity.cachedUserAnswers != null) {
				activity.bindAnswers(activity.standardAnswers, activity.cachedUserAnswers, null);
			}
		}
	}

	static class BookInfoListTouchListener extends AnswerListTouchListener {
		/**
		 * Hands the shared touch listener the scroll view that holds the answer lists.
		 */
		BookInfoListTouchListener(VZyBookInfoActivity activity) {
			super(activity.yesAnswerScroll);
		}
	}

	/** The full standard answer, kept for the viewer; then its images are fetched, each with its share of the progress. */
	static class BookInfoStandardAnswerCallback extends BookInfoDownloadCallback {
		private final VZyStandardAnswer answer;
		private final String answerShare;
		private final DownloadImageUtil downloader;

		BookInfoStandardAnswerCallback(VZyBookInfoActivity activity, VZyStandardAnswer answer, String answerShare,
				DownloadImageUtil downloader, VZyDownloadAnswerDialog dialog) {
			super(activity, dialog);
			this.answer = answer;
			this.answerShare = answerShare;
			this.downloader = downloader;
		}

		@Override
		public void onSuccess(Object result) {
			// The full answer is cached under the list entry's id. Image names are split on "|",
			// escaped because split takes a regular expression.
			VZyStandardAnswer full = (VZyStandardAnswer) result;
			AppSession.getAnswerCache().putAnswer(answer.getId(), full);
			String[] images = full.getAnswers().split("\\|");
			int step = VZyDownloadAnswerDialog.unitsPerImage(answerShare, images.length);
			// This answer's whole share is added before its first image, so each image's progress
			// is counted back from that total.
			activity.downloadedCount += step * images.length;
			activity.imageIndex = 0;
			activity.downloadImageStep(downloader, images, step, dialog, answerShare);
		}
	}

	/** One standard answer image is stored: the next image, the next answer, or the end. */
	static class BookInfoStandardImageCallback extends BookInfoDownloadCallback {
		private final int step;
		private final String[] images;
		private final DownloadImageUtil downloader;
		private final String answerShare;

		BookInfoStandardImageCallback(VZyBookInfoActivity activity, int step, String[] images,
				VZyDownloadAnswerDialog dialog, DownloadImageUtil downloader, String answerShare) {
			super(activity, dialog);
			this.step = step;
			this.images = images;
			this.downloader = downloader;
			this.answerShare = answerShare;
		}

		@Override
		public void onSuccess(Object result) {
			activity.imageIndex++;
			// Progress is the total for this answer minus the images still to go. With 833 units
			// over 4 images on the first answer, after the second image it is 3332 − 833 × 2 =
			// 1666.
			dialog.setProgress(activity.downloadedCount - step * (images.length - activity.imageIndex));
			if (activity.imageIndex < images.length) {
				activity.downloadImageStep(downloader, images, step, dialog, answerShare);
			} else if (++activity.downloadIndex < activity.standardAnswers.getCount()) {
				activity.downloadStandardAnswerStep(dialog, downloader, answerShare);
			} else {
				finishDownload();
			}
		}
	}

	/** One user answer image is stored: the next image, or the answer is recorded and the next one starts. */
	static class BookInfoUserImageCallback extends BookInfoDownloadCallback {
		private final int step;
		private final VZyUserAnswerPathList paths;
		private final VZyUserAnswerList answers;
		private final DownloadImageUtil downloader;
		private final String answerShare;

		BookInfoUserImageCallback(VZyBookInfoActivity activity, int step, VZyUserAnswerPathList paths,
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
			activity.imageIndex++;
			// Same count-back progress as the standard images.
			dialog.setProgress(activity.downloadedCount - step * (paths.getCount() - activity.imageIndex));
			if (activity.imageIndex < paths.getCount()) {
				activity.downloadUserImageStep(answers, downloader, paths, step, dialog, answerShare);
				return;
			}
			// The finished answer joins the cache's stored list before downloadIndex moves.
			// imageIndex resets because downloadUserAnswerStep expects to start from 0.
			AppSession.getAnswerCache().addDownloadedUserAnswer(answers.get(activity.downloadIndex), activity.book.getId());
			activity.imageIndex = 0;
			if (++activity.downloadIndex < answers.getCount()) {
				activity.downloadUserAnswerStep(answers, dialog, downloader, answerShare);
			} else {
				finishDownload();
			}
		}
	}

	/** The server keeps the record; nothing changes here. */
	static class BookInfoAnswerStatusCallback extends ScreenRequestListener<VZyBookInfoActivity> {
		BookInfoAnswerStatusCallback(VZyBookInfoActivity activity) {
			super(activity, activity);
		}

		@Override
		public void onSuccess(Object result) {
		}
	}

	static class BookInfoSubscribeCallback extends ScreenRequestListener<VZyBookInfoActivity> {
		private final int status;

		BookInfoSubscribeCallback(Context context, VZyBookInfoActivity activity, int status) {
			super(context, activity);
			this.status = status;
		}

		@Override
		public void onSuccess(Object result) {
			// The status is the value sent: 1 stores the returned subscription, 0 removes the book
			// from the map.
			activity.subscribedFlag = status;
			if (status == 1) {
				AppSession.getSubscribeMap().put(activity.book.getId(), (VZySubscribe) result);
			} else {
				AppSession.getSubscribeMap().remove(activity.book.getId());
			}
			activity.updateSubscribeButton();
			activity.updateJPushTags();
		}
	}

	static class BookInfoTagAliasCallback implements TagAliasCallback {
		BookInfoTagAliasCallback(VZyBookInfoActivity activity) {
		}

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Only logs the result code, alias and tags.
			LogUtils.e("JPush alias " + alias + " tags " + tags + ": " + code);
		}
	}

	static class BookInfoCancelConcernCallback extends ScreenRequestListener<VZyBookInfoActivity> {
		BookInfoCancelConcernCallback(Context context, VZyBookInfoActivity activity) {
			super(context, activity);
		}

		@Override
		public void onSuccess(Object result) {
			// The field and the session map are cleared before posting "9021", so listening
			// screens read the new state.
			activity.concerned = false;
			AppSession.getConcernMap().remove(activity.book.getId());
			activity.updateConcernButton();
			activity.showImageToast(R.drawable.guanzhuicon);
			VNotificationCenter.post("9021", null);
		}
	}

	static class BookInfoConcernCallback extends ScreenRequestListener<VZyBookInfoActivity> {
		BookInfoConcernCallback(Context context, VZyBookInfoActivity activity) {
			super(context, activity);
		}

		@Override
		public void onSuccess(Object result) {
			// Stores the returned concern in the session map, then redraws and posts "9021" like
			// the cancel path.
			activity.concerned = true;
			AppSession.getConcernMap().put(activity.book.getId(), (VZyConcern) result);
			activity.updateConcernButton();
			activity.showImageToast(R.drawable.concern_ok_toas_ic);
			VNotificationCenter.post("9021", null);
		}
	}

	static class BookInfoErrorCorrectionCallback extends ScreenRequestListener<VZyBookInfoActivity> {
		BookInfoErrorCorrectionCallback(Context context, VZyBookInfoActivity activity) {
			super(context, activity);
		}

		@Override
		public void onSuccess(Object result) {
			// Shows 纠错提交成功 ("error report submitted").
			activity.showToast("纠错提交成功");
		}
	}

	static class BookInfoChapterAnswerCallback extends ChapterAnswerCallback {
		BookInfoChapterAnswerCallback(Context context, VZyBookInfoActivity activity, VZyChapter chapter) {
			// Passes the chapter list that is current when the request starts.
			super(context, activity, activity.chapters, chapter);
		}
	}
}
