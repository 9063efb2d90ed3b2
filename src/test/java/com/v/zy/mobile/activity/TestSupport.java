/*
 * Shared fixture for the Robolectric screen tests. startServer writes DATA, or a variant of it,
 * plus generated images into a new temp directory, then starts StubServer and points AppSession at
 * it. Tests call startServer in @Before and stopServer in @After through the static server field.
 * The remaining helpers open screens through VActivity intents, pump the main looper so posted
 * callbacks run, and read back views, toasts, dialogs, started intents and what the server stored.
 */
package com.v.zy.mobile.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.v.study.R;
import com.v.zy.mobile.AppSession;
import com.v.zy.model.VZyBook;
import com.v.zy.model.VZyUser;
import com.v.zy.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.vwork.mobile.ui.VActivity;
import org.vwork.mobile.ui.VParams;
import org.vwork.utils.base.VParamKey;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The tests' shared helper: the stub server with the tests' data and images, and driving the app's screens. */
final class TestSupport {
	/** Books 1 (practice), 2 (answers), 3 and 4 (status 2, user 5 subscribed 3 and 2 days after the update), 5 (empty). */
	static final String DATA = "{'books':["
			+ "{'id':1,'name':'数学练习册','type':0,'gradeId':7,'subjectId':2,'bookVersionId':1,'volumesId':1,'press':'人民教育出版社','coverPhoto':'storage/cover/1.png','concernNum':5},"
			+ "{'id':2,'name':'英语课本','type':1,'gradeId':8,'subjectId':3,'bookVersionId':4,'volumesId':2,'answerStatus':0,'updateTime':'2026-12-01'},"
			+ "{'id':3,'name':'物理课本','type':1,'gradeId':8,'subjectId':4,'bookVersionId':1,'volumesId':1,'answerStatus':2,'updateTime':'2026-12-01'},"
			+ "{'id':4,'name':'化学课本','type':1,'gradeId':9,'subjectId':5,'bookVersionId':1,'volumesId':1,'answerStatus':2,'updateTime':'2026-12-01'},"
			+ "{'id':5,'name':'生物课本','type':1,'gradeId':8,'subjectId':6,'bookVersionId':2,'volumesId':2}],"
			+ "'chapters':[{'id':11,'bookId':1,'name':'第一章','type':0},{'id':12,'bookId':1,'name':'1.1 有理数','type':1,'questionSolveCount':3},"
			+ "{'id':21,'bookId':2,'name':'Unit 1'},{'id':22,'bookId':2,'name':'Unit 2'},{'id':31,'bookId':3,'name':'第一章'},{'id':41,'bookId':4,'name':'第一章'}],"
			+ "'userChapters':[{'id':0,'bookId':2,'name':'全部'},{'id':7,'bookId':2,'name':'第二单元','answerFlag':-1},{'id':0,'bookId':3,'name':'全部'},{'id':0,'bookId':4,'name':'全部'}],"
			+ "'standardAnswers':[{'id':101,'bookId':1,'chapterId':12,'answers':'storage/s/1.png|storage/s/2.png'},"
			+ "{'id':102,'bookId':2,'chapterId':21,'answers':'storage/s/3.png'},{'id':103,'bookId':3,'chapterId':31,'answers':'storage/s/1.png'},"
			+ "{'id':104,'bookId':4,'chapterId':41,'answers':'storage/s/1.png'}],"
			+ "'userAnswers':[{'id':501,'bookId':2,'userNickname':'小明','uploadTime':'2026-12-02','answerList':[{'answer':'storage/u/1.png'},{'answer':'storage/u/2.png'}]},"
			+ "{'id':502,'bookId':2,'userNickname':'小红','uploadTime':'2026-12-03','userHead':'storage/u/1.png','answerList':[{'answer':'storage/u/3.png'}]}],"
			+ "'subscribes':[{'uid':5,'bookId':3,'time':'2026-12-04 08:00:00'},{'uid':5,'bookId':4,'time':'2026-12-03 08:00:00'}],"
			+ "'shareConfig':{'qq':{'appId':'q1','shareUrl':'http://share.invalid/'},'weChat':{'appId':'wx1','shareUrl':'http://share.invalid/'}}}";

	/**
	 * Null after stopServer; stored locks on it, so it needs a running server.
	 */
	static StubServer server;

	private TestSupport() {
	}

	/** Starts the stub server on a free port with this data and its images (s/1.png 20x30, s/2.png 40x50, others 10x10) and points the app at it. */
	static void startServer(String json) throws Exception {
		// Each start gets its own directory, so a variant of DATA never mixes with an earlier one.
		File dir = Files.createTempDirectory("stub").toFile();
		File dataFile = new File(dir, "data.json");
		// Single quotes keep DATA readable in Java and become double quotes here to form valid
		// JSON. Any apostrophe inside a value would turn into a quote too, so values must not
		// contain one.
		Files.write(dataFile.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		for (String image : new String[] { "s/1.png", "s/2.png", "s/3.png", "u/1.png", "u/2.png", "u/3.png", "cover/1.png" }) {
			File file = new File(dir, "images/" + image);
			file.getParentFile().mkdirs();
			// Each image is size wide and size + 10 high: s/1.png is 20x30, s/2.png 40x50, and the
			// rest 10x20. Tests tell the images apart by width.
			int size = image.equals("s/1.png") ? 20 : image.equals("s/2.png") ? 40 : 10;
			ImageIO.write(new BufferedImage(size, size + 10, BufferedImage.TYPE_INT_RGB), "png", file);
		}
		// Port 0 lets the server pick a free port; getUrl then gives the address AppSession uses.
		server = new StubServer(0, dataFile, new File(dir, "images"));
		server.start();
		AppSession.setServerUrl(server.getUrl());
	}

	static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** What the server's calls stored under name. */
	static JsonArray stored(String name) {
		// Reads under the server's monitor and returns a deep copy, so later requests don't change
		// what the test holds. A name the data lacks gives an empty array.
		synchronized (server) {
			return server.getData().has(name) ? server.getData().getAsJsonArray(name).deepCopy() : new JsonArray();
		}
	}

	/** Book id of DATA, as the server sends it. */
	static VZyBook book(int id) {
		// Parses DATA anew on each call, so each caller gets its own VZyBook it may change. Id
		// maps to index id - 1, e.g. book(5) reads index 4, which holds because DATA lists books 1
		// to 5 in order.
		return new Gson().fromJson(JsonParser.parseString(DATA.replace('\'', '"')).getAsJsonObject()
				.getAsJsonArray("books").get(id - 1), VZyBook.class);
	}

	static void signIn(long userId) {
		// Only the id is set; every other user field keeps its default.
		VZyUser user = new VZyUser();
		user.setId(userId);
		AppSession.setUser(user);
	}

	static <T extends Activity> T open(Class<T> screen, VParams params) {
		// setup runs create, start and resume, so the layout exists and the screen's first
		// requests are sent before this returns.
		return Robolectric.buildActivity(screen, VActivity.createIntent(screen, params)).setup().get();
	}

	/** Runs the main looper until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 10 seconds and idles the main looper before each check, so
		// callbacks posted by server answers run first. Reaching the end fails the test.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		fail("timed out");
	}

	/** Lets the requests under way answer. */
	static void settle() throws Exception {
		// A fixed pause and one idle, for checks that something did not happen, where there is no
		// condition to wait on.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The width of the bitmap a viewer page shows, or -1. */
	static int imageWidth(View page) {
		ImageView image = (ImageView) page.findViewById(R.id.image);
		// -1 when no drawable or a non-bitmap one is shown, e.g. before the image has loaded.
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : -1;
	}

	static void clickRow(ListView list, int position) {
		// Builds a fresh row view and passes the position as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static View dialogView(int id) {
		// Needs a dialog to have been shown; it reads the latest one.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** The screen the activity opened last, or null. */
	static Intent started(Activity activity) {
		// Each call takes the next recorded start off the shadow, so a second call returns a later
		// start or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	static String startedScreen(Activity activity) {
		Intent intent = started(activity);
		// The greedy pattern drops everything up to the last dot, e.g.
		// com.v.zy.mobile.activity.VZyOtherLoginActivity becomes VZyOtherLoginActivity.
		return intent == null ? null : intent.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	/** A parameter of an intent that createIntent made. */
	static <T> T param(Intent intent, VParamKey<T> key) {
		// The activity is built without setup, so none of its lifecycle runs; it only serves to
		// read the intent's parameter through getParam, whatever screen the intent names.
		return Robolectric.buildActivity(VZyScanSeriesActivity.class, intent).get().getParam(key);
	}
}
