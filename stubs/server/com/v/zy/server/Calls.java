// Stand-in for the app's backend (not available): the API calls of the stub server, computed from its data and
// from what earlier calls stored in it. A call with an unknown book or answer, or without a field it needs, fails
// with a message.
package com.v.zy.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class Calls {
	private Calls() {
	}

	static JsonElement answer(StubServer server, String call, JsonObject args) {
		JsonObject data = server.data;
		switch (call) {
		case "loadBookAnswers": {
			long bookId = num(args, "bookId");
			JsonObject book = book(data, bookId);
			JsonObject result = new JsonObject();
			result.add("answerStatus", book.get("answerStatus"));
			result.add("updateTime", book.get("updateTime"));
			result.add("subscribe", find(data, "subscribes", "uid", num(args, "userId"), "bookId", bookId));
			result.add("chapterList", where(data, "chapters", "bookId", bookId));
			result.add("userChapterList", where(data, "userChapters", "bookId", bookId));
			result.add("standardAnswerList", where(data, "standardAnswers", "bookId", bookId));
			result.add("userAnswerList", where(data, "userAnswers", "bookId", bookId));
			return result;
		}
		case "loadChapterList":
			return where(data, "chapters", "bookId", book(data, num(args, "bookId")).get("id").getAsLong());
		case "loadStandardAnswers":
			return where(data, "standardAnswers", "bookId", book(data, num(args, "bookId")).get("id").getAsLong());
		case "loadUserAnswers":
			num(args, "userId");
			return where(data, "userAnswers", "bookId", book(data, num(args, "bookId")).get("id").getAsLong());
		case "loadStandardAnswer":
			return found(find(data, "standardAnswers", "id", num(object(args, "answer"), "id")), "答案不存在");
		case "loadChapterQuestions":
			return found(find(data, "standardAnswers", "chapterId", num(object(args, "chapter"), "id")), "该章节暂无答案");
		case "searchBooks":
			return search(data, object(args, "book"));
		case "refreshUser": {
			long userId = num(args, "userId");
			JsonObject user = find(data, "users", "id", userId);
			JsonObject result = user != null ? user.deepCopy() : new JsonObject();
			result.addProperty("id", userId);
			result.add("concerns", where(data, "concerns", "uid", userId));
			result.add("subscribes", where(data, "subscribes", "uid", userId));
			return result;
		}
		case "addConcern":
		case "cancelConcern": {
			JsonObject concern = object(args, "concern");
			long userId = num(concern, "uid");
			JsonObject book = book(data, num(concern, "bookId"));
			JsonObject old = find(data, "concerns", "uid", userId, "bookId", book.get("id").getAsLong());
			int change = 0;
			if (old != null && call.equals("cancelConcern")) {
				list(data, "concerns").remove(old);
				change = -1;
			} else if (old == null && call.equals("addConcern")) {
				list(data, "concerns").add(concern);
				change = 1;
			}
			book.addProperty("concernNum", (book.has("concernNum") ? book.get("concernNum").getAsInt() : 0) + change);
			return concern;
		}
		case "updateSubscribe": {
			JsonObject subscribe = object(args, "subscribe").deepCopy();
			long userId = num(subscribe, "uid");
			long bookId = book(data, num(subscribe, "bookId")).get("id").getAsLong();
			list(data, "subscribes").remove(find(data, "subscribes", "uid", userId, "bookId", bookId));
			if (num(args, "status") != 1) {
				return JsonNull.INSTANCE;
			}
			subscribe.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			list(data, "subscribes").add(subscribe);
			return subscribe;
		}
		case "updateBookRecord":
			num(args, "userId");
			num(args, "status");
			book(data, num(args, "bookId"));
			list(data, "bookRecords").add(args);
			return JsonNull.INSTANCE;
		case "submitErrorCorrection": {
			JsonObject correction = object(args, "correction");
			num(correction, "userId");
			book(data, num(correction, "bookId"));
			if (!correction.has("info")) {
				throw new IllegalArgumentException("缺少参数: info");
			}
			list(data, "errorCorrections").add(correction);
			return JsonNull.INSTANCE;
		}
		case "loadShareConfig":
			return found(data.getAsJsonObject("shareConfig"), "暂无分享设置");
		case "reportShare":
			num(args, "code");
			num(args, "module");
			list(data, "shareReports").add(args);
			return JsonNull.INSTANCE;
		default:
			throw new IllegalArgumentException("未知请求: " + call);
		}
	}

	/** The books whose name holds the query's name and whose grade, subject, version and volume match (-1 or none: any), one page. */
	private static JsonArray search(JsonObject data, JsonObject query) {
		String name = query.has("name") ? query.get("name").getAsString() : "";
		int page = query.has("page") ? query.get("page").getAsInt() : 0;
		int perPage = query.has("numPerPage") ? query.get("numPerPage").getAsInt() : 20;
		JsonArray result = new JsonArray();
		int skip = page * perPage;
		for (JsonElement element : list(data, "books")) {
			JsonObject book = element.getAsJsonObject();
			boolean match = book.get("name").getAsString().contains(name);
			for (String filter : new String[] { "gradeId", "subjectId", "bookVersionId", "volumesId" }) {
				long wanted = query.has(filter) ? query.get(filter).getAsLong() : -1;
				match &= wanted == -1 || book.has(filter) && book.get(filter).getAsLong() == wanted;
			}
			if (match && skip-- <= 0 && result.size() < perPage) {
				result.add(book);
			}
		}
		return result;
	}

	private static long num(JsonObject object, String name) {
		if (!object.has(name) || object.get(name).isJsonNull()) {
			throw new IllegalArgumentException("缺少参数: " + name);
		}
		return object.get(name).getAsLong();
	}

	private static JsonObject object(JsonObject args, String name) {
		if (!args.has(name) || !args.get(name).isJsonObject()) {
			throw new IllegalArgumentException("缺少参数: " + name);
		}
		return args.getAsJsonObject(name);
	}

	private static JsonElement found(JsonObject object, String message) {
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
		return object;
	}

	private static JsonObject book(JsonObject data, long bookId) {
		return (JsonObject) found(find(data, "books", "id", bookId), "书籍不存在");
	}

	static JsonArray list(JsonObject data, String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	/** The entries of the list whose field has the value. */
	private static JsonArray where(JsonObject data, String listName, String field, long value) {
		JsonArray result = new JsonArray();
		for (JsonElement element : list(data, listName)) {
			if (matches(element.getAsJsonObject(), field, value)) {
				result.add(element);
			}
		}
		return result;
	}

	/** The first entry of the list with these field values (name, value, name, value ...), or null. */
	private static JsonObject find(JsonObject data, String listName, Object... fieldsAndValues) {
		for (JsonElement element : list(data, listName)) {
			boolean match = true;
			for (int i = 0; i < fieldsAndValues.length; i += 2) {
				match &= matches(element.getAsJsonObject(), (String) fieldsAndValues[i], (Long) fieldsAndValues[i + 1]);
			}
			if (match) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static boolean matches(JsonObject object, String field, long value) {
		return object.has(field) && object.get(field).getAsLong() == value;
	}
}
