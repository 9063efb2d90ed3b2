/*
 * Every public call only names its endpoint, the result type and its argument pairs, and funnels
 * into call. call builds the URL and JSON body on the caller's thread, then a new thread runs
 * request and reads the reply envelope. A reply with ok true delivers data decoded as the result
 * type, ok false delivers the message string, and any I/O or runtime error delivers the exception.
 * refreshUser stores the returned user in AppSession before passing the outcome on.
 */
package com.v.zy.mobile;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.v.zy.mobile.listener.RequestListener;
import com.v.zy.model.VZyBook;
import com.v.zy.model.VZyBookAnswers;
import com.v.zy.model.VZyBookList;
import com.v.zy.model.VZyChapter;
import com.v.zy.model.VZyChapterList;
import com.v.zy.model.VZyConcern;
import com.v.zy.model.VZyErrorCorrection;
import com.v.zy.model.VZyShareConfig;
import com.v.zy.model.VZyStandardAnswer;
import com.v.zy.model.VZyStandardAnswerList;
import com.v.zy.model.VZySubscribe;
import com.v.zy.model.VZyUser;
import com.v.zy.model.VZyUserAnswerList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * The client of the app's backend. Each call POSTs its arguments as JSON to
 * <server URL><tag>/<call> on a background thread; the listener, when given, hears the answer on the
 * main thread.
 */
public class VZyService {
	/**
	 * Used both to encode the body and to read the reply, so non-ASCII text such as failure
	 * messages round-trips whatever the device's default charset is.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private final Gson gson = new Gson();

	public void loadBookAnswers(String tag, long bookId, long userId, RequestListener listener) {
		call(tag, "loadBookAnswers", VZyBookAnswers.class, listener, "bookId", bookId, "userId", userId);
	}

	public void loadChapterList(String tag, long bookId, RequestListener listener) {
		call(tag, "loadChapterList", VZyChapterList.class, listener, "bookId", bookId);
	}

	public void loadStandardAnswer(String tag, VZyStandardAnswer answer, RequestListener listener) {
		call(tag, "loadStandardAnswer", VZyStandardAnswer.class, listener, "answer", answer);
	}

	public void loadStandardAnswers(String tag, long bookId, RequestListener listener) {
		call(tag, "loadStandardAnswers", VZyStandardAnswerList.class, listener, "bookId", bookId);
	}

	public void loadUserAnswers(String tag, long bookId, long userId, RequestListener listener) {
		call(tag, "loadUserAnswers", VZyUserAnswerList.class, listener, "bookId", bookId, "userId", userId);
	}

	/** The chapter's standard answer; only the chapter's id is read. */
	public void loadChapterQuestions(String tag, VZyChapter chapter, RequestListener listener) {
		call(tag, "loadChapterQuestions", VZyStandardAnswer.class, listener, "chapter", chapter);
	}

	public void searchBooks(String tag, VZyBook query, long userId, RequestListener listener) {
		call(tag, "searchBooks", VZyBookList.class, listener, "book", query, "userId", userId);
	}

	/** Reads the user's followed and subscribed books into the session, then tells the listener. */
	public void refreshUser(String tag, long userId, final RequestListener listener) {
		// Wraps the caller's listener so the session is updated before the caller hears of
		// success; failures and exceptions leave the session as it was.
		call(tag, "refreshUser", VZyUser.class, new RequestListener() {
			@Override
			public void onSuccess(Object result) {
				// Replaces the user and rebuilds the followed and subscribed maps from the answer,
				// so code run in the caller's onSuccess already sees them.
				AppSession.setUser((VZyUser) result);
				pass(listener, SUCCESS, result);
			}

			@Override
			public void onFailed(Object result) {
				pass(listener, FAILED, result);
			}

			@Override
			public void onException(Object exObj) {
				pass(listener, EXCEPTION, exObj);
			}
		}, "userId", userId);
	}

	/**
	 * This wrapper is itself the listener that call posts to, so it hands the outcome on through
	 * dispatch instead of posting again; a null listener is skipped.
	 */
	private static void pass(RequestListener listener, int outcome, Object value) {
		if (listener != null) {
			listener.dispatch(outcome, value);
		}
	}

	public void updateBookRecord(String tag, long userId, long bookId, String bookName, int status,
			RequestListener listener) {
		call(tag, "updateBookRecord", Object.class, listener, "userId", userId, "bookId", bookId, "bookName",
				bookName, "status", status);
	}

	/** status 1 subscribes (the answer is the subscription), 0 unsubscribes. */
	public void updateSubscribe(String tag, VZySubscribe subscribe, int status, RequestListener listener) {
		call(tag, "updateSubscribe", VZySubscribe.class, listener, "subscribe", subscribe, "status", status);
	}

	public void addConcern(String tag, VZyConcern concern, RequestListener listener) {
		call(tag, "addConcern", VZyConcern.class, listener, "concern", concern);
	}

	public void cancelConcern(String tag, VZyConcern concern, RequestListener listener) {
		call(tag, "cancelConcern", VZyConcern.class, listener, "concern", concern);
	}

	public void submitErrorCorrection(String tag, VZyErrorCorrection correction, RequestListener listener) {
		call(tag, "submitErrorCorrection", Object.class, listener, "correction", correction);
	}

	/** The share settings by service: "qq" and "weChat". */
	public void loadShareConfig(String tag, RequestListener listener) {
		// The TypeToken keeps the generic map type past erasure, so each value decodes as
		// VZyShareConfig rather than a plain map.
		call(tag, "loadShareConfig", new TypeToken<HashMap<String, VZyShareConfig>>() {
		}.getType(), listener);
	}

	public void reportShare(String tag, long userId, int code, int module, RequestListener listener) {
		call(tag, "reportShare", Object.class, listener, "userId", userId, "code", code, "module", module);
	}

	/**
	 * resultType is a Type, not a Class, so a generic type like the share map can be passed; with
	 * Object.class, Gson yields its generic maps, lists or primitives.
	 */
	private void call(String tag, String name, final Type resultType, final RequestListener listener,
			Object... namesAndValues) {
		// With server URL S ending in "/", tag "h" and name "refreshUser", this is S followed by
		// "h/refreshUser"; a tag starting with "/" would double the slash.
		final String url = AppSession.getServerUrl() + tag + "/" + name;
		JsonObject args = new JsonObject();
		// Pairs alternate name and value: ("bookId", 7L, "userId", 3L) becomes
		// {"bookId":7,"userId":3}; an odd count throws here, on the caller's thread, before any
		// request.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			args.add((String) namesAndValues[i], gson.toJsonTree(namesAndValues[i + 1]));
		}
		// Encoded before the thread starts, so a model's state at call time is what is sent; later
		// changes to it don't reach the request.
		final byte[] body = gson.toJson(args).getBytes(UTF8);
		new Thread() {
			@Override
			public void run() {
				int outcome;
				Object value;
				try {
					// A non-200 status throws IOException inside request. A body that is not a
					// JSON object, or one missing "ok" (get returns null, so getAsBoolean throws),
					// raises a RuntimeException; both land in the catch below.
					JsonObject answer = JsonParser.parseString(new String(request(url, body), UTF8)).getAsJsonObject();
					if (answer.get("ok").getAsBoolean()) {
						outcome = RequestListener.SUCCESS;
						value = gson.fromJson(answer.get("data"), resultType);
					} else {
						outcome = RequestListener.FAILED;
						// A missing message field throws here and turns the outcome into EXCEPTION
						// instead of FAILED.
						value = answer.get("message").getAsString();
					}
				} catch (IOException | RuntimeException e) {
					outcome = RequestListener.EXCEPTION;
					value = e;
				}
				// With no listener the request still runs and its outcome is dropped.
				if (listener != null) {
					listener.post(outcome, value);
				}
			}
		}.start();
	}

	/** GETs url, or POSTs body to it when body is not null, and answers the response body. */
	public static byte[] request(String url, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Connecting may take up to 10 s, and each read may wait up to 20 s for data.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		try {
			if (body != null) {
				// Enabling output switches HttpURLConnection from its default GET to POST.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status but 200, other 2xx codes included, fails as IOException naming the status
			// and URL.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream, which ends the loop; the whole body is gathered in
			// memory.
			for (int n; (n = in.read(buffer)) > 0;) {
				data.write(buffer, 0, n);
			}
			in.close();
			return data.toByteArray();
		} finally {
			// Runs on every path, the thrown status error included, so the connection is released.
			connection.disconnect();
		}
	}
}
