/*
 * Loads an image from a URL on a new background thread and shows it in an ImageView. The result is
 * posted back through a Handler on the main looper, because views may only be changed there.
 */
package com.v.zy.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.v.zy.mobile.VZyService;

import java.io.IOException;

public final class MyBitmapUtils {
	private MyBitmapUtils() {
	}

	/** Shows loadingImage, then the image at url once loaded, or failedImage when it can't be. */
	public static void display(Context context, final ImageView view, final String url, int loadingImage,
			final int failedImage) {
		view.setImageResource(loadingImage);
		final Handler handler = new Handler(context.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					byte[] data = VZyService.request(url, null);
					// decodeByteArray returns null for data that isn't an image, which also leads
					// to failedImage.
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (IOException e) {
					// failedImage shows
				}
				// Final copy so that the Runnable can read it.
				final Bitmap image = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (image != null) {
							view.setImageBitmap(image);
						} else {
							view.setImageResource(failedImage);
						}
					}
				});
			}
		}.start();
	}
}
