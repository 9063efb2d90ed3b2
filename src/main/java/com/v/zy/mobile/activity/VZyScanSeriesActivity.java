package com.v.zy.mobile.activity;

import com.v.study.R;
import com.v.zy.mobile.AVUMActivity;

import org.vwork.mobile.ui.utils.VLayoutTag;

/**
 * Scans a book series.
 * It belongs to the rest of the app, outside this code (README): here it is an empty screen.
 */
@VLayoutTag(R.layout.outside_screen)
public class VZyScanSeriesActivity extends AVUMActivity {
}
