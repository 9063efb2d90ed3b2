package com.v.zy.mobile.util;

import android.content.Context;

import com.v.zy.mobile.AppSession;
import com.v.zy.mobile.listener.RequestListener;
import com.v.zy.model.VZyBook;

public final class VZyGetChapterListUtil {
	private VZyGetChapterListUtil() {
	}

	/** Requests the chapter list of the book (only its id is read); the listener gets a VZyChapterList. */
	public static void loadChapterList(VZyBook book, Context context, RequestListener listener) {
		AppSession.getService().loadChapterList("h", book.getId(), listener);
	}
}
