package com.v.zy.other;

import android.os.Bundle;

import com.v.zy.mobile.AppSession;
import com.v.zy.mobile.listener.RequestListener;
import com.v.zy.model.VZyBook;
import com.v.zy.model.VZyShareConfig;

import java.util.ArrayList;
import java.util.Map;

/**
 * Sharing: the QQ and WeChat settings read from the server (qqConfig and weChatConfig stay null
 * until then), the QQ share parameters, and the share reports.
 */
public class ShareManager {
	/** true once the share settings are read from the server. */
	public static boolean initialized;
	/** The module of the WeChat share under way: 4 the book page, 5 the standard answer viewer. */
	public static int shareType;
	/** The scene of the WeChat share under way: 2 Moments, 0 WeChat chat. */
	public static int shareScene;

	private static ShareManager instance;

	public VZyShareConfig qqConfig;
	public VZyShareConfig weChatConfig;
	private boolean loading;

	private ShareManager() {
	}

	/** The share manager; until the settings are read, each call asks the server for them. */
	public static synchronized ShareManager getInstance() {
		if (instance == null) {
			instance = new ShareManager();
		}
		if (!initialized) {
			instance.loadConfig();
		}
		return instance;
	}

	/** Forgets the settings, at app start. */
	public static synchronized void clear() {
		instance = null;
		initialized = false;
	}

	private void loadConfig() {
		if (loading) {
			return;
		}
		loading = true;
		AppSession.getService().loadShareConfig("h", new RequestListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(Object result) {
				synchronized (ShareManager.class) {
					loading = false;
					if (instance == ShareManager.this) {
						qqConfig = ((Map<String, VZyShareConfig>) result).get("qq");
						weChatConfig = ((Map<String, VZyShareConfig>) result).get("weChat");
						initialized = true;
					}
				}
			}

			@Override
			public void onFailed(Object result) {
				loading = false;
			}

			@Override
			public void onException(Object exObj) {
				loading = false;
			}
		});
	}

	/** The web page a share of the book links to. */
	String pageUrl(VZyShareConfig config, VZyBook book) {
		return config.getShareUrl() + "book/" + book.getId();
	}

	/** The web page a share of a chapter's answer links to. */
	String pageUrl(VZyShareConfig config, long chapterId, int answerIndex, long subjectId, boolean userAnswer) {
		return config.getShareUrl() + "chapter/" + chapterId + "?subject=" + subjectId + "&index=" + answerIndex
				+ "&user=" + (userAnswer ? 1 : 0);
	}

	/** The QQ share of the book (qzone: to Qzone, else to a QQ chat). */
	public Bundle buildShareParams(boolean qzone, VZyBook book) {
		String cover = book.hasCoverPhoto() ? AppSession.coverPhotoUrl + book.getCoverPhoto() : null;
		return params(qzone, book.getName(), pageUrl(qqConfig, book), cover);
	}

	/** The QQ share of a chapter's answer. */
	public Bundle buildShareParams(boolean qzone, long chapterId, int answerIndex, long subjectId, String title,
			boolean userAnswer) {
		return params(qzone, title, pageUrl(qqConfig, chapterId, answerIndex, subjectId, userAnswer), null);
	}

	private Bundle params(boolean qzone, String title, String targetUrl, String imageUrl) {
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("targetUrl", targetUrl);
		if (imageUrl != null && qzone) {
			ArrayList<String> images = new ArrayList<String>();
			images.add(imageUrl);
			params.putStringArrayList("imageUrl", images);
		} else if (imageUrl != null) {
			params.putString("imageUrl", imageUrl);
		}
		return params;
	}

	/** Tells the server of a share: code the channel, module the screen (4 book page, 5 standard answer). */
	public void reportShare(int code, int module) {
		long userId = AppSession.isLoggedIn() ? AppSession.getUser().getId() : -1;
		AppSession.getService().reportShare("h", userId, code, module, null);
	}
}
