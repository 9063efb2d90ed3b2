package com.v.zy.mobile.activity;

import com.v.study.R;
import com.v.zy.mobile.AVUMActivity;

import java.util.HashMap;

import org.vwork.mobile.ui.utils.VLayoutTag;
import org.vwork.utils.base.VParamKey;

/**
 * Shows a chapter's standard answer or a user answer; its parameters travel in one map.
 * It belongs to the rest of the app, outside this code (README): here it only holds its parameter keys.
 */
@VLayoutTag(R.layout.outside_screen)
public class VZyAnswerInfoActivity extends AVUMActivity {
	public static final VParamKey<HashMap<String, Object>> paramsKey = new VParamKey<HashMap<String, Object>>(null);
}
