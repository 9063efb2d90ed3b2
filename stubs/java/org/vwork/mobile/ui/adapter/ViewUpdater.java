// Stand-in for the org.vwork UI framework (not served): receives the clicks of every bound view.
package org.vwork.mobile.ui.adapter;

import android.view.View;

public interface ViewUpdater extends View.OnClickListener {
}
