// Stand-in for the org.vwork UI framework (not served): the page image view, here a plain ImageView that fits its image.
package org.vwork.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VScaleImageView extends ImageView {
	public VScaleImageView(Context context) {
		super(context);
	}

	public VScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
