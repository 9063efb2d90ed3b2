// Stand-in for the org.vwork UI framework (not served): fills @VViewTag and @VViewsTag fields from a view tree.
package org.vwork.mobile.ui;

import android.view.View;
import android.widget.AdapterView;

import org.vwork.mobile.ui.utils.VViewTag;
import org.vwork.mobile.ui.utils.VViewsTag;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

final class VViewBinder {
	private VViewBinder() {
	}

	/**
	 * Binds the fields of target's classes below stop and answers the bound views. A click
	 * listener, when given, is set on each of them that is not an AdapterView.
	 */
	static List<View> bind(Object target, Class<?> stop, View root, View.OnClickListener clickListener) {
		List<View> views = new ArrayList<View>();
		try {
			for (Class<?> c = target.getClass(); c != null && c != stop; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					VViewTag tag = field.getAnnotation(VViewTag.class);
					VViewsTag tags = field.getAnnotation(VViewsTag.class);
					if (tag != null) {
						field.setAccessible(true);
						View view = root.findViewById(tag.value());
						field.set(target, view);
						views.add(view);
					} else if (tags != null) {
						field.setAccessible(true);
						Object array = Array.newInstance(field.getType().getComponentType(), tags.value().length);
						for (int i = 0; i < tags.value().length; i++) {
							View view = root.findViewById(tags.value()[i]);
							Array.set(array, i, view);
							views.add(view);
						}
						field.set(target, array);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		views.removeAll(java.util.Collections.singleton(null));
		if (clickListener != null) {
			for (View view : views) {
				if (!(view instanceof AdapterView)) {
					view.setOnClickListener(clickListener);
				}
			}
		}
		return views;
	}
}
