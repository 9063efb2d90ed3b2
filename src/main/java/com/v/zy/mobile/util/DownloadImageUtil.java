package com.v.zy.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.v.zy.mobile.AppSession;
import com.v.zy.mobile.VZyService;
import com.v.zy.mobile.listener.RequestListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Images of one folder under the app's storage. A server path such as "storage/a/1.png" is kept as
 * the file "storage_a_1.png".
 */
public class DownloadImageUtil {
	private final File dir;
	private volatile boolean cancelled;

	public DownloadImageUtil(Context context, String dirName) {
		this.dir = new File(context.getFilesDir(), dirName);
	}

	static String fileName(String path) {
		return (path.startsWith("/") ? path.substring(1) : path).replace('/', '_');
	}

	/** Stores the image at url in this folder; the listener gets the file, on the main thread. */
	public void download(final String url, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					byte[] data = VZyService.request(url, null);
					dir.mkdirs();
					File file = new File(dir, fileName(new URL(url).getPath()));
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
					listener.post(RequestListener.SUCCESS, file);
				} catch (IOException e) {
					listener.post(RequestListener.EXCEPTION, e);
				}
			}
		}.start();
	}

	/** Stops loading: later loadBitmap calls answer null. */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * The image of path from this folder, else from the server's base URL + path, scaled down by
	 * powers of two while it stays at least width x height. Null when it can't be had. Runs on the
	 * calling thread.
	 */
	public Bitmap loadBitmap(String path, int width, int height) {
		if (cancelled) {
			return null;
		}
		try {
			File file = new File(dir, fileName(path));
			byte[] data;
			if (file.exists()) {
				data = new byte[(int) file.length()];
				FileInputStream in = new FileInputStream(file);
				try {
					for (int read = 0; read < data.length;) {
						read += in.read(data, read, data.length - read);
					}
				} finally {
					in.close();
				}
			} else {
				data = VZyService.request(AppSession.getServerUrl() + path, null);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			return null;
		}
	}
}
