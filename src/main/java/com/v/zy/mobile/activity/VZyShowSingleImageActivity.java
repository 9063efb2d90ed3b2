package com.v.zy.mobile.activity;

import com.v.study.R;
import com.v.zy.mobile.AVUMActivity;

import org.vwork.mobile.ui.utils.VLayoutTag;
import org.vwork.utils.base.VParamKey;

/**
 * Shows one image full screen.
 * It belongs to the rest of the app, outside this code (README): here it only holds its parameter keys.
 */
@VLayoutTag(R.layout.outside_screen)
public class VZyShowSingleImageActivity extends AVUMActivity {
	public static final VParamKey<String> imageUrlKey = new VParamKey<String>(null);
}
