/*
 * Picks a text colour for a subject from six fixed colours, by the subject's id.
 */
package com.v.zy.mobile.util;

import android.graphics.Color;
import android.widget.TextView;

/** Each subject's name in a colour of its own. */
public final class VZySubjectColorUtil {
	private static final int[] COLORS = { Color.rgb(0xe5, 0x39, 0x35), Color.rgb(0x1e, 0x88, 0xe5),
			Color.rgb(0x43, 0xa0, 0x47), Color.rgb(0xfb, 0x8c, 0x00), Color.rgb(0x8e, 0x24, 0xaa),
			Color.rgb(0x00, 0x89, 0x7b) };

	private VZySubjectColorUtil() {
	}

	public static void setSubjectColor(long subjectId, TextView view) {
		// For example, id 7 gives 7 % 6 = 1, the second colour; ids six apart share a colour.
		view.setTextColor(COLORS[(int) (Math.abs(subjectId) % COLORS.length)]);
	}
}
