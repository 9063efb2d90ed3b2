package com.v.zy.mobile.activity;

import com.v.study.R;
import com.v.zy.mobile.AVUMActivity;
import com.v.zy.model.VZyBook;
import com.v.zy.model.VZyChapter;
import com.v.zy.model.VZyUserAnswerList;

import org.vwork.mobile.ui.utils.VLayoutTag;
import org.vwork.utils.base.VParamKey;

/**
 * Shows and uploads the user answers of a chapter.
 * It belongs to the rest of the app, outside this code (README): here it only holds its parameter keys.
 */
@VLayoutTag(R.layout.outside_screen)
public class VZyUserAnswerUploadSActivity extends AVUMActivity {
	public static final VParamKey<VZyBook> bookKey = new VParamKey<VZyBook>(null);
	public static final VParamKey<VZyChapter> chapterKey = new VParamKey<VZyChapter>(null);
	public static final VParamKey<VZyUserAnswerList> userAnswerListKey = new VParamKey<VZyUserAnswerList>(null);
	public static final VParamKey<Integer> viewTypeKey = new VParamKey<Integer>(null);
}
