package com.v.zy.mobile.activity;

import com.v.study.R;
import com.v.zy.mobile.AVUMActivity;
import com.v.zy.model.VZyBook;
import com.v.zy.model.VZyChapterList;
import com.v.zy.model.VZyStandardAnswer;

import java.util.HashMap;

import org.vwork.mobile.ui.utils.VLayoutTag;
import org.vwork.utils.base.VParamKey;

/**
 * Lists a book's chapters with their standard answers.
 * It belongs to the rest of the app, outside this code (README): here it only holds its parameter keys.
 */
@VLayoutTag(R.layout.outside_screen)
public class VZyStandardInfoActivity extends AVUMActivity {
	public static final VParamKey<VZyBook> bookKey = new VParamKey<VZyBook>(null);
	public static final VParamKey<VZyChapterList> chapterListKey = new VParamKey<VZyChapterList>(null);
	public static final VParamKey<HashMap<Long, VZyStandardAnswer>> standardAnswerMapKey = new VParamKey<HashMap<Long, VZyStandardAnswer>>(
			null);
}
