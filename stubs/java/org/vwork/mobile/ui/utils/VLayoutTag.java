// Stand-in for the org.vwork UI framework (not served): the layout of an activity, list item or dialog.
package org.vwork.mobile.ui.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface VLayoutTag {
	int value();

	/** true: the superclass's layout is inflated first and this layout is added to its root. */
	boolean initParent() default false;
}
