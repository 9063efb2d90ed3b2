package com.v.zy.mobile.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.v.zy.mobile.AppSession;
import com.v.zy.server.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The tests' shared helper: the stub server with the test's data and images, and waiting for the app. */
final class TestSupport {
	static StubServer server;
	static File imageDir;

	private TestSupport() {
	}

	/** Starts the stub server on a free port with this data and points the app at it. */
	static void startServer(String json) throws Exception {
		File dir = Files.createTempDirectory("stub").toFile();
		imageDir = new File(dir, "images");
		File dataFile = new File(dir, "data.json");
		Files.write(dataFile.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		server = new StubServer(0, dataFile, imageDir);
		server.start();
		AppSession.setServerUrl(server.getUrl());
	}

	static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** A PNG of this size at storage/path on the server. */
	static void writeImage(String path, int width, int height) throws Exception {
		File file = new File(imageDir, path);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	/** Runs the main looper until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		fail("timed out");
	}
}
