package com.v.zy.mobile;

import android.content.Context;

import com.google.gson.Gson;
import com.v.study.R;
import com.v.zy.mobile.cache.AnswerCache;
import com.v.zy.model.VZyBook;
import com.v.zy.model.VZyBookVersionList;
import com.v.zy.model.VZyCatalog;
import com.v.zy.model.VZyConcern;
import com.v.zy.model.VZyGradeList;
import com.v.zy.model.VZySourceType;
import com.v.zy.model.VZySubjectList;
import com.v.zy.model.VZySubscribe;
import com.v.zy.model.VZyUser;
import com.v.zy.model.VZyVolumes;
import com.v.zy.model.VZyVolumesList;
import com.v.zy.other.QQShareHelper;
import com.v.zy.other.ShareManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/** The app's state while it runs: the user, the current book, the dictionaries, the settings and the services. */
public final class AppSession {
	/** Folder under the app's storage that keeps the test paper images. */
	public static final String TEST_PAPER_DIR = "test_paper";
	/** Page keys of the standard-answer viewer are chapterIndex * PAGE_SIZE + position. */
	public static final int PAGE_SIZE = 100;
	public static final VZySourceType sourceType = VZySourceType.ANDROID;

	// Bases of the image paths the server names (such as "storage/cover/1.png"); all are the server URL.
	public static String coverThumbnailUrl;
	public static String coverPhotoUrl;
	public static String standardAnswerImageUrl;
	public static String userAnswerImageUrl;
	public static String userHeadUrl;
	public static String IMAGE_URL_PREFIX;

	public static QQShareHelper qqShare;

	private static String serverUrl;
	private static VZyUser user;
	private static VZyBook currentBook;
	private static final Map<Long, VZyConcern> concernMap = new HashMap<Long, VZyConcern>();
	private static final Map<Long, VZySubscribe> subscribeMap = new HashMap<Long, VZySubscribe>();
	private static final Map<Long, VZyCatalog> catalogMap = new HashMap<Long, VZyCatalog>();
	private static final Map<Long, VZyBook> catalogBookMap = new HashMap<Long, VZyBook>();
	private static final Map<Long, VZyVolumes> volumesMap = new HashMap<Long, VZyVolumes>();
	private static Dictionary dictionary;
	private static AnswerCache answerCache;
	private static VZyService service;

	/** The grades, subjects, volumes and book versions, from the app's assets/dictionary.json. */
	private static class Dictionary {
		VZyGradeList grades;
		VZySubjectList subjects;
		VZyVolumesList volumes;
		VZyBookVersionList bookVersions;
	}

	private AppSession() {
	}

	public static void init(Context context) {
		setServerUrl(context.getString(R.string.server_url));
		try {
			Reader reader = new InputStreamReader(context.getAssets().open("dictionary.json"), "UTF-8");
			dictionary = new Gson().fromJson(reader, Dictionary.class);
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException("assets/dictionary.json", e);
		}
		volumesMap.clear();
		for (VZyVolumes volumes : dictionary.volumes) {
			volumesMap.put(volumes.getId(), volumes);
		}
		setUser(null);
		currentBook = null;
		answerCache = new AnswerCache(context);
		service = new VZyService();
		qqShare = new QQShareHelper();
		ShareManager.clear();
	}

	public static String getServerUrl() {
		return serverUrl;
	}

	/** The backend's base URL, ending in "/"; the image paths the server names are read below it. */
	public static void setServerUrl(String url) {
		serverUrl = url;
		coverThumbnailUrl = url;
		coverPhotoUrl = url;
		standardAnswerImageUrl = url;
		userAnswerImageUrl = url;
		userHeadUrl = url;
		IMAGE_URL_PREFIX = url;
	}

	public static boolean isLoggedIn() {
		return user != null;
	}

	public static VZyUser getUser() {
		return user;
	}

	/** Signs the user in (null: out), with the followed and subscribed books the user holds. */
	public static void setUser(VZyUser newUser) {
		user = newUser;
		concernMap.clear();
		subscribeMap.clear();
		if (newUser != null) {
			for (VZyConcern concern : newUser.getConcerns()) {
				concernMap.put(concern.getBookId(), concern);
			}
			for (VZySubscribe subscribe : newUser.getSubscribes()) {
				subscribeMap.put(subscribe.getBookId(), subscribe);
			}
		}
	}

	public static VZyBook getCurrentBook() {
		return currentBook;
	}

	public static void setCurrentBook(VZyBook book) {
		currentBook = book;
	}

	/** Followed books by book id. */
	public static Map<Long, VZyConcern> getConcernMap() {
		return concernMap;
	}

	/** Subscribed books by book id. */
	public static Map<Long, VZySubscribe> getSubscribeMap() {
		return subscribeMap;
	}

	public static Map<Long, VZyCatalog> getCatalogMap() {
		return catalogMap;
	}

	public static Map<Long, VZyBook> getCatalogBookMap() {
		return catalogBookMap;
	}

	public static VZyGradeList getGrades() {
		return dictionary.grades;
	}

	public static VZySubjectList getSubjects() {
		return dictionary.subjects;
	}

	public static VZyVolumesList getVolumes() {
		return dictionary.volumes;
	}

	public static Map<Long, VZyVolumes> getVolumesMap() {
		return volumesMap;
	}

	public static VZyBookVersionList getBookVersions() {
		return dictionary.bookVersions;
	}

	public static AnswerCache getAnswerCache() {
		return answerCache;
	}

	public static VZyService getService() {
		return service;
	}
}
