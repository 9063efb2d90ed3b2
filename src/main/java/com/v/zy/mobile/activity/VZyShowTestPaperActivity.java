/*
 * Shows a test paper's answer pages as swipeable images with a "current/total" page counter.
 * initView starts a VRunLoop and calls loadPages, which builds one view per answer item and posts
 * one download task per page to the loop. Each task passes its bitmap back to the UI thread to be
 * drawn, and onDestroy interrupts the loop.
 */
package com.v.zy.mobile.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.v.study.R;
import com.v.zy.mobile.AVUMActivity;
import com.v.zy.mobile.AppSession;
import com.v.zy.mobile.CacheHelper;
import com.v.zy.mobile.util.DownloadImageUtil;
import com.v.zy.model.VZyTestPaper;
import com.v.zy.model.VZyTestPaperAnswer;

import java.util.ArrayList;
import java.util.HashMap;

import org.vwork.mobile.ui.adapter.ViewUpdater;
import org.vwork.mobile.ui.listener.VOnViewPagerChangeListener;
import org.vwork.mobile.ui.utils.VLayoutTag;
import org.vwork.mobile.ui.utils.VViewTag;
import org.vwork.mobile.ui.widget.VScaleImageView;
import org.vwork.mobile.ui.widget.VViewPager;
import org.vwork.utils.base.VParamKey;
import org.vwork.utils.threading.VRunLoop;

@VLayoutTag(R.layout.show_test_paper)
public class VZyShowTestPaperActivity extends AVUMActivity implements ViewUpdater {
	/**
	 * The paper whose answer list gives one page per item; each item's answer value is used as
	 * that page's image URL.
	 */
	public static final VParamKey<VZyTestPaper> paperParam = new VParamKey<VZyTestPaper>(null);
	
	/**
	 * One slot per page, parallel to pageViews and imageUrls; runLoop tasks fill it and the
	 * adapter reads it.
	 */
	Bitmap[] bitmaps;
	ArrayList<String> imageUrls;
	
	DownloadImageUtil downloader;

	@VViewTag(R.id.txt_num)
	TextView pageText;
	@VViewTag(R.id.pager)
	VViewPager pager;
	@VViewTag(R.id.btn_back)
	private ImageButton backButton;
	
	private VZyTestPaper paper;
	ArrayList<View> pageViews;
	
	int pageCount;
	private int currentPage;
	private PagerAdapter pagerAdapter;
	
	private VRunLoop runLoop;
	private CacheHelper cacheHelper;
	private HashMap<String, Runnable> runnableMap;
	
	int index = -1;
	Bitmap loadingBitmap;

	@Override
	protected void initData() {
		super.initData();
		this.paper = this.getParam(paperParam);
		if (this.loadingBitmap == null)
			this.loadingBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.img_loading_type_1);
		downloader = new DownloadImageUtil(this, AppSession.TEST_PAPER_DIR);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		super.initView();
		this.runnableMap = new HashMap<String, Runnable>();
		// runLoop is started here, once per initView, and stopped in onDestroy.
		this.runLoop = new VRunLoop();
		this.runLoop.start();
		this.cacheHelper = CacheHelper.getInstance(this);
		
		this.pageViews = new ArrayList<View>();
		// Serves the prebuilt views in pageViews. POSITION_NONE makes a reset adapter rebuild all
		// items, and instantiateItem draws the page's bitmap, or no image while its slot is still
		// null.
		this.pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return VZyShowTestPaperActivity.this.pageViews.size();
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
				// A page leaving the pager has its image cleared.
				VZyShowTestPaperActivity.this.loadPage(null, position);
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(VZyShowTestPaperActivity.this.pageViews.get(position));
				VZyShowTestPaperActivity.this.loadPage(null, position);
				VZyShowTestPaperActivity.this.loadPage(VZyShowTestPaperActivity.this.bitmaps[position], position);
				return VZyShowTestPaperActivity.this.pageViews.get(position);
			}
		};
		this.pager.setOnInterceptTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		this.loadPages();
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON , android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * A null bitmap clears the image rather than showing loadingBitmap, and only the lower bound
	 * of index is checked.
	 */
	private void loadPage(Bitmap bitmap, int index) {
		if (index >= 0) {
			View view = this.pageViews.get(index);
			VScaleImageView imageView = (VScaleImageView)view.findViewById(R.id.image);
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				imageView.setBackgroundColor(this.getResources().getColor(R.color.black));
			}
		}
	}

	private void loadPages() {
		imageUrls = new ArrayList<String>();
		if (this.bitmaps != null) {
			for (Bitmap bitmap : this.bitmaps){
				if(bitmap != null)
				bitmap.recycle();
			}
		}
		this.index=-1;
		// The array is sized by the list's count, while pageViews and imageUrls are filled by
		// iterating the list, so the two must agree.
		this.bitmaps = new Bitmap[this.paper.getAnswerList().getCount()];
		LayoutInflater inflater = LayoutInflater.from(this);
		this.pageViews.clear();
		for (VZyTestPaperAnswer item : this.paper.getAnswerList()) {
			View view = inflater.inflate(R.layout.layout_image, null);
			this.pageViews.add(view);
			this.imageUrls.add(item.getAnswer());
		}
		this.pager.setAdapter(pagerAdapter);
		this.pager.setOnPageChangeListener(new VOnViewPagerChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// currentPage is 1-based: selecting position 0 of 5 pages shows "1/5".
				VZyShowTestPaperActivity.this.currentPage = position + 1;
				VZyShowTestPaperActivity.this.pageText.setText(VZyShowTestPaperActivity.this.currentPage + "/" + VZyShowTestPaperActivity.this.pageCount);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		}, this.pager));
		this.pageCount = this.imageUrls.size();
		this.currentPage = 1;
		this.pageText.setText(this.currentPage + "/" + this.pageCount);
		// Each page's bitmap is loaded on runLoop through downloader and drawn on the main thread.
		for (int i = 0; i < this.pageCount; i++) {
			final int page = i;
			final String url = this.imageUrls.get(i);
			// Each task writes into the array captured here, so tasks from an earlier loadPages
			// call never write into a later call's array.
			final Bitmap[] pageBitmaps = this.bitmaps;
			this.runLoop.post(new Runnable() {
				@Override
				public void run() {
					// Runs on runLoop's thread; the result is drawn through runOnUiThread because
					// the page view is touched there.
					pageBitmaps[page] = VZyShowTestPaperActivity.this.downloader.loadBitmap(url, VZyShowTestPaperActivity.this.loadingBitmap.getWidth(), VZyShowTestPaperActivity.this.loadingBitmap.getHeight());
					VZyShowTestPaperActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							VZyShowTestPaperActivity.this.loadPage(pageBitmaps[page], page);
						}
					});
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		if (this.runLoop != null) {
			this.runLoop.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == this.backButton) {
			this.finish();
		}
	}
}
