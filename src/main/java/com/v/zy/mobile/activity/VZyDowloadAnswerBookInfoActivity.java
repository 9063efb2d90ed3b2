/*
 * Shows one book's answer page: the cover, name, subject, grade, publisher and follow and
 * subscribe buttons, then the chapters, standard answers and user answers, and it downloads answer
 * images behind a progress dialog. initData reads the book and the follow and subscribe flags from
 * the session. loadData then fills the lists from the answer cache or the server, and the
 * callbacks store what arrives and call showChapterList or showAnswers, which switch sections
 * between visible and gone. A download runs as a chain of callbacks, one image at a time. The
 * chain shares answerIndex, pathIndex, failedCount, downloadedCount and cancelled on the activity,
 * and each step checks cancelled before it goes on.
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
import com.v.zy.model.VZyVolumes;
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
 * 书籍答案页：展示书籍信息、章节、标准答案和用户答案，并提供答案下载
 */
@VLayoutTag(R.layout.practice_page)
@VNotificationTag({"9021","9046"})
public class VZyDowloadAnswerBookInfoActivity extends AVUMActivity implements ErrorReportListener,
		ShareListener, LoginListener, ConcernListener,
		ActionCallback, ItemProvider, ItemCounter, ViewUpdater {

	@VViewTag(R.id.download_bt_no)
	Button downloadNoButton;
	
	@VViewTag(R.id.download_bt_1)
	Button downloadButton1;
	
	@VViewTag(R.id.download_bt_no_1)
	Button downloadNoButton1;
	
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
	
	@VViewTag(R.id.standard_answer_rl)
	private RelativeLayout standardAnswerLayout;
	
	@VViewTag(R.id.txt_chapter_name)
	private TextView chapterNameText;
	
	
	
	// Key for the book this page shows. It must be given: initData and loadData call getId() on
	// the value without checking it.
	public static final VParamKey<VZyBook> BOOK_KEY = new VParamKey<VZyBook>(
			null);
	// Only whether this key is present matters: a non-null value sets fromSource, and onResume
	// then refreshes the logged-in user from the server.
	public static final VParamKey<String> SOURCE_KEY = new VParamKey<String>(
			null);

	VZyBook book;
	// Standard answers indexed by chapter id, rebuilt by each showAnswers call. If two answers
	// share a chapter id, the later one in the list wins. hasAnswer and the chapter rows read it,
	// and it is passed on to the answer viewers.
	private HashMap<Long, VZyStandardAnswer> standardAnswerMap;
	
	/** 是否传入了来源参数 */
	boolean fromSource;

	// userAnswers is set by showAnswers, while cachedUserAnswers holds the cached list read in
	// loadData().
	VZyUserAnswerList userAnswers;
	// Filled from the cache in loadData or from the server in BookAnswersCallback. The standard
	// download chain reads it by answerIndex.
	VZyStandardAnswerList standardAnswers;
	VZyUserAnswerList cachedUserAnswers;

	/** 是否已进入过本页 */
	private boolean firstVisit;
	
	VZySubscribe subscribe;
	/** 页脚按钮 */
	@VViewsTag({ R.id.btn_bottom_1, R.id.btn_bottom_2, R.id.btn_bottom_3,R.id.btn_bottom_5, R.id.btn_bottom_6 })
	private Button bottomButtons[];
	/** 页面顶部返回键 */
	@VViewTag(R.id.btn_back)
	private ImageView backImage;

	@VViewTag(R.id.txt_name)
	private TextView nameText;
	@VViewTag(R.id.title_txt_name)
	private TextView titleNameText;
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
	/** 教材封面父布局 */
	@VViewTag(R.id.lay_image)
	private FrameLayout imageLayout;
	@VViewTag(R.id.img_first)
	private ImageView firstImage;

	/** 章节列表 */
	@VViewTag(R.id.list_chapter)
	private ListView chapterList;
	/** 用户答案列表 */
	@VViewTag(R.id.list_user_answer)
	private ListView userAnswerList;

	@VViewTag(R.id.btn_upload)
	private LinearLayout uploadLayout;

	@VViewTag(R.id.txt_chapter)
	private TextView chapterText;
	@VViewTag(R.id.txt_user_answer)
	private TextView userAnswerText;
	@VViewTag(R.id.user_book_size)
	private TextView userBookSizeText;
	
	@VViewTag(R.id.like_num_tv)
	TextView likeNumText;
	
	

	@VViewTag(R.id.btn_upload_in_answer)
	private LinearLayout uploadInAnswerLayout;

	/** 用户上传答案布局 */ 
	@VViewTag(R.id.user_answer_ll)
	private LinearLayout userAnswerLayout;

	/** 章节布局 */
	@VViewTag(R.id.chapter_ll)
	private LinearLayout chapterLayout;
	

	
	//下载答案
	@VViewTag(R.id.download_bt)
	Button downloadButton;
	
	
	/** 章节列表 */
	VZyChapterList chapters = new VZyChapterList();
	
	// Chapters of the user answer section. showAnswers empties it when the cached user answer size
	// is 0, and only its first row is ever listed, because getItemCount gives the user list one
	// row.
	VZyChapterList bigChapters = new VZyChapterList();
	/** 是否已关注本书 */
	boolean concerned = false;
	
	/** 本地已有的用户答案，按答案id索引 */
	HashMap<Long, VZyUserAnswer> localAnswerMap = new HashMap<Long, VZyUserAnswer>();
	
	private int selectedIndex = -1;
	
	
	
	private int lastIndex = -1;

	Handler handler = new Handler();
	
	/**
	 * 下载状态
	 */
	int downloadState = 0;
	
	/**
	 * 订阅按钮的状态  0未订阅，1已订阅
	 */
	int subscribedState = 0;
	
	int pendingCount = 0;
	
	private int spanCount = 2;
	

	/**
	 * 上次点击的时间
	 */
	private long lastClickTime = 0;

	private long lastDownloadTime = 0;
	
	// Images that failed in the current download run, across all its answers. It is reset when a
	// run starts and is shown in a toast by finishDownload.
	int failedCount = 0;
	// failedCount when the current user answer began: the answer is stored as downloaded only if
	// none of its own images failed.
	int failedCountBeforeAnswer = 0;
	
	// Progress in dialog units, counted up to the end of the answer now downloading. The image
	// callbacks subtract the images still to come from it to get the value shown. It is reset to 0
	// by finishDownload and, on a cancel, by stopped().
	int downloadedCount = 0;
	
	
	// Position in the answer list of the running download. It is moved on only by the image
	// callbacks, after the last image of an answer.
	int answerIndex=0;
	// Position in the current answer's image list. The image callbacks advance it, and it is set
	// back to 0 before each new answer.
	int pathIndex=0;
	
	// Set by onDownloadCancel and cleared when a run starts. Every download step returns at once
	// when it is true, which ends the chain.
	boolean cancelled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the page closes itself.
		// finish() only asks for the close, so onCreate still returns normally.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from the release is logged and swallowed, so destroying the page goes on
		// either way.
		try {
			ListenerHub.release();
		} catch (Exception e) {
			LogUtils.e("出错了----------------------------------------------然并卵");
		}
	}

	@Override
	protected void initData() {
		super.initData();

		book = getParam(BOOK_KEY);
		String source = getParam(SOURCE_KEY);
		fromSource = source != null;
		// Following counts only for a logged-in user whose session follow map holds this book's
		// id. The subscribe state on the next line is built the same way, as 1 or 0.
		concerned = AppSession.isLoggedIn() && AppSession.getConcernMap().containsKey(book.getId());
		subscribedState = AppSession.isLoggedIn()
				&& AppSession.getSubscribeMap().containsKey(book.getId()) ? 1 : 0;

		AppSession.setCurrentBook(book);

	
		// The stored flag defaults to false, so firstVisit is false only on the first open ever
		// and true on every later one. commit() writes it at once.
		SharedPreferences sp = this.getSharedPreferences(
				"first_book_info", Context.MODE_PRIVATE);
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

		// Books of type 0 need only a chapter list. Any other type needs the full answer set from
		// the server.
		long bookId = book.getId();

				if (book.getType() == 0L) {
					LogUtils.e("VZyApplyBookType.TAG_BOOK:----------------------");
					// A cached chapter list is shown at once. Otherwise a query carrying only the
					// book id is sent, and ChapterListCallback caches and shows the result.
					if (AppSession.getAnswerCache().hasChapterList(bookId)) {
						chapters = AppSession.getAnswerCache().getChapterList(bookId);

						showChapterList();
						 
					} else {
						// 新建一个只带id的书籍对象用于请求章节列表
						VZyBook bookData = new VZyBook();
						bookData.setId(bookId);
						
						VZyGetChapterListUtil.loadChapterList(bookData, this, new ChapterListCallback(this, bookId));
						
					}

					
					
				} else {


					 LogUtils.e("nonononononono----------------------");
					// Cached lists are read if either pair is cached: chapters with standard
					// answers, or user chapters with user answers. The server is asked in both
					// cases, and its answer replaces these values when it comes.
					if ((AppSession.getAnswerCache().hasChapterList(bookId)
							&& AppSession.getAnswerCache().hasStandardAnswerList(bookId))
							|| (
								AppSession.getAnswerCache().hasUserChapterList(bookId)
								&& AppSession.getAnswerCache().hasUserAnswerList(bookId)
							  )
					   ) {
						chapters = AppSession.getAnswerCache().getChapterList(bookId);
						
						bigChapters = AppSession.getAnswerCache().getUserChapterList(bookId);
						
						standardAnswers = AppSession.getAnswerCache().getStandardAnswerList(bookId);

						cachedUserAnswers = AppSession.getAnswerCache().getUserAnswerList(bookId);
					}
				
					// -1 stands for the user id when nobody is logged in.
					AppSession.getService().loadBookAnswers("h", bookId,
							AppSession.isLoggedIn() ? AppSession.getUser().getId() : -1L,
							new BookAnswersCallback(this, bookId));

				}
				LogUtils.e(book+"");
				// Shows the book's follow count, or 0 when the book has none.
				likeNumText.setText(book.hasConcernNum() ? book.getConcernNum()+"" : 0+"");
						
				// The first tip image shows only on the first visit and stays hidden on every
				// later one.
				if(firstVisit){
					tipImage3.setVisibility(View.GONE);
				}else{
					tipImage3.setVisibility(View.VISIBLE);
				}
				
				chapterNameText.setText("查看答案");
				  
	}

	@Override
	public void onResume() {
		super.onResume();

		// One listener serves both lists. It is built around yesAnswerScroll, the scroll view that
		// holds both lists.
		ListTouchListener touchListener = new ListTouchListener(this);
		chapterList.setOnTouchListener(touchListener);
		userAnswerList.setOnTouchListener(touchListener);

		// The first-use overlay is hidden on every resume. A click on it hides it too.
		firstImage.setVisibility(View.GONE);
		
		updateConcernButton();

		updateSubscribeButton();
		nameText.setText(book.getName());

		titleNameText.setText(book.getName());

		// The volume name shows only when the session volume map exists and holds the book's
		// volume id; otherwise the field is blank.
		VZyVolumes volumes;
		// 展现册别的数据
		if (AppSession.getVolumesMap() != null
				&& AppSession.getVolumesMap().containsKey(book.getVolumesId())) {
			volumes = AppSession.getVolumesMap().get(book.getVolumesId());
			versionText.setText(volumes.getName());
		} else {
			versionText.setText("");
		}
		
		gradeText.setText(getGradeName(book.getGradeId()));

		subjectText.setText(getSubjectName(book.getSubjectId()));
		VZySubjectColorUtil.setSubjectColor(book.getSubjectId(),subjectText);
		

		String publisher;

		if (!book.hasPress()) {
			publisher = "未知";
		} else {
			publisher = book.getPress();
		}

		pressText.setText(publisher);

		VZyTimeUtil.record(40);
		
		// The thumbnail is used when the book has one. Otherwise the full cover path is used, with
		// an empty name when the book has no cover either, so the prefix alone is the URL.
		String url = "";
		if(book.hasCoverPhotoThumbnail()){
			url=AppSession.coverThumbnailUrl + book.getCoverPhotoThumbnail();
		}else{
			url=AppSession.coverPhotoUrl
					+ (book.hasCoverPhoto() ? book.getCoverPhoto() : "");
		}
		
		MyBitmapUtils.display(getContext(),
						headImage,
						url,
						R.drawable.img_loading, R.drawable.img_no_read);
		
		
		
		// Refreshes the logged-in user only when the page was opened with SOURCE_KEY, and does so
		// on every resume.
		if (fromSource && AppSession.isLoggedIn()) {
			AppSession.getService().refreshUser("h",
					AppSession.getUser().getId(), null);
		}
	}

	@Override
	protected boolean isBackEnabled() {
		return super.isBackEnabled();
	}

	/**
	 * 展示章节列表
	 */
	final void showChapterList() {
		uploadInAnswerLayout.setVisibility(View.GONE);
		// With no chapters, the page shows the no-answer layout in place of the scroll view.
		if (chapters.getCount() == 0) {
			yesAnswerScroll.setVisibility(View.GONE);
			noAnswerLayout.setVisibility(View.VISIBLE);
		} else {
			chapterText.setVisibility(View.VISIBLE);
			chapterLayout.setVisibility(View.VISIBLE);
			standardAnswerLayout.setVisibility(View.VISIBLE);
			// The chapter list stays hidden; tapping the standard answer layout opens the chapters
			// in another page. It is still sized to its rows below.
			chapterList.setVisibility(View.GONE);
			userAnswerText.setVisibility(View.GONE);
			userAnswerLayout.setVisibility(View.GONE);
			userAnswerList.setVisibility(View.GONE);
			setListHeightToContent(chapterList);
			yesAnswerScroll.setVisibility(View.VISIBLE);
			noAnswerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 展示标准答案和用户答案
	 */
	private void showAnswers(VZyStandardAnswerList standardAnswers,VZyUserAnswerList userAnswers, String method) {
			
		// Null lists become empty ones, so the rest of the method and the userAnswers field never
		// hold null.
		if (standardAnswers == null) {
			
			standardAnswers = new VZyStandardAnswerList();
		}

		if (userAnswers == null) {
			
			userAnswers = new VZyUserAnswerList();
		}
		
		{
			// Indexes the standard answers by chapter id for hasAnswer and the viewers.
			standardAnswerMap = new HashMap<Long, VZyStandardAnswer>();
			for (VZyStandardAnswer answer : standardAnswers) {
				standardAnswerMap.put(answer.getChapterId(), answer);
			}
		}
			this.userAnswers = userAnswers;
			
			if (bigChapters == null) {
				
				bigChapters = new VZyChapterList();
				
			}
			
			// The cached standard answer size decides whether the section shows. A size of 0 or
			// less clears the map even if answers arrived. For example, 3 answers from the server
			// with a cached size of 0 leave the map empty and hide the standard section.
			long standardAnswerFlag = AppSession.getAnswerCache().getStandardAnswerSize(book.getId());
 

			LogUtils.e("数据接口-------------------------------------："+standardAnswerFlag);
			if(  standardAnswerFlag <= 0){
				standardAnswerMap = new HashMap<Long, VZyStandardAnswer>();	
			}
			
			// A cached user answer size of exactly 0 empties bigChapters and so hides the user
			// answer section. A negative size keeps it.
			long userAnswerFlag= AppSession.getAnswerCache().getUserAnswerSize(book.getId());
			LogUtils.e("数据接口-------------------------------------："+userAnswerFlag);
			if( userAnswerFlag == 0){
				bigChapters = new VZyChapterList();	
			}
		
		// The no-answer layout shows only when both the map and bigChapters are empty.
		if(standardAnswerMap.size()  == 0 && bigChapters.getCount() == 0){
			 
			yesAnswerScroll.setVisibility(View.GONE);
			noAnswerLayout.setVisibility(View.VISIBLE);
 
		}else{
			yesAnswerScroll.setVisibility(View.VISIBLE);
			noAnswerLayout.setVisibility(View.GONE);
			
			// With no standard answers, the whole standard section and its download buttons are
			// hidden.
			if(standardAnswerMap.size()  == 0){
				chapterText.setVisibility(View.GONE);
				chapterLayout.setVisibility(View.GONE);
				standardAnswerLayout.setVisibility(View.GONE);
				chapterList.setVisibility(View.GONE);
				
				downloadButton.setVisibility(View.GONE);
				downloadNoButton.setVisibility(View.GONE);

			}
			
			// 设置章节和答案列表
			if (standardAnswerMap.size()  > 0) {
				
				// Both branches hide both download buttons, so the cached size does not change
				// what shows here.
				if (standardAnswerFlag <= 0) {
					downloadNoButton.setVisibility(View.GONE);
					downloadButton.setVisibility(View.GONE);
				} else {
					downloadNoButton.setVisibility(View.GONE);
					downloadButton.setVisibility(View.GONE);
				}
				
				chapterText.setVisibility(View.VISIBLE);
				chapterLayout.setVisibility(View.VISIBLE);
				standardAnswerLayout.setVisibility(View.VISIBLE);
				chapterList.setVisibility(View.GONE);
				
				
				((BaseAdapter) chapterList.getAdapter()).notifyDataSetChanged();
				
				setListHeightToContent(chapterList);
				
			}

			// 大章节或无章节
			if (bigChapters.getCount() == 0) {
				// With no user answer chapters, the user section and its download buttons are
				// hidden.
				userAnswerText.setVisibility(View.GONE);
				userAnswerLayout.setVisibility(View.GONE);
				userAnswerList.setVisibility(View.GONE);

				
				downloadButton1.setVisibility(View.GONE);
				downloadNoButton1.setVisibility(View.GONE);
			} else {
				
				// A positive cached size hides the download buttons in both branches below. When
				// the counts differ, the downloaded answers are indexed by id in localAnswerMap,
				// which the selection dialog receives.
				if (userAnswerFlag > 0) {

					// Answers already stored on the device for this book.
					VZyUserAnswerList localUserAnswer = AppSession.getAnswerCache().getDownloadedUserAnswers(book.getId());// 用户本地答案
					if (userAnswers.getCount() == localUserAnswer.getCount())
					{
						downloadButton1.setVisibility(View.GONE);
						downloadNoButton1.setVisibility(View.GONE);
					}
					else
					{
						// localAnswerMap is not cleared first, so entries from earlier calls
						// remain; an answer with the same id overwrites its entry.
						for (VZyUserAnswer answer : localUserAnswer)
						{
							localAnswerMap.put(answer.getId(), answer);
						}
						downloadButton1.setVisibility(View.GONE);
						downloadNoButton1.setVisibility(View.GONE);
					}
				} else {
					// Reached only for a negative cached size, because a size of 0 emptied
					// bigChapters above. For example, a size of -1 with two user chapters shows
					// downloadButton1.
					downloadButton1.setVisibility(View.VISIBLE);
					downloadNoButton1.setVisibility(View.GONE);
				}
				
				// Shows the number of user answers passed in, not the number of chapters.
				userBookSizeText.setText("共" + userAnswers.getCount() + "份");

				userAnswerText.setVisibility(View.VISIBLE);
				userAnswerLayout.setVisibility(View.VISIBLE);
				userAnswerList.setVisibility(View.VISIBLE);
				((BaseAdapter) userAnswerList.getAdapter()).notifyDataSetChanged();
				// 设置用户答案列表高度
				setListHeightToContent(userAnswerList);
			}

		}

	}
	
	
	// Scans the session subject list for the id and gives "未知" when no subject matches.
	private String getSubjectName(long subjectId) {
		for (VZySubject s: AppSession.getSubjects() ) {
			if (s.getId() ==subjectId) {
				return s.getName(); 
			}
		}
		return "未知"; 
	}
	
	// Same scan over the session grades, with the same "未知" fallback.
	private String getGradeName(long gradeId) {
		for (VZyGrade s : AppSession.getGrades()) {
			if (gradeId == s.getId() ) {
				return s.getName();
			}
		}
		return "未知"; 
	}

	/**
	 * 弹出图标显示的提示
	 * 
	 * @param resId
	 *            图标的资源id
	 */
	private void showIconToast(int resId) {
		// The text is only spaces, so nothing readable shows; the icon added below is the content.
		Toast toast = Toast.makeText(
				this,
				"                                                                                                                       ",
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// The default view is cast to LinearLayout. When the toast has no view, a new layout is
		// made.
		LinearLayout toastLayout = toast.getView() != null ? (LinearLayout) toast.getView() : new LinearLayout(this);
		// Clearing the background leaves only the icon visible. Text toasts of apps that target API 30
		// or later have no view: the icon then shows alone, in a layout of its own.
		toastLayout.setBackgroundResource(0);
		ImageView image = new ImageView(this);
		image.setImageResource(resId);
		// Index 0 puts the icon before any view the layout already holds.
		toastLayout.addView(image, 0);
		toast.setView(toastLayout);
		toast.show();
	}

	/**
	 * 更新订阅按钮的状态
	 */
	@SuppressWarnings("deprecation")
	final void updateSubscribeButton() {
		// bottomButtons[1] is the subscribe button: 0 shows the subscribe label and icon, and any
		// other value shows the subscribed ones.
		if (subscribedState == 0) {
			bottomButtons[1].setText("订阅");
			Drawable seleIcon=getResources().getDrawable(R.drawable.icon_dingyue);
			bottomButtons[1].setCompoundDrawablesWithIntrinsicBounds(null, seleIcon,
					null, null);// 设置顶部图标
		} else {
			bottomButtons[1].setText("已订阅");
			Drawable seleIcon=getResources().getDrawable(R.drawable.icon_dingyuer);
			bottomButtons[1].setCompoundDrawablesWithIntrinsicBounds(null, seleIcon,
					null, null);// 设置顶部图标
		}
	}

	/** 更新关注按钮的状态 */
	@SuppressWarnings("deprecation")
	final void updateConcernButton() {

		// Sets both follow controls together: the header button and bottomButtons[0].
		if (!concerned) {
			concernButton.setText("关注此书");
			bottomButtons[0].setText("关注");
			Drawable seleIcon=getResources().getDrawable(R.drawable.guanzhuicon);
			bottomButtons[0].setCompoundDrawablesWithIntrinsicBounds(null, seleIcon,
					null, null);// 设置顶部图标
		} else {
			concernButton.setText("取消关注");
			bottomButtons[0].setText("已关注");
			Drawable seleIcon=getResources().getDrawable(R.drawable.concern_ok_ic);
			bottomButtons[0].setCompoundDrawablesWithIntrinsicBounds(null,
					seleIcon, null, null);
		}
	}

	@Override
	public void onClick(View v) {
		
		
		// Dispatches on the clicked view by identity. The bottomButtons indices are positions in
		// the @VViewsTag list, so index 3 is btn_bottom_5 and index 4 is btn_bottom_6.
		if (v == backImage) {
			
			
			finish();
		} else if (v == concernButton || v == bottomButtons[0]) {
		
				// The follow and subscribe buttons share lastClickTime. A follow tap at 0 ms
				// therefore makes a subscribe tap at 2000 ms do nothing; one at 3000 ms goes
				// through.
				long curTime = System.currentTimeMillis();
				// 控制点击按钮时间间隔大于3秒
				if (curTime - lastClickTime >= 3000) {
					lastClickTime = curTime;
					// 根据登录状态确定调用哪个接口
					if (AppSession.isLoggedIn()) {
						// The request is sent only while the page is still open, because its
						// callback updates this page.
						if (!isFinishing() && !isClosed()) {
							toggleConcern();
						}
					} else {
						// 未登录，跳转至登录界面
						openActivity(VZyOtherLoginActivity.class);
					}
				}
			
		} else if (v == firstImage) {
			firstImage.setVisibility(View.GONE);
		} else if (v == imageLayout) {
			//浏览图片
			String imagePath = AppSession.coverPhotoUrl
					+ book.getCoverPhoto();
			// The viewer gets the full cover URL, not the thumbnail that headImage shows.
			startActivity(
					createIntent(VZyShowSingleImageActivity.class,
							createParams(VZyShowSingleImageActivity.imageUrlKey, imagePath)));
		} else if (v == uploadLayout || v == uploadInAnswerLayout
				|| v == bottomButtons[2]) {
			
			
			// Uploading is for the whole book: chapter id 0 with the name "全部", the catalog found
			// for chapter 0, and the catalog's book or else this page's book.
			if (AppSession.isLoggedIn()) {
				VZyCatalog catalog = findCatalog(0L);
				VZyBook catalogBook = findBook(0L);
				
				LogUtils.e("catalog"+catalogBook);

				// 打开上传图片界面
				ForbiddenUploadUtil.checkAndStartUpload(this, 1,
						createParams(VZyAddBookAnswerWorkActivity.bookKey,catalogBook)
						.set(VZyAddBookAnswerWorkActivity.catalogKey, catalog)
						.set(VZyAddBookAnswerWorkActivity.modeKey, 1)
						.set(VZyAddBookAnswerWorkActivity.chapterIdKey, 0L)
				        .set(VZyAddBookAnswerWorkActivity.chapterNameKey,"全部"));
			} else {
				// 未登录，跳转至登录界面
				openActivity(VZyOtherLoginActivity.class);
			}
			
			
		} else if (v == bottomButtons[4]) {
			
			// 打开投诉界面
			startActivity(
					createIntent(VZyBookComplainActivity.class,
						createParams(VZyBookComplainActivity.bookIdKey, book.getId())
					));
		} else if (v == bottomButtons[1]) {
			
			long curTime = System.currentTimeMillis();
			// 控制点击按钮时间间隔大于3秒
			if (curTime - lastClickTime >= 3000) {
				lastClickTime = curTime;
				// 根据登录状态确定调用哪个接口
				if (AppSession.isLoggedIn()) {
					if (!isFinishing() && !isClosed()) {
						subscribeBook(subscribedState == 0 ? 1 : 0);
					}
				} else {
					// 未登录，跳转至登录界面
					openActivity(VZyOtherLoginActivity.class);
				}
			}
			
			
		} else if (v == bottomButtons[3]) {
			// Error correction needs a login; the dialog calls back onErrorCorrectionSubmit.
			if (AppSession.isLoggedIn()) {
				// 若已登录，打开纠错弹窗
				openDialog(new VZyErrorCorrectionDialog(this));
			} else {
				// 未登录，跳转至登录界面
				openActivity(VZyOtherLoginActivity.class);
			}
		} else if (v == downloadButton) {
			
			// 下载参考答案
			downloadStandardAnswers();
			
		} else if (v == downloadButton1) {

			// 下载用户答案
			downloadMyAnswers();
			
			
		} else if (v == tipImage2) {
			// The tip images step through in order, 2 then 3 then 4, each click hiding one and
			// showing the next until the last is hidden.
			tipImage2.setVisibility(View.GONE);
			tipImage3.setVisibility(View.VISIBLE);
		}else if (v == tipImage3) {
			tipImage3.setVisibility(View.GONE);
			tipImage4.setVisibility(View.VISIBLE);
		}else if (v == tipImage4) {
			tipImage4.setVisibility(View.GONE);
		}else if (v ==  standardAnswerLayout) {
			
			// With exactly one chapter, its answer opens directly at position 0 with view type 0.
			// Otherwise the chapter list and answer map go to the standard answer page.
			if(chapters.getCount()  == 1 ){//只有一个章节
				openChapterAnswer(0, 0);
				
			}else{
				startActivity(
					createIntent(VZyStandardInfoActivity.class,
							createParams(VZyStandardInfoActivity.bookKey, book)
							.set(VZyStandardInfoActivity.chapterListKey, chapters)
							.set(VZyStandardInfoActivity.standardAnswerMapKey, standardAnswerMap)
					)
				);
			}
			
			
			
		}
	}

	 
	
	
	// Gives the first catalog in the session map whose book id and chapter id both match, or null
	// when there is none.
	private VZyCatalog findCatalog(long chapterId){
		 
		for (Map.Entry<Long, VZyCatalog> map : AppSession.getCatalogMap().entrySet()) {
			VZyCatalog vcatalog = map.getValue();
			
			
			LogUtils.e(vcatalog.toString() + "*************************************************************************************" + chapterId);
			if( vcatalog .getBookId() == book.getId() && vcatalog.getChapterId() == chapterId){
				 return vcatalog;
			}
		}
		return null;
	}
	// Gives the first catalog book with this book's id and catalog info for the chapter.
	// hasCatalogInfo is checked before the info is read.
	private VZyBook  findBook(long chapterId){
		 
		for (Map.Entry<Long, VZyBook> map : AppSession.getCatalogBookMap().entrySet()) {
			VZyBook vbook = map.getValue();
			
			
			LogUtils.e(vbook.toString() + "*************************************************************************************" + chapterId);
			if( vbook.getId() == book.getId() && vbook.hasCatalogInfo() && 
					vbook.getCatalogInfo().getChapterId() ==  chapterId){
				 return vbook;
			}
		}
		// Falls back to the page's own book, so the result is never null as long as book is set.
		return book;
	}
	
	/**
	 * 下载用户作答
	 */
	private void downloadMyAnswers() {
		// One user answer downloads at once. With several, a dialog lets the user choose, and it
		// calls back onUserAnswersSelected. With none or a null list, nothing happens.
		if (AppSession.isLoggedIn()) {
			if (userAnswers != null && userAnswers.getCount() == 1) {
				// 只有一份，直接下载用户作答
				downloadUserAnswerList(userAnswers);
				return;
			}

			if (userAnswers != null && userAnswers.getCount() > 1) {
				// 多份，打开下载选择框
				openDialog(new VZyDownloadUserAnswerDialog(
						this, userAnswers, localAnswerMap));
			}
		} else {
			// 未登录，跳转至登录界面
			openActivity(VZyOtherLoginActivity.class);
			return;
		}
	}
	
	/**
	 * 下载全部标准答案
	 */
	private void downloadStandardAnswers() {
		// Both download paths need a login, and finishDownload uses the user's id.
		if (!AppSession.isLoggedIn()) {
			// 未登录，跳转至登录界面
			openActivity(VZyOtherLoginActivity.class);
			return;
		}
		
		LogUtils.e("-------------下载---------------------");
		
		// Starts a run over every standard answer, resetting the indices and the failure count.
		// Images go to a folder named "standard_answer/" plus the book id.
		if (standardAnswers != null && standardAnswers.getCount() > 0) {
			cancelled = false;
			// 答案序列
			answerIndex = 0;
			// 答案文件序列
			pathIndex = 0;
			// 失败计数
			failedCount = 0;
			// 标准答案的份数
			int count = standardAnswers.getCount();
			// 弹出提示框以供取消下载
			VZyDownloadAnswerDialog downloadDialog =
					new VZyDownloadAnswerDialog(this, "答案下载中", 10000);
									 
			// The dialog opens before the first request so its cancel can reach onDownloadCancel
			// while the chain runs. downloadState 0 is what lets that cancel take effect.
			openDialog(downloadDialog);
			downloadState = 0;
			// Each answer's share of the whole is 1 divided by the count, to four places, rounded
			// half up. For example, a count of 3 gives "0.3333".
			downloadStandardAnswer(downloadDialog,
					new DownloadImageUtil(this, "standard_answer/" + book.getId()),
					new BigDecimal(String.valueOf(1)).divide(new BigDecimal(String.valueOf(count)), 4, BigDecimal.ROUND_HALF_UP).toString());
		}
	}
	
	/**
	 * 下载给定的用户答案
	 * @param answerList 需要下载的用户答案
	 */
	private void downloadUserAnswerList(VZyUserAnswerList answerList) {
		// Same start as downloadStandardAnswers, over only the given user answers, with images
		// under "user_answer/" plus the book id.
		if (!AppSession.isLoggedIn()) {
			// 未登录，跳转至登录界面
			openActivity(VZyOtherLoginActivity.class);
			return;
		}
		LogUtils.e("-------------下载---------------------");
 
		if (answerList != null && answerList.getCount() > 0) {
			cancelled = false;
			// 答案序列
			answerIndex = 0;
			// 答案文件序列
			pathIndex = 0;
			// 失败计数
			failedCount = 0;
			// 用户答案的份数
			int count = answerList.getCount();
			// 弹出提示框以供取消下载
			VZyDownloadAnswerDialog downloadDialog =
					new VZyDownloadAnswerDialog(this, "答案下载中", 10000);
									 
			openDialog(downloadDialog);
			downloadState = 0;
			downloadUserAnswer(answerList, downloadDialog,
					new DownloadImageUtil(this, "user_answer/" + book.getId()),
					new BigDecimal(String.valueOf(1)).divide(new BigDecimal(String.valueOf(count)), 4, BigDecimal.ROUND_HALF_UP).toString());
		}
	}

	/**
	 * 分解下载用户答案以便显示进度
	 */
	final void downloadUserAnswer(VZyUserAnswerList answerList,
			VZyDownloadAnswerDialog downloadDialog,
			DownloadImageUtil downloadImageUtil, String answerShare) {
		// 判定是否已取消
		if (cancelled)
			return;
		// Snapshots failedCount so the last image callback can tell whether any image of this
		// answer failed.
		VZyUserAnswer answer = answerList.get(answerIndex);
		failedCountBeforeAnswer = failedCount;
		// 本份答案中单张图片所占的进度，精确到小数点后四位
		String curRate = new BigDecimal(answerShare)
				.divide(new BigDecimal(String.valueOf(answer.getAnswerList().getCount())), 4, BigDecimal.ROUND_HALF_UP).toString();
		// Splits the answer's share among its images and scales it by 10000, the same number the
		// dialog was made with. For example, a share of "0.3333" and 2 images give 0.1667 per
		// image, which is 1667 units each.
		BigDecimal curTotal = new BigDecimal(curRate).multiply(new BigDecimal(String.valueOf(10000)));
		int curTotalRate = curTotal.intValue();
		BigDecimal answerTotal = new BigDecimal(curTotal.toString())
				.multiply(new BigDecimal(String.valueOf(answer.getAnswerList().getCount())));
		// Adds the whole answer's units before any image loads: 2 × 1667 makes downloadedCount
		// 3334 higher. The callbacks then show 1667 after the first image and 3334 after the
		// second.
		this.downloadedCount = answerTotal.intValue() + this.downloadedCount;
		//下载答案图片
		downloadAnswerImages(answerList, downloadImageUtil, answer.getAnswerList(), curTotalRate, downloadDialog, answerShare);
	}
	
	/**
	 * 分解下载标准答案以便显示进度
	 */
	private void downloadStandardAnswer(
			VZyDownloadAnswerDialog downloadDialog,
			DownloadImageUtil downloadImageUtil, String answerShare) {
		// 判定是否已取消
		if (cancelled) {
			return;
		}
		// The list entry is fetched again in full first; StandardAnswerDetailCallback caches it
		// and starts its images.
		VZyStandardAnswer answer = standardAnswers.get(answerIndex);
		AppSession.getService().loadStandardAnswer("h", answer,
				new StandardAnswerDetailCallback(this, answer, answerShare, downloadImageUtil, downloadDialog));
	}
	
	/**
	 * 下载标准答案图片
	 */
	final void downloadImages(DownloadImageUtil downloadImageUtil,
			String[] imgs, int initialRate,
			VZyDownloadAnswerDialog downloadDialog, String answerShare) {
		// 判定是否已取消
		if (cancelled)
			return;
		// Fetches only the image at pathIndex. Its callback advances pathIndex and calls this
		// again for the next image.
		downloadImageUtil.download(AppSession.standardAnswerImageUrl + imgs[pathIndex],
				new StandardAnswerImageCallback(this, initialRate, imgs, downloadDialog, downloadImageUtil, answerShare));
	}
	
	
	
	/**
	 * 下载用户答案图片
	 */
	final void downloadAnswerImages(VZyUserAnswerList answerList,
			DownloadImageUtil downloadImageUtil,
			VZyUserAnswerPathList pathList,
			int currTotalRate,
			VZyDownloadAnswerDialog downloadDialog,String answerShare) {
		//判定是否已取消
		if (cancelled)
			return;
			 
		// Same single-image step for a user answer. The file name comes from the path entry at
		// pathIndex.
		downloadImageUtil.download(AppSession.userAnswerImageUrl + pathList.get(pathIndex).getAnswer(),
				new UserAnswerImageCallback(this, currTotalRate, pathList, downloadDialog, answerList, downloadImageUtil, answerShare));
	}
	
	// Sends a record update with the given status for this user and book; finishDownload sends
	// status 1. The callback changes nothing on the page.
	private void updateBookStatus(int status) {
		
		// 修改书籍状态
		AppSession.getService().updateBookRecord("h",
				AppSession.getUser().getId(), book.getId(), book.getName(), status,
				new BookStatusCallback(this));
	}
	
	/**
	 * 订阅书籍
	 * 
	 * @param status
	 *            订阅状态
	 */
	private void subscribeBook(int status) {
		
		// 向服务器发出请求，订阅书籍
		VZySubscribe subscribe = new VZySubscribe();
		// The subscription object carries only the user and book ids. subscribedState changes only
		// in SubscribeCallback, after the server accepts.
		subscribe.setUid(AppSession.getUser().getId());
		subscribe.setBookId(book.getId());

		AppSession.getService().updateSubscribe("h", subscribe, status,
				new SubscribeCallback(this, this, status));
	}

	/** 按已订阅的书籍更新极光推送的别名和标签 */
	final void updateJPushAlias(){
		// Builds one tag per subscribed book, "subscribe_" plus its id. Keys 5 and 9 give
		// {"subscribe_5", "subscribe_9"}. The set is rebuilt from the session map each time, so a
		// removed subscription drops out, and the alias is the user id as text.
		HashSet<String> set=new HashSet<String>();
		//把订阅的书籍id加上前缀"subscribe_"放进set里
		Iterator<?> iterator = AppSession.getSubscribeMap().entrySet().iterator();
		while (iterator.hasNext()) {
			set.add("subscribe_" + ((Map.Entry<?, ?>) iterator.next()).getKey());
		}
		JPushInterface.setAliasAndTags(getApplicationContext(), AppSession.getUser().getId()+"", set, 
				new JPushTagCallback(this));
	}
	/**
	 * 关注/取消关注书籍
	 */
	private void toggleConcern() {

		// 获得关注对象
		VZyConcern concern = new VZyConcern();
		concern.setUid(AppSession.getUser().getId());
		concern.setBookId(book.getId());

		// The current flag picks the request, and the flag itself flips only in the success
		// callbacks.
		if (concerned) {
			// 已关注,取消关注
			AppSession.getService().cancelConcern("h",
					concern, new UnconcernCallback(this, this));
		}
		
		else {
			// 未关注,执行关注
			AppSession.getService().addConcern("h",
					concern, new ConcernCallback(this, this));
		}
	}
	
	/**
	 * 关注状态发生变化时，更新章节缓存和关注按钮
	 */
	@Override
	public void onNotify(String notificationKey,
			Object obj) {
		
		// Both keys are the ones listed in @VNotificationTag. The follow callbacks post "9021"
		// themselves, so this page also reacts to its own changes.
		if (notificationKey.equals("9021") || notificationKey.equals("9046")) {
			
			// Stores the current chapter list again, then reads the follow state back from the
			// session map.
			AppSession.getAnswerCache().saveChapterList(chapters, book.getId());

			concerned = AppSession.isLoggedIn()
					&& AppSession.getConcernMap().containsKey(book.getId());

			updateConcernButton();
		}
	}
	
	/**
	 * 判断参考答案书籍的章节是否有标准答案
	 * @param position 在当前章节列表中的位置
	 * @return 是否有标准答案
	 */
	private boolean hasAnswer(int position) {
		// Looks up the chapter at the position by its id, so the position must be within chapters.
		return standardAnswerMap != null && standardAnswerMap.containsKey(chapters.get(position).getId());
	}

	@Override
	public VListItem createItem(View parentView, int position, int viewType)
	{
		// Chapter rows depend on the book type. Type 0 books use a heading row for chapters of
		// type 0 and a solve-count row for the others, and other books use a row with a check
		// mark. The user list has one row type.
		if (parentView == chapterList)
		{
			if (book.getType() == 0L)
			{
				if (viewType == 0)
				{
					return new BigChapterItem();
				}
				else
				{
					return new ChapterItem();
				}
			}
			else
			{
				return new CheckChapterItem();
			}
		}
		else
		{
			return new BigChapterCheckItem();
		}
	}

	@Override
	public int getItemCount(View parentView)
	{
		// The user answer list shows a single row, bound to bigChapters position 0.
		return parentView == chapterList ? chapters.getCount() : 1;
	}

	@Override
	public int getItemViewType(View parentView, int index) {
		if (parentView == chapterList) {
			if (book.getType() == 0L) {
				
				// For type 0 books the chapter's own type picks the row: 0 for a heading, 1 for a
				// chapter.
				return chapters.get(index).getType() == 0 ? 0 : 1;
			} else {
				return 1;
			}
		} else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount(View parentView) {
		// Two row types exist only for the chapter list of a type 0 book.
		return parentView == chapterList && book.getType() == 0L ? 2 : 1;
	}

	@Override
	public void shareTo(int type) {

		// Types 0 and 1 share through qqShare, and 2 and 3 through ShareDialogLauncher with scenes
		// 2 and 0. Each needs its share config loaded, or a network hint toast shows instead.
		if (type == 0) {
			if (ShareManager.getInstance().qqConfig != null) {
				MobclickAgent.onEvent(getContext(), "qzone_share_practice");
				AppSession.qqShare.shareToQzone(this, ShareManager.getInstance().buildShareParams(true,book),this);

			} else {
				showToast("您的网络可能有点不流畅，过几分钟在登录看看吧。或者尝试离线登录观看缓存过的答案。");
			}		
		}
		
		else if (type == 1) {
			if (ShareManager.getInstance().qqConfig != null) {
				MobclickAgent.onEvent(getContext(), "qq_share_practice");
				AppSession.qqShare.shareToQQ(this, ShareManager.getInstance().buildShareParams(false,book),this);
			} else {
				showToast("您的网络可能有点不流畅，过几分钟在登录看看吧。或者尝试离线登录观看缓存过的答案。");
			}
		} else if (type == 2) {
			if (ShareManager.getInstance().weChatConfig != null) {
				MobclickAgent.onEvent(getContext(), "moments_share_practice");
				ShareManager.shareType = 4;
				ShareManager.shareScene = 2;
				new ShareDialogLauncher(this, book, 0);
			} else {
				showToast("您的网络可能有点不流畅，过几分钟在登录看看吧。或者尝试离线登录观看缓存过的答案。");
			}
		} else if (type == 3) {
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

	@Override
	public void onShareResult(int statusCode, Object userData) {
		// Only status codes 4 and 3 are reported; any other result is ignored.
		if (statusCode == 4) {
			ShareManager.getInstance().reportShare(2, 4);
		} else if (statusCode == 3) { 
			ShareManager.getInstance().reportShare(3, 4); 
		}
	}

	@Override
	public void onShareError(String message) {
		// An error whose message contains "打开浏览器失败" is shown as the QQ-not-installed hint; any
		// other message shows as it is.
		showToast(message.contains("打开浏览器失败") ? "你未安装QQ" : message);
	}
	

	
	private void openChapterAnswer(int position,int viewType){
		
		VZyChapter chapter=chapters.get(position);
		
		// The viewer gets the whole chapter list, the answer map and this position, so it can move
		// between chapters, plus this chapter's answer.
		if (hasAnswer(position)) {
			// 进入答案详情
			HashMap<String , Object> answerData=new HashMap<String , Object>();
			answerData.put("key_chapter_list", chapters);
			answerData.put("key_standard_answer", standardAnswerMap);
			answerData.put("key_position", position);
			answerData.put("key_titel_name", book.getName());
			answerData.put("key_book_id", book.getId());
			answerData.put("key_view_type", viewType);
			// The chapter's own standard answer, by chapter id.
			answerData.put("standardanswer", standardAnswerMap.get(chapter.getId()));
			answerData.put("STATUS",true);
			startActivity(createIntent(VZyAnswerInfoActivity.class,
					createParams(VZyAnswerInfoActivity.paramsKey,answerData)));
			
		} else {
			// 无标准答案，弹出提示
			showToast("还没有人传答案");
		}
		
	}

	
	private void openChapter(int index) {
		// Asks for the chapter's questions with a query carrying only the id;
		// ChapterOptionCallback handles the result.
		VZyChapter chapter = chapters.get(index);
		// 新建一个只带id的章节对象用于请求
		VZyChapter query = new VZyChapter();
		query.setId(chapter.getId());
		AppSession.getService().loadChapterQuestions("h", query,
				new ChapterOptionCallback(this, this, chapter));
		
	}

	/**
	 * 打开用户答案上传页
	 * @param position 大章节在列表中的位置
	 * @param viewType 列表项类型
	 */
	private void openUploadAnswer(int position,int viewType){
		 
		VZyUserAnswerList localUserAnswer = AppSession.getAnswerCache().getDownloadedUserAnswers(book.getId());
		
		// The downloaded local answers go along only for row 0 when that chapter's id is 0; every
		// other row gets null.
		startActivity(
				createIntent(VZyUserAnswerUploadSActivity.class,
						createParams(VZyUserAnswerUploadSActivity.bookKey,book)
						.set(VZyUserAnswerUploadSActivity.chapterKey ,bigChapters.get(position))
						.set(VZyUserAnswerUploadSActivity.userAnswerListKey,position == 0 && bigChapters.get(position).getId() == 0 ? localUserAnswer : null)
						.set(VZyUserAnswerUploadSActivity.viewTypeKey,viewType) 
				)
		);
		
	}
	
	

	
	// The single row of the user answer list, showing a user answer chapter's name.
	@VLayoutTag(R.layout.big_chapter_list_item_check)
	public class BigChapterCheckItem extends VListItem implements ItemBinder
	{
		@VViewTag(R.id.txt_chapter_name)
		private TextView chapterNameView;

		@Override
		public void bindView(int chapterPosition)
		{

			// A chapter with answer flag -1 is drawn in color_c, and any other in color_3.
			if(bigChapters.get(chapterPosition).hasAnswerFlag() && bigChapters.get(chapterPosition).getAnswerFlag() == -1){
				chapterNameView.setTextColor(VZyDowloadAnswerBookInfoActivity.this.getResources().getColor(R.color.color_c));
				
			}else{
				chapterNameView.setTextColor(VZyDowloadAnswerBookInfoActivity.this.getResources().getColor(R.color.color_3));
				
			}
			
			chapterNameView.setText(bigChapters.get(chapterPosition).getName());
					
		}

		@Override
		public void onItemClick(int position, View parentView)
		{
			
			// The view type comes from the list adapter, so it matches the row type chosen in
			// getItemViewType.
			int viewType=this.getAdapter().getItemViewType(position);
			openUploadAnswer(position,viewType);
		}
	}

	/**
	 * 章节列表项，显示章节名称和解题数量
	 * 
	 */
	@VLayoutTag(R.layout.chapter_item)
	public class ChapterItem extends VListItem implements ItemBinder
	{
		/** 章节名称 */
		@VViewTag(R.id.txt_chapter_name)
		private TextView chapterNameView;
		/** 解题数量 */
		@VViewTag(R.id.txt_solve_num)
		private TextView solveCountView;


		@Override
		public void bindView(int chapterPosition)
		{
			// 绑定每项的内容
			chapterNameView.setText(chapters.get(chapterPosition).getName());
			solveCountView.setText(String.valueOf(chapters.get(chapterPosition).getQuestionSolveCount()));
		}

		@Override
		public void onItemClick(int position, View parentView)
		{
			// Opening a chapter's questions needs a login; otherwise the login page opens.
			if (AppSession.isLoggedIn()) {
				openChapter(position);
			} else {
				// 未登录，跳转至登录界面
				VZyDowloadAnswerBookInfoActivity.this.openActivity(VZyOtherLoginActivity.class);
			}
		}
	}

	
	@VLayoutTag(R.layout.big_chapter_list_item)
	public class BigChapterItem extends VListItem
	{
		@VViewTag(R.id.txt_chapter_name)
		private TextView chapterNameView;

		@Override
		public void bindView(int chapterPosition)
		{
			// A heading row only shows the name and has no click handling here.
			chapterNameView.setText(chapters.get(chapterPosition).getName());
		}
	}
	
	
	
	public void setListHeightToContent(ListView  list) {
        // Makes a list inside the scroll view tall enough for all its rows, so it does not scroll
        // on its own. Without an adapter nothing changes.
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;

        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list);
            // Measures each row with both specs at 0, which is MeasureSpec UNSPECIFIED, so each
            // row takes its natural height.
            view.measure(0, 0);              
            height += view.getMeasuredHeight();      
        }
        
        ViewGroup.LayoutParams params = list.getLayoutParams();
        // Adds one divider between each pair of rows. For example, 3 rows of 60 px with a 1 px
        // divider give 182 px.
        params.height = height+ (list.getDividerHeight() * (adapter.getCount() - 1));  
        ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);  
        list.setLayoutParams(params);
        
    }
	/**
	 * 章节列表项，显示章节是否有标准答案
	 * 
	 */
	@VLayoutTag(R.layout.big_chapter_list_item_check)
	public class CheckChapterItem extends VListItem implements ItemBinder
	{
		/** 章节名称 */
		@VViewTag(R.id.txt_chapter_name)
		private TextView chapterNameView;

		/** 是否有标准答案 */
		@VViewTag(R.id.btn_check)
		private ImageView checkImage;

		@Override
		public void bindView(int chapterPosition)
		{
			// 绑定每项的内容
			chapterNameView.setText(chapters.get(chapterPosition).getName());

			// The mark follows hasAnswer: a tick when the chapter id is in standardAnswerMap, and
			// a cross otherwise.
			if (hasAnswer(chapterPosition)) {
				// 有标准答案，显示对钩
				checkImage.setImageResource(R.drawable.icon_correct);
			} else {
				// 无标准答案，显示叉
				checkImage.setImageResource(R.drawable.icon_error_1);
			}
		}

		@Override
		public void onItemClick(int position, View parentView)
		{
			// Passes the row's adapter view type on to the answer viewer.
			int viewType=this.getAdapter().getItemViewType(position);
			openChapterAnswer(position,viewType);
		}
	}

	@Override
	public void onShareCancel() {
	}
	
	@Override		
	public void onErrorCorrectionSubmit(String explain) { 
		// Sends the text with the session's current book and user ids; ErrorCorrectionCallback
		// confirms with a toast.
		VZyErrorCorrection correction = new VZyErrorCorrection();
		// The book id comes from the session's current book, which is set in initData().
		correction.setBookId(AppSession.getCurrentBook().getId());
		correction.setUserId(AppSession.getUser().getId());
		correction.setInfo(explain); 
		AppSession.getService().submitErrorCorrection("h", correction,
				new ErrorCorrectionCallback(this, this));
	}

	/**
	 * 取消下载任务
	 */
	@Override
	public void onDownloadCancel() {
		// A cancel counts only while a run is in progress (state 0). The next step of the chain
		// sees cancelled and stops.
		if (downloadState != 1) {
			if (downloadState == 0) {
				// 取消下载
				cancelled = true;
			}
		}
	}

	/** 下载所选的用户作答 */
	@Override
	public void onUserAnswersSelected(HashMap<Integer, Object> selectedAnswers) {
		// A null or empty selection starts nothing.
		if(selectedAnswers!=null){
			LogUtils.e(selectedAnswers.size()+"-------------------------");
			if(selectedAnswers.size()>0){
				VZyUserAnswerList selectedAnswerList=new VZyUserAnswerList();
				// Answers download in the map's iteration order, which HashMap does not define,
				// not in key order.
				for (Map.Entry<Integer, Object> entry:selectedAnswers.entrySet()) {
					VZyUserAnswer answer=(VZyUserAnswer) entry.getValue();
					selectedAnswerList.add(answer);
				}
				downloadUserAnswerList(selectedAnswerList);
			}
		}
	}
	

	/** The download callbacks' shared part: the end of a download and its cancelling. */
	abstract static class AnswerPageDownloadCallback extends DownloadStepCallback<VZyDowloadAnswerBookInfoActivity> {
		AnswerPageDownloadCallback(VZyDowloadAnswerBookInfoActivity activity, VZyDownloadAnswerDialog dialog) {
			super(activity, activity, dialog);
		}

		/** true once the download is cancelled: the progress starts again at 0. */
		boolean stopped() {
			// A cancelled run also clears downloadedCount, so the next run counts from 0.
			if (activity.cancelled) {
				activity.downloadedCount = 0;
			}
			return activity.cancelled;
		}

		/** A download is over: the dialog closes, the server hears of it and the answers show what is stored. */
		void finishDownload() {
			// State 1 makes later cancels do nothing until another run sets it back to 0.
			activity.downloadState = 1;
			activity.downloadedCount = 0;
			dialog.dismiss();
			// The run still ends normally when images failed; only their count is reported.
			if (activity.failedCount > 0) {
				activity.showToast(activity.failedCount + "张图片下载失败");
			}
			// Calls showAnswers again with the stored lists, so the sections and buttons match the
			// cache sizes after the download.
			activity.updateBookStatus(1);
			activity.showAnswers(activity.standardAnswers, activity.userAnswers, "download");
		}
	}

	// Chapter list for a type 0 book: cached under its id, then shown.
	static class ChapterListCallback extends ScreenRequestListener<VZyDowloadAnswerBookInfoActivity> {
		private final long bookId;

		ChapterListCallback(VZyDowloadAnswerBookInfoActivity activity, long bookId) {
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
	static class BookAnswersCallback extends ScreenRequestListener<VZyDowloadAnswerBookInfoActivity> {
		private final long bookId;

		BookAnswersCallback(VZyDowloadAnswerBookInfoActivity activity, long bookId) {
			super(activity, activity);
			this.bookId = bookId;
		}

		@Override
		public void onSuccess(Object result) {
			// Every list from the server replaces the page's copy and is cached under the book id.
			// The user answers go straight to showAnswers, which keeps them in userAnswers.
			VZyBookAnswers answers = (VZyBookAnswers) result;
			activity.subscribe = answers.getSubscribe();
			activity.chapters = answers.getChapterList();
			activity.bigChapters = answers.getUserChapterList();
			activity.standardAnswers = answers.getStandardAnswerList();
			AnswerCache cache = AppSession.getAnswerCache();
			cache.saveChapterList(activity.chapters, bookId);
			cache.saveUserChapterList(activity.bigChapters, bookId);
			cache.saveStandardAnswerList(activity.standardAnswers, bookId);
			cache.saveUserAnswerList(answers.getUserAnswerList(), bookId);
			activity.showAnswers(activity.standardAnswers, answers.getUserAnswerList(), "server");
		}

		@Override
		public void onFailed(Object result) {
			super.onFailed(result);
			showCached();
		}

		@Override
		public void onException(Object exObj) {
			super.onException(exObj);
			showCached();
		}

		private void showCached() {
			// Cached answers are shown only when loadData found them in the cache; otherwise the
			// page stays as it was.
			if (activity.cachedUserAnswers != null) {
				activity.showAnswers(activity.standardAnswers, activity.cachedUserAnswers, "cache");
			}
		}
	}

	static class ListTouchListener extends AnswerListTouchListener {
		ListTouchListener(VZyDowloadAnswerBookInfoActivity activity) {
			// Both lists share this scroll view through the base listener.
			super(activity.yesAnswerScroll);
		}
	}

	/** The full standard answer, kept for the viewer; then its images are fetched, each with its share of the progress. */
	static class StandardAnswerDetailCallback extends AnswerPageDownloadCallback {
		private final VZyStandardAnswer answer;
		private final String answerShare;
		private final DownloadImageUtil downloader;

		StandardAnswerDetailCallback(VZyDowloadAnswerBookInfoActivity activity, VZyStandardAnswer answer,
				String answerShare, DownloadImageUtil downloader, VZyDownloadAnswerDialog dialog) {
			super(activity, dialog);
			this.answer = answer;
			this.answerShare = answerShare;
			this.downloader = downloader;
		}

		@Override
		public void onSuccess(Object result) {
			if (stopped()) {
				return;
			}
			VZyStandardAnswer full = (VZyStandardAnswer) result;
			// The full answer is cached under the list entry's id before its images load.
			AppSession.getAnswerCache().putAnswer(answer.getId(), full);
			// The full answer names its images in one string separated by "|"; each piece is
			// fetched as one image.
			String[] images = full.getAnswers().split("\\|");
			int step = VZyDownloadAnswerDialog.unitsPerImage(answerShare, images.length);
			// As with user answers, the whole answer's units are added first, and each image step
			// shows the total less the images still to come.
			activity.downloadedCount += step * images.length;
			activity.pathIndex = 0;
			activity.downloadImages(downloader, images, step, dialog, answerShare);
		}
	}

	/** An image step: a failed image is counted and the download goes on. */
	abstract static class AnswerPageImageCallback extends AnswerPageDownloadCallback {
		AnswerPageImageCallback(VZyDowloadAnswerBookInfoActivity activity, VZyDownloadAnswerDialog dialog) {
			super(activity, dialog);
		}

		@Override
		public void onFailed(Object result) {
			onException(result);
		}

		@Override
		public void onException(Object exObj) {
			// A failed image is counted and then treated like a success, so the chain moves on and
			// never stalls on one image.
			activity.failedCount++;
			onSuccess(exObj);
		}
	}

	/** One standard answer image is stored, or counted as failed: the next image, the next answer, or the end. */
	static class StandardAnswerImageCallback extends AnswerPageImageCallback {
		private final int step;
		private final String[] images;
		private final DownloadImageUtil downloader;
		private final String answerShare;

		StandardAnswerImageCallback(VZyDowloadAnswerBookInfoActivity activity, int step, String[] images,
				VZyDownloadAnswerDialog dialog, DownloadImageUtil downloader, String answerShare) {
			super(activity, dialog);
			this.step = step;
			this.images = images;
			this.downloader = downloader;
			this.answerShare = answerShare;
		}

		@Override
		public void onSuccess(Object result) {
			if (stopped()) {
				return;
			}
			// Progress is the units so far less those of the images still missing. After the last
			// image of an answer it equals downloadedCount.
			activity.pathIndex++;
			dialog.setProgress(activity.downloadedCount - step * (images.length - activity.pathIndex));
			// Next image of this answer, or else the next answer (answerIndex moves first), or
			// else the end of the run.
			if (activity.pathIndex < images.length) {
				activity.downloadImages(downloader, images, step, dialog, answerShare);
			} else if (++activity.answerIndex < activity.standardAnswers.getCount()) {
				activity.downloadStandardAnswer(dialog, downloader, answerShare);
			} else {
				finishDownload();
			}
		}
	}

	/** One user answer image is stored, or counted as failed: the next image, the next answer, or the end. */
	static class UserAnswerImageCallback extends AnswerPageImageCallback {
		private final int step;
		private final VZyUserAnswerPathList paths;
		private final VZyUserAnswerList answers;
		private final DownloadImageUtil downloader;
		private final String answerShare;

		UserAnswerImageCallback(VZyDowloadAnswerBookInfoActivity activity, int step, VZyUserAnswerPathList paths,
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
			if (stopped()) {
				return;
			}
			activity.pathIndex++;
			// With 2 images at 1667 units and downloadedCount 3334, the first image shows 1667 and
			// the second 3334.
			dialog.setProgress(activity.downloadedCount - step * (paths.getCount() - activity.pathIndex));
			if (activity.pathIndex < paths.getCount()) {
				activity.downloadAnswerImages(answers, downloader, paths, step, dialog, answerShare);
				return;
			}
			// The answer is stored as downloaded only when none of its own images failed, so a
			// partly fetched answer can be downloaded again.
			if (activity.failedCount == activity.failedCountBeforeAnswer) {
				AppSession.getAnswerCache().addDownloadedUserAnswer(answers.get(activity.answerIndex), activity.book.getId());
			}
			// pathIndex is reset here, before the next answer starts, because downloadUserAnswer
			// does not reset it.
			activity.pathIndex = 0;
			if (++activity.answerIndex < answers.getCount()) {
				activity.downloadUserAnswer(answers, dialog, downloader, answerShare);
			} else {
				finishDownload();
			}
		}
	}

	/** The server keeps the record; nothing changes here. */
	static class BookStatusCallback extends ScreenRequestListener<VZyDowloadAnswerBookInfoActivity> {
		BookStatusCallback(VZyDowloadAnswerBookInfoActivity activity) {
			super(activity, activity);
		}

		@Override
		public void onSuccess(Object result) {
		}
	}

	// Applies the new subscribe state only after the server accepts. On subscribe, the result goes
	// into the session map; on unsubscribe, the book's entry is removed. The button and push tags
	// then follow the session map.
	static class SubscribeCallback extends ScreenRequestListener<VZyDowloadAnswerBookInfoActivity> {
		private final int status;

		SubscribeCallback(Context context, VZyDowloadAnswerBookInfoActivity activity, int status) {
			super(context, activity);
			this.status = status;
		}

		@Override
		public void onSuccess(Object result) {
			activity.subscribedState = status;
			if (status == 1) {
				AppSession.getSubscribeMap().put(activity.book.getId(), (VZySubscribe) result);
			} else {
				AppSession.getSubscribeMap().remove(activity.book.getId());
			}
			activity.updateSubscribeButton();
			activity.updateJPushAlias();
		}
	}

	// Only logs the alias, tags and result code; the activity argument is not kept.
	static class JPushTagCallback implements TagAliasCallback {
		JPushTagCallback(VZyDowloadAnswerBookInfoActivity activity) {
		}

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			LogUtils.e("JPush alias " + alias + " tags " + tags + ": " + code);
		}
	}

	// On success the follow state, the session map and the button are updated. The post of "9021"
	// reaches this page's onNotify as well.
	static class UnconcernCallback extends ScreenRequestListener<VZyDowloadAnswerBookInfoActivity> {
		UnconcernCallback(Context context, VZyDowloadAnswerBookInfoActivity activity) {
			super(context, activity);
		}

		@Override
		public void onSuccess(Object result) {
			activity.concerned = false;
			AppSession.getConcernMap().remove(activity.book.getId());
			activity.updateConcernButton();
			activity.showIconToast(R.drawable.guanzhuicon);
			VNotificationCenter.post("9021", null);
		}
	}

	// Mirror of UnconcernCallback: the server's follow object goes into the session map under the
	// book id.
	static class ConcernCallback extends ScreenRequestListener<VZyDowloadAnswerBookInfoActivity> {
		ConcernCallback(Context context, VZyDowloadAnswerBookInfoActivity activity) {
			super(context, activity);
		}

		@Override
		public void onSuccess(Object result) {
			activity.concerned = true;
			AppSession.getConcernMap().put(activity.book.getId(), (VZyConcern) result);
			activity.updateConcernButton();
			activity.showIconToast(R.drawable.concern_ok_toas_ic);
			VNotificationCenter.post("9021", null);
		}
	}

	static class ChapterOptionCallback extends ChapterAnswerCallback {
		ChapterOptionCallback(Context context, VZyDowloadAnswerBookInfoActivity activity, VZyChapter chapter) {
			// The chapter list is the one the page holds when the request is made.
			super(context, activity, activity.chapters, chapter);
		}
	}

	static class ErrorCorrectionCallback extends ScreenRequestListener<VZyDowloadAnswerBookInfoActivity> {
		ErrorCorrectionCallback(Context context, VZyDowloadAnswerBookInfoActivity activity) {
			super(context, activity);
		}

		@Override
		public void onSuccess(Object result) {
			// Only a success toast shows; other outcomes are left to the base listener.
			activity.showToast("纠错提交成功");
		}
	}
}
