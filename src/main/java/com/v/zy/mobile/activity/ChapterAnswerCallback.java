/*
 * Handles a successful chapter-questions request by opening the standard-answer viewer on that one
 * chapter. The result becomes the only entry of the answer map, keyed by chapter id, and the full
 * chapter list goes along with the chapter's index in it, its name and id.
 */
package com.v.zy.mobile.activity;

import android.content.Context;

import com.v.zy.mobile.listener.ScreenRequestListener;
import com.v.zy.model.VZyChapter;
import com.v.zy.model.VZyChapterList;
import com.v.zy.model.VZyStandardAnswer;

import org.vwork.mobile.ui.VActivity;

import java.util.HashMap;

/** A book page's chapter answer: it opens in the standard answer viewer, at page 0. */
class ChapterAnswerCallback extends ScreenRequestListener<VActivity> {
	private final VZyChapterList chapters;
	private final VZyChapter chapter;

	ChapterAnswerCallback(Context context, VActivity activity, VZyChapterList chapters, VZyChapter chapter) {
		super(context, activity);
		this.chapters = chapters;
		this.chapter = chapter;
	}

	@Override
	public void onSuccess(Object result) {
		// Only the requested chapter's answer is known here, so no other chapter has an entry; the
		// cast relies on the request decoding its result as VZyStandardAnswer, as
		// loadChapterQuestions does.
		HashMap<Long, VZyStandardAnswer> answers = new HashMap<Long, VZyStandardAnswer>();
		answers.put(chapter.getId(), (VZyStandardAnswer) result);
		activity.startActivity(VActivity.createIntent(VZyShowStandardAnswerActivity.class,
				VActivity.createParams(VZyShowStandardAnswerActivity.chapterListParam, chapters)
						.set(VZyShowStandardAnswerActivity.answersParam, answers)
						.set(VZyShowStandardAnswerActivity.positionParam, chapters.indexOf(chapter))
						.set(VZyShowStandardAnswerActivity.titleParam, chapter.getName())
						.set(VZyShowStandardAnswerActivity.chapterIdParam, chapter.getId())
						.set(VZyShowStandardAnswerActivity.pageParam, 0)));
	}
}
