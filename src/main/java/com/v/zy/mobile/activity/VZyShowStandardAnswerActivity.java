/*
 * Shows one chapter's standard answer as a swipeable pager of page images, with a horizontal row
 * of numbered page entries that toggle pages hidden and keep a running hidden count. initData
 * reads the launch parameters and takes this chapter's page-state map from the shared answer
 * cache. initView wires both adapters and calls loadAnswers, which gets a '|'-separated image list
 * from the cache or the service and passes it to loadImages. loadImages rebuilds pageViews,
 * imageUrls and bitmaps together, downloads the bitmaps on a timer thread and posts them back
 * through handler to be drawn. onDestroy writes the hidden count back to the cache.
 */
package com.v.zy.mobile.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.v.study.R;
import com.v.zy.mobile.AVUMActivity;
import com.v.zy.mobile.AppSession;
import com.v.zy.mobile.cache.AnswerCache;
import com.v.zy.mobile.dialog.VZyErrorCorrectionDialog;
import com.v.zy.mobile.dialog.VZyShareDialog;
import com.v.zy.mobile.listener.ConcernListener;
import com.v.zy.mobile.listener.LoginListener;
import com.v.zy.mobile.listener.RequestListener;
import com.v.zy.mobile.listener.ShareListener;
import com.v.zy.mobile.util.DownloadImageUtil;
import com.v.zy.mobile.view.HorizontalListView;
import com.v.zy.model.VZyChapterList;
import com.v.zy.model.VZyErrorCorrection;
import com.v.zy.model.VZyStandardAnswer;
import com.v.zy.other.ShareManager;
import com.v.zy.other.ShareDialogLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.vwork.notify.listener.ActionCallback;
import com.v.zy.mobile.listener.ErrorReportListener;
import org.vwork.mobile.ui.adapter.ViewUpdater;
import org.vwork.mobile.ui.listener.VOnViewPagerChangeListener;
import org.vwork.mobile.ui.utils.VLayoutTag;
import org.vwork.mobile.ui.utils.VNotificationTag;
import org.vwork.mobile.ui.utils.VViewTag;
import org.vwork.mobile.ui.widget.VScaleImageView;
import org.vwork.mobile.ui.widget.VViewPager;
import org.vwork.utils.base.VParamKey;

@VLayoutTag(R.layout.show_standard_answer)
@VNotificationTag("9022")
public class VZyShowStandardAnswerActivity extends AVUMActivity implements ErrorReportListener, ShareListener, ActionCallback, ViewUpdater {
	/**
	 * Launch parameters. positionParam picks the chapter in chapterListParam whose id is looked up
	 * in answersParam. chapterIdParam builds the image path and keys the page-state map. pageParam
	 * becomes chapterIndex for the state keys. positionParam, chapterIdParam and pageParam are
	 * unboxed into primitives in initData, so they must be present.
	 */
	public static final VParamKey<VZyChapterList> chapterListParam = new VParamKey<VZyChapterList>(null);
	public static final VParamKey<HashMap<Long, VZyStandardAnswer>> answersParam = new VParamKey<HashMap<Long, VZyStandardAnswer>>(null);
	public static final VParamKey<Integer> positionParam = new VParamKey<Integer>(null);
	public static final VParamKey<String> titleParam = new VParamKey<String>(null);
	public static final VParamKey<Long> chapterIdParam = new VParamKey<Long>(null);
	public static final VParamKey<Integer> pageParam = new VParamKey<Integer>(null);
	
	/**
	 * One slot per page, parallel to pageViews and imageUrls. The timer thread in loadImages fills
	 * it, and instantiateItem and loadRunnable read it on the main thread; a null slot is drawn as
	 * loadingBitmap.
	 */
	Bitmap[] bitmaps;
	ArrayList<String> imageUrls;
	
	@VViewTag(R.id.lay_no_permission)
	private LinearLayout noPermissionLayout;
	@VViewTag(R.id.layout_flipper)
	private LinearLayout contentLayout;
	@VViewTag(R.id.pager)
	VViewPager pager;
	@VViewTag(R.id.btn_share_tencent)
	private RelativeLayout shareTencentLayout;
	@VViewTag(R.id.btn_back)
	private ImageButton backButton;
	@VViewTag(R.id.btn_upload)
	private ImageButton uploadButton;
	@VViewTag(R.id.list_page)
	HorizontalListView pageList;
	@VViewTag(R.id.btn_error_correction)
	private ImageButton errorCorrectionButton;
	@VViewTag(R.id.title_name)
	private TextView titleView;
	
	@VViewTag(R.id.error_bt)
	private Button errorButton;
	//分享
	@VViewTag(R.id.lay_qq_friends)
	private LinearLayout qqFriendsLayout;
	@VViewTag(R.id.lay_qq_friend)
	private LinearLayout qqFriendLayout;
	@VViewTag(R.id.lay_wechat_friends)
	private LinearLayout wechatFriendsLayout;
	@VViewTag(R.id.lay_wechat_friend)
	private LinearLayout wechatFriendLayout;
	@VViewTag(R.id.answer_select_number_tv)
	private TextView selectNumberView;
	@VViewTag(R.id.answer_number_tv)
	private TextView answerNumberView;
	
	/**
	 * Chapter id to its answer record; a chapter missing from this map gets no request and no
	 * pages.
	 */
	private HashMap<Long, VZyStandardAnswer> answerMap;
	private VZyChapterList chapterList;
	private int position;
	private String title;
	private long chapterId;
	private int chapterIndex;
	/**
	 * totalCount is the number of answer pages and the row count of pageList, 0 until loadImages
	 * runs. selectedCount is the number of pages toggled to hidden, shown in selectNumberView.
	 */
	int totalCount = 0,selectedCount = 0;
	private PagerAdapter pagerAdapter;
	ArrayList<View> pageViews;
	DownloadImageUtil imageDownloader;
	Handler handler = null;
	/**
	 * Index of the page shown in the pager, used to highlight its row; -1 until a page is
	 * selected, and reset to -1 by each loadImages.
	 */
	int currentIndex = -1;
	private AnswerCache answerCache;
	/**
	 * Maps a page key to 0 (hidden) or 1 (shown), and also holds the chapter's hidden count under
	 * answerKey. The map object is the one stored in the answer cache, so a put here changes the
	 * cache's entry directly.
	 */
	private HashMap<Integer, Integer> selectedCounts;
	private int answerKey;
	/* STATE
	 * 0  隐藏答案
	 * 1  显示答案
	 */
	int answerState = 1;
	/**
	 * Placeholder for pages whose bitmap is not loaded yet; its width and height are also the
	 * target size passed to every download.
	 */
	Bitmap loadingBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initData() {
		super.initData();
		this.chapterList = this.getParam(chapterListParam);
		this.answerMap = this.getParam(answersParam);
		this.position = this.getParam(positionParam);
		this.title = this.getParam(titleParam);
		this.chapterId = this.getParam(chapterIdParam);
		this.chapterIndex = this.getParam(pageParam);
		
		imageDownloader = new DownloadImageUtil(this, "standard_answer/"+chapterId);
		// Created here so that loadRunnable is posted back to the thread running initData, not to
		// the timer thread that downloads.
		handler=new Handler();
		if(loadingBitmap == null)
			this.loadingBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.img_loading_type_1);
		answerCache = AppSession.getAnswerCache();
		 this.selectedCounts = answerCache.getAnswerStates().get(chapterId);
		if (this.selectedCounts == null) {
			// A chapter with no stored states gets its map in the cache now, so that its page toggles are kept.
			this.selectedCounts = new HashMap<Integer, Integer>();
			answerCache.getAnswerStates().put(chapterId, this.selectedCounts);
		}
		// The page rows key their 0/1 states as chapterIndex * PAGE_SIZE + page index (never
		// negative); the chapter's hidden count is kept under a negative key, outside that space.
		answerKey = -1 - (chapterIndex * AppSession.PAGE_SIZE + position);
		LogUtils.e(selectedCounts + "-----------------------用的时候的东西");
		
		// The hidden count saved on destroy, 0 when none was saved. answerState stays 1 (answer
		// shown), the state of every page without its own entry.
		selectedCount = selectedCounts.get(answerKey) != null ? selectedCounts.get(answerKey) : 0;
		
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		super.initView();
		
		pageViews = new ArrayList<View>();
		// Serves the prebuilt views in pageViews instead of inflating, so the same view objects
		// are added to and removed from the pager.
		pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager drop and re-create every item when the adapter is
				// set again, so a new page list from loadImages replaces the old views.
				return POSITION_NONE;
			}
			@Override
			public void destroyItem(ViewGroup container, int position,Object object) {
				container.removeView((View) object);
				// A page leaving the pager goes back to the placeholder, so its view no longer
				// shows the downloaded image.
				VZyShowStandardAnswerActivity.this.loadPage(null, position);
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position));
				VZyShowStandardAnswerActivity.this.loadPage(null, position);
				// Placeholder first, then the slot: with a null slot both calls show the
				// placeholder, and with a downloaded slot the image replaces it.
				VZyShowStandardAnswerActivity.this.loadPage(bitmaps[position], position);
				return pageViews.get(position);
			}
		};
		this.pager.setOnInterceptTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// One row per page (totalCount rows). Each row shows its 1-based number and a radio button
		// that is checked while the page's stored state, or answerState when it has none, is 1.
		this.pageList.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return VZyShowStandardAnswerActivity.this.totalCount;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A new row is inflated on every call and convertView is not reused, so each row's
				// listeners capture their own position.
				convertView = VZyShowStandardAnswerActivity.this.getLayoutInflater().inflate(R.layout.layout_standard_answer_page_item, parent, false);
				
				convertView.setSelected(position == VZyShowStandardAnswerActivity.this.currentIndex);
				TextView textView = (TextView)convertView.findViewById(R.id.textview_page_item);
				textView.setText((position+1)+"");
				RadioButton radioButton = ((RadioButton)convertView.findViewById(R.id.item_checkbox));
				if (selectedCounts!=null) {
					// Key example: with chapterIndex 2 and page 3 the key is 2 * PAGE_SIZE + 3. A
					// missing entry falls back to answerState, which is 1 (shown).
					Integer pageState =  VZyShowStandardAnswerActivity.this.selectedCounts.get(chapterIndex * AppSession.PAGE_SIZE + position) != null ? VZyShowStandardAnswerActivity.this.selectedCounts.get(chapterIndex * AppSession.PAGE_SIZE + position) : VZyShowStandardAnswerActivity.this.answerState;
					radioButton.setChecked(pageState.intValue() == 1);
				} else {
					radioButton.setChecked(VZyShowStandardAnswerActivity.this.answerState == 1);
				}
				convertView.setTag(position);
				// Touching a row moves the pager to its page and redraws every row so the
				// highlight follows; returning true consumes the touch.
				convertView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						currentIndex = position;
						pager.setCurrentItem(position);
						//刷新PageList
						((BaseAdapter)pageList.getAdapter()).notifyDataSetChanged();
						
						return true;
					}
				});
				convertView.findViewById(R.id.item_container).setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						v.setSelected(position == VZyShowStandardAnswerActivity.this.currentIndex && answerState == 0);
						RadioButton radioButton = ((RadioButton)v.findViewById(R.id.item_checkbox));
						// This local shadows the field: it is the page's stored state, or the
						// field answerState when the page has no entry.
						int answerState = VZyShowStandardAnswerActivity.this.selectedCounts.get(chapterIndex * AppSession.PAGE_SIZE + position) != null ? VZyShowStandardAnswerActivity.this.selectedCounts.get(chapterIndex * AppSession.PAGE_SIZE + position) : VZyShowStandardAnswerActivity.this.answerState;
						radioButton.setChecked(answerState!=1);
						// Toggle: a shown page (1) becomes hidden (0) and raises the hidden count,
						// and a hidden page becomes shown and lowers it. Example: with a count of
						// 2, tapping a shown page stores 0 and displays 3, and tapping it again
						// stores 1 and displays 2.
						if(answerState == 1){
							selectedCount++;
							((TextView)findViewById(R.id.answer_select_number_tv)).setText(selectedCount+"");
							selectedCounts.remove(chapterIndex * AppSession.PAGE_SIZE + position);
							selectedCounts.put(chapterIndex * AppSession.PAGE_SIZE + position, 0);
						}else{
							selectedCount--;
							((TextView)findViewById(R.id.answer_select_number_tv)).setText(selectedCount+"");
							selectedCounts.remove(chapterIndex * AppSession.PAGE_SIZE + position);
							selectedCounts.put(chapterIndex * AppSession.PAGE_SIZE + position, 1);
						}
					}
				});
				return convertView;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}
		});
		
		// With a cached answer, loadImages runs inside this call, so totalCount is already set for
		// the counters below. Otherwise they show 0 until the request callback calls loadImages,
		// which calls refreshView.
		this.loadAnswers();
		
		// Keeps the screen on while this activity's window is shown.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON , android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		answerNumberView = (TextView) findViewById(R.id.answer_number_tv);
		selectNumberView = (TextView) findViewById(R.id.answer_select_number_tv);
		answerNumberView.setText(" /" + totalCount);
		selectNumberView.setText("" + selectedCount);
		titleView.setText(title);
		
	}
	
	@Override
	protected void onDestroy() {
		if (answerCache != null) {
			try {
				// The hidden count is saved under chapterId and answerKey, and the save writes the
				// page states to storage too; any exception is swallowed so teardown continues.
				saveAnswer(selectedCount);
			} catch (Exception e) {
			}
		}
		
		super.onDestroy();
	}
	@Override
	public void finish() {
		// Pending downloads are cancelled when leaving through finish.
		if(imageDownloader != null){
			imageDownloader.cancel();
		}
		super.finish();
	}
	
	/**
	 * Indexes outside the pages are ignored. A null bitmap shows the placeholder, and the advice text is
	 * hidden on every call.
	 */
	private void loadPage(Bitmap bitmap, int index) {
		if (index >= 0 && index < this.pageViews.size()) {
			View view = this.pageViews.get(index);
			VScaleImageView imageView = (VScaleImageView)view.findViewById(R.id.image);
			if (imageView != null) {
				imageView.setImageBitmap(bitmap == null ? this.loadingBitmap : bitmap);
				imageView.setBackgroundColor(this.getResources().getColor(R.color.black));
			}
			view.findViewById(R.id.txt_advice).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only the lower bound is checked, so callers must pass an index below pageViews.size().
	 */
	private void showAdvice(int index) {
		if (index >= 0) {
			View view = this.pageViews.get(index);
			view.findViewById(R.id.txt_advice).setVisibility(View.VISIBLE);
		}
	}
	
		/**
		 * Looks up the chapter at position and, only if answerMap holds it, shows the content
		 * layout and loads its answer. A logged-in user with a cached answer sees it at once,
		 * while a silent request refreshes the cache. A logged-in user without one waits for the
		 * request, whose result is shown and cached. A guest always waits for a request, and
		 * nothing is cached.
		 */
		final void loadAnswers() {
		// This local shadows the field chapterId, which comes from chapterIdParam, with the id of
		// the chapter at position.
		long chapterId = this.chapterList.get(this.position).getId();
		if (this.answerMap.containsKey(chapterId)) {
			this.showLoading(false);
			long answerId = answerMap.get(chapterId).getId();
			if (AppSession.isLoggedIn()) {
				//登陆用户判断是否有缓存
				if (AppSession.getAnswerCache().hasAnswer(answerId)) {
					this.loadImages(AppSession.getAnswerCache().getAnswer(answerId).getAnswers());
					VZyStandardAnswer answer = new VZyStandardAnswer();
					answer.setId(answerId);
					// This refresh only updates the cache for a later visit. Its failures are
					// ignored, and the pages already shown are not redrawn.
					AppSession.getService().loadStandardAnswer("h", answer, new RequestListener() {
						@Override
						public void onException(Object exObj) {
						}
						@Override
						public void onFailed(Object result) {
						}
						@Override
						public void onSuccess(Object result) {
							VZyStandardAnswer answer = (VZyStandardAnswer)result;
							AppSession.getAnswerCache().putAnswer(answerId, answer);
						}
					});
				} else {
					VZyStandardAnswer answer = new VZyStandardAnswer();
					answer.setId(answerId);
					AppSession.getService().loadStandardAnswer("h", answer, new RequestListener(this) {
						@Override
						public void onException(Object exObj) {
							VZyShowStandardAnswerActivity.this.showToast("网络请求错误");
						}
						@Override
						public void onFailed(Object result) {
							VZyShowStandardAnswerActivity.this.showToast((String)result);
						}
						@Override
						public void onSuccess(Object result) {
							VZyStandardAnswer answer = (VZyStandardAnswer)result;
							VZyShowStandardAnswerActivity.this.loadImages(answer.getAnswers());
							AppSession.getAnswerCache().putAnswer(answerId, answer);
						}
					});
				}
			} else {
				VZyStandardAnswer answer = new VZyStandardAnswer();
				answer.setId(answerId);
				AppSession.getService().loadStandardAnswer("h", answer, new RequestListener(this) {
					@Override
					public void onException(Object exObj) {
						VZyShowStandardAnswerActivity.this.showToast("网络请求错误");
					}
					@Override
					public void onFailed(Object result) {
						VZyShowStandardAnswerActivity.this.showToast((String)result);
					}
					@Override
					public void onSuccess(Object result) {
						VZyStandardAnswer answer = (VZyStandardAnswer)result;
						VZyShowStandardAnswerActivity.this.loadImages(answer.getAnswers());
					}
				});
			}
		}
	}
	
	/**
	 * true shows the no-permission layout and hides the content; false does the reverse.
	 */
	private void showLoading(boolean visible) {
		if (visible) {
			this.noPermissionLayout.setVisibility(View.VISIBLE);
			this.contentLayout.setVisibility(View.GONE);
		} else {
			this.noPermissionLayout.setVisibility(View.GONE);
			this.contentLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Rebuilds the page set from a '|'-separated list of image paths; the separator is escaped
	 * because split takes a regular expression. Example: "a.jpg|b.jpg|c.jpg" gives three views,
	 * three URLs each prefixed with IMAGE_URL_PREFIX, a three-slot bitmaps array and totalCount 3,
	 * shown as " /3".
	 */
	private void loadImages(String answers) {
		imageUrls = new ArrayList<String>();
		String[] images = answers.split("\\|");
		if (this.bitmaps != null) {
			// Bitmaps from the previous list are recycled before the array is replaced.
			for (Bitmap bitmap : this.bitmaps){
				if(bitmap != null)
				bitmap.recycle();
			}
		}
		this.currentIndex=-1;
		this.bitmaps = new Bitmap[images.length];
		LayoutInflater inflater = LayoutInflater.from(this);
		pageViews.clear();
		for (String imageUrl : images) {
			View view = inflater.inflate(R.layout.layout_image, null);
			pageViews.add(view);
			imageUrls.add(AppSession.IMAGE_URL_PREFIX+imageUrl);
		}
		// Setting the adapter again after pageViews changed makes the pager build its items from
		// the new views.
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new VOnViewPagerChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// A swipe keeps the page row in step: the new page's row is highlighted and
				// scrolled into view.
				currentIndex = position;
				((BaseAdapter)pageList.getAdapter()).notifyDataSetChanged();
				pageList.setSelection(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		}, pager));
		this.totalCount = this.imageUrls.size();
		pager.setCurrentItem(0);
		refreshView();
		// Downloads start only while answerState is 1 (answer shown); nothing sets it to 0, so
		// they always start, and hidden pages are marked in the page rows only.
		if(answerState!=0){
		// Each call gets its own Timer. After the delay its thread downloads every page in order,
		// passes each URL from its first "storage" onward, requests the loadingBitmap size, and
		// then posts loadRunnable to handler.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				for (int i = 0, l = imageUrls.size(); i < l; i++) {
					String url  = imageUrls.get(i);
					bitmaps[i] = VZyShowStandardAnswerActivity.this.imageDownloader.loadBitmap(url.substring(url.indexOf("storage")), loadingBitmap.getWidth(),loadingBitmap.getHeight());
				}
				handler.post(loadRunnable);
				// The timer runs this one task, so its thread ends with it.
				timer.cancel();
			}
		};
		//延迟400毫秒
		timer.schedule(task,400);
		}
	}
	/**
	 * Runs on handler's thread once the timer thread has filled bitmaps.
	 */
	Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			// Every page, the ones the pager already holds beside the current item too, is drawn
			// from bitmaps; pages instantiated later pick up their bitmap in instantiateItem.
			for (int i = 0; i < VZyShowStandardAnswerActivity.this.bitmaps.length; i++) {
				VZyShowStandardAnswerActivity.this.loadPage(VZyShowStandardAnswerActivity.this.bitmaps[i], i);
			}
		}
	};
	
	/**
	 * Redraws the page rows and both counters; loadImages calls it after totalCount changes.
	 */
	final void refreshView() {
		((BaseAdapter)pageList.getAdapter()).notifyDataSetChanged();
		answerNumberView.setText(" /" + totalCount);
		selectNumberView.setText("" + selectedCount);
	}
	
	/**
	 * Writes currentNumber into the cache under this chapter's id and answerKey, the same key
	 * initData reads the count back from.
	 */
	private void saveAnswer(int currentNumber){
			if (selectedCounts != null) {
				answerCache.saveAnswerState(chapterId, answerKey, currentNumber);
			} else {
				answerCache.saveAnswerState(chapterId, answerKey, currentNumber);
			}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		if (v == this.shareTencentLayout) {
			this.openDialog(new VZyShareDialog(null,this));
		} else if (v == this.uploadButton) {
			this.openDialog(new VZyShareDialog(null,this));
		} else if (v == this.backButton) {
			this.finish();
		} else if (v == this.errorCorrectionButton) {
			if (this.checkLogin()) {
				this.openDialog(new VZyErrorCorrectionDialog(this));
			}
		}else if (v == this.errorButton) {
			if (this.checkLogin()) {
				this.openDialog(new VZyErrorCorrectionDialog(this));
			}
		}else if (v == this.qqFriendLayout){
			if(this.checkLogin()){
				this.shareTo(1);
			}
		}else if (v == this.qqFriendsLayout){
			if(this.checkLogin()){
				this.shareTo(0);
			}
		}else if (v == this.wechatFriendsLayout){
			if(this.checkLogin()){
				this.shareTo(2);
			}
		}else if (v == this.wechatFriendLayout){
			if(this.checkLogin()){
				this.shareTo(3);
			}
		}
	}
	
	/**
	 * When logged out, opens the login activity and returns false so the caller skips its action.
	 */
	private boolean checkLogin() {
		if (AppSession.isLoggedIn()) {
			return true;
		} else {
			this.openActivity(VZyOtherLoginActivity.class);
			return false;
		}
	}
	
	@Override
	public void onNotify(String tag, Object data) {
		if (tag.equals("9022")) {
			new Thread(){
				@Override
				public void run() {
					super.run();
				}
			}.start();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void shareTo(int mode) {
		// The id of the chapter at position, the same id loadAnswers looks up in answerMap.
		long subjectId = this.chapterList.get(this.position).getId();
		int answeId = selectedCount -1;
		if(mode == 0){
			if(ShareManager.getInstance().qqConfig==null){
				showToast("您的网络可能有点不流畅，过几分钟在登录看看吧。或者尝试离线登录观看缓存过的答案。");
			}else {
				MobclickAgent.onEvent(getContext(), "qzone_share_standard_answer");
				if(ShareManager.initialized){
					AppSession.qqShare.shareToQzone(this, ShareManager.getInstance().buildShareParams(true,this.chapterId,-1,subjectId,this.title,false), this);
				}else{
					ShareManager.getInstance();
				}
			}
		}else if(mode == 1){
			if(ShareManager.getInstance().qqConfig==null){
				showToast("您的网络可能有点不流畅，过几分钟在登录看看吧。或者尝试离线登录观看缓存过的答案。");
			}else {
				MobclickAgent.onEvent(getContext(), "qq_share_standard_answer");
				if(ShareManager.initialized){
					AppSession.qqShare.shareToQQ(this, ShareManager.getInstance().buildShareParams(false,this.chapterId,-1,subjectId,this.title,false), this);
				}else{
					ShareManager.getInstance();
				}
			}
			
		}else if(mode == 2){
			if(ShareManager.getInstance().weChatConfig==null){
				showToast("您的网络可能有点不流畅，过几分钟在登录看看吧。或者尝试离线登录观看缓存过的答案。");
			}else {
				MobclickAgent.onEvent(getContext(), "moments_share_standard_answer");
				if(ShareManager.initialized){
					ShareManager.shareType = 5;
					ShareManager.shareScene =2;
					new ShareDialogLauncher(this, this.chapterId,-1, subjectId, 0, this.title,false);
				}else{
					ShareManager.getInstance();
				}
			}
		
		}else if(mode == 3){
			if(ShareManager.getInstance().weChatConfig==null){
				showToast("您的网络可能有点不流畅，过几分钟在登录看看吧。或者尝试离线登录观看缓存过的答案。");
			}else {
				MobclickAgent.onEvent(getContext(), "wechat_share_standard_answer");
				if(ShareManager.initialized){
					ShareManager.shareType = 5;
					ShareManager.shareScene =0;
					new ShareDialogLauncher(this, this.chapterId,-1, subjectId, 1, this.title,false);
				}else{
					ShareManager.getInstance();
				}
			}
		}
	}

	@Override
	public void onShareResult(int what, Object o) {
		// Result codes 4 and 3 report the share with 2 and 3, each with type 5, the shareType set
		// in shareTo. Other codes report nothing.
		if (what == 4) {
			ShareManager.getInstance().reportShare(2,5);
		}else if (what == 3) {
			ShareManager.getInstance().reportShare(3,5);
		}
	}

	@Override
	public void onShareError(String error) {
		// An error containing the browser-open failure text is shown as a not-installed-QQ
		// message; any other error text is shown as it is.
		if(error.contains("打开浏览器失败")){
		
			showToast("你未安装QQ");
		}else{
			showToast(error);
		}
	}
	@Override
	public void onShareCancel() {
		
	}

	@Override
	public void onErrorCorrectionSubmit(String answer) {
		VZyErrorCorrection correction = new VZyErrorCorrection();
		correction.setBookId(AppSession.getCurrentBook().getId());
		correction.setUserId(AppSession.getUser().getId());
		correction.setAnswerType("standard_answer");
		correction.setInfo(answer);
		correction.setSourceType(AppSession.sourceType.getValue());
		
		AppSession.getService().submitErrorCorrection("h", correction, new RequestListener(this) {
			@Override
			public void onException(Object exObj) {
				VZyShowStandardAnswerActivity.this.showToast("网络请求错误");
			}
			@Override
			public void onFailed(Object result) {
				VZyShowStandardAnswerActivity.this.showToast((String)result);
			}
			@Override
			public void onSuccess(Object result) {
				VZyShowStandardAnswerActivity.this.showToast("纠错提交成功");
			}
		});
	}
	
	
}
