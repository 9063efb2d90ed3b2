package com.v.zy.mobile.activity;

import com.v.study.R;
import com.v.zy.mobile.AVUMActivity;
import com.v.zy.model.VZyBook;
import com.v.zy.model.VZyCatalog;

import org.vwork.mobile.ui.utils.VLayoutTag;
import org.vwork.utils.base.VParamKey;

/**
 * Uploads answers to a book, a chapter or the whole book (chapter 0, "全部").
 * It belongs to the rest of the app, outside this code (README): here it only holds its parameter keys.
 */
@VLayoutTag(R.layout.outside_screen)
public class VZyAddBookAnswerWorkActivity extends AVUMActivity {
	public static final VParamKey<VZyBook> bookKey = new VParamKey<VZyBook>(null);
	public static final VParamKey<VZyCatalog> catalogKey = new VParamKey<VZyCatalog>(null);
	public static final VParamKey<Integer> modeKey = new VParamKey<Integer>(null);
	public static final VParamKey<Long> chapterIdKey = new VParamKey<Long>(null);
	public static final VParamKey<String> chapterNameKey = new VParamKey<String>(null);
}
