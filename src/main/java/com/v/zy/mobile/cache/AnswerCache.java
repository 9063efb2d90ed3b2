package com.v.zy.mobile.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.v.zy.model.VZyChapterList;
import com.v.zy.model.VZyStandardAnswer;
import com.v.zy.model.VZyStandardAnswerList;
import com.v.zy.model.VZyUserAnswer;
import com.v.zy.model.VZyUserAnswerList;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers kept for later and offline use, saved in the app's preferences so that a later start sees
 * them: per book its chapter and answer lists and the user answers downloaded, per standard answer
 * its pages, per chapter the hidden or shown state of its pages. The downloaded amount of a book is
 * the bytes of the images stored under standard_answer/<bookId> and user_answer/<bookId>.
 */
public class AnswerCache {
	private final Context context;
	private final SharedPreferences preferences;
	private final Gson gson = new Gson();
	private final Map<Long, HashMap<Integer, Integer>> answerStates;

	public AnswerCache(Context context) {
		this.context = context.getApplicationContext();
		this.preferences = context.getSharedPreferences("answer_cache", Context.MODE_PRIVATE);
		Map<Long, HashMap<Integer, Integer>> states = read("answer_states",
				new TypeToken<HashMap<Long, HashMap<Integer, Integer>>>() {
				}.getType());
		this.answerStates = states != null ? states : new HashMap<Long, HashMap<Integer, Integer>>();
	}

	private <T> T read(String key, Type type) {
		String json = preferences.getString(key, null);
		return json == null ? null : gson.<T>fromJson(json, type);
	}

	private <T> T readList(String key, Class<T> type) {
		T list = read(key, type);
		try {
			return list != null ? list : type.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void write(String key, Object value) {
		preferences.edit().putString(key, gson.toJson(value)).commit();
	}

	public boolean hasChapterList(long bookId) {
		return preferences.contains("chapters_" + bookId);
	}

	public VZyChapterList getChapterList(long bookId) {
		return readList("chapters_" + bookId, VZyChapterList.class);
	}

	public void saveChapterList(VZyChapterList chapters, long bookId) {
		write("chapters_" + bookId, chapters);
	}

	public boolean hasUserChapterList(long bookId) {
		return preferences.contains("user_chapters_" + bookId);
	}

	public VZyChapterList getUserChapterList(long bookId) {
		return readList("user_chapters_" + bookId, VZyChapterList.class);
	}

	public void saveUserChapterList(VZyChapterList chapters, long bookId) {
		write("user_chapters_" + bookId, chapters);
	}

	public boolean hasStandardAnswerList(long bookId) {
		return preferences.contains("standard_answers_" + bookId);
	}

	public VZyStandardAnswerList getStandardAnswerList(long bookId) {
		return readList("standard_answers_" + bookId, VZyStandardAnswerList.class);
	}

	public void saveStandardAnswerList(VZyStandardAnswerList answers, long bookId) {
		write("standard_answers_" + bookId, answers);
	}

	public boolean hasUserAnswerList(long bookId) {
		return preferences.contains("user_answers_" + bookId);
	}

	public VZyUserAnswerList getUserAnswerList(long bookId) {
		return readList("user_answers_" + bookId, VZyUserAnswerList.class);
	}

	public void saveUserAnswerList(VZyUserAnswerList answers, long bookId) {
		write("user_answers_" + bookId, answers);
	}

	/** Bytes of the standard answer images downloaded for the book; 0 or less when none. */
	public long getStandardAnswerSize(long bookId) {
		return folderSize("standard_answer/" + bookId);
	}

	/** Bytes of the user answer images downloaded for the book; 0 or less when none. */
	public long getUserAnswerSize(long bookId) {
		return folderSize("user_answer/" + bookId);
	}

	/** -1 when nothing was ever stored there. */
	private long folderSize(String folder) {
		File[] files = new File(context.getFilesDir(), folder).listFiles();
		if (files == null) {
			return -1;
		}
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		return size;
	}

	public VZyUserAnswerList getDownloadedUserAnswers(long bookId) {
		return readList("downloaded_user_answers_" + bookId, VZyUserAnswerList.class);
	}

	/** Records a user answer whose images are all stored. */
	public void addDownloadedUserAnswer(VZyUserAnswer answer, long bookId) {
		VZyUserAnswerList answers = getDownloadedUserAnswers(bookId);
		for (VZyUserAnswer downloaded : answers) {
			if (downloaded.getId() == answer.getId()) {
				return;
			}
		}
		answers.add(answer);
		write("downloaded_user_answers_" + bookId, answers);
	}

	public boolean hasAnswer(long answerId) {
		return preferences.contains("answer_" + answerId);
	}

	public VZyStandardAnswer getAnswer(long answerId) {
		return read("answer_" + answerId, VZyStandardAnswer.class);
	}

	public void putAnswer(long answerId, VZyStandardAnswer answer) {
		write("answer_" + answerId, answer);
	}

	/** Per chapter id, the page states (0 hidden, 1 shown) by page key; the map is live, saveAnswerState keeps it. */
	public Map<Long, HashMap<Integer, Integer>> getAnswerStates() {
		return answerStates;
	}

	public void saveAnswerState(long chapterId, int key, int value) {
		HashMap<Integer, Integer> states = answerStates.get(chapterId);
		if (states == null) {
			states = new HashMap<Integer, Integer>();
			answerStates.put(chapterId, states);
		}
		states.put(key, value);
		write("answer_states", answerStates);
	}
}
