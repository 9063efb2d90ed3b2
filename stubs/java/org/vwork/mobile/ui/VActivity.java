// Stand-in for the org.vwork UI framework (not served): the base activity. onCreate sets the @VLayoutTag layout,
// runs initData, binds the @VViewTag/@VViewsTag fields (an ItemProvider gets the framework adapter on each bound
// ListView, a ViewUpdater the clicks of the other bound views), runs initView and, if isReady, loadData. The
// @VNotificationTag keys reach onNotify while the activity lives.
package org.vwork.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import org.vwork.mobile.VApplication;
import org.vwork.mobile.ui.adapter.ItemProvider;
import org.vwork.mobile.ui.adapter.ViewUpdater;
import org.vwork.mobile.ui.utils.VLayoutTag;
import org.vwork.mobile.ui.utils.VNotificationTag;
import org.vwork.notify.VNotificationCenter;
import org.vwork.notify.listener.ActionCallback;
import org.vwork.utils.base.VParamKey;

import java.util.HashMap;

public abstract class VActivity extends Activity {
	private static final String PARAMS_EXTRA = "org.vwork.params";
	private static final HashMap<Long, VParams> paramsRegistry = new HashMap<Long, VParams>();
	private static long nextParamsId = 1;

	private boolean closed;

	public static <T> VParams createParams(VParamKey<T> key, T value) {
		return new VParams().set(key, value);
	}

	public static Intent createIntent(Class<?> activityClass, VParams params) {
		Intent intent = new Intent(VApplication.getContext(), activityClass);
		if (params != null) {
			synchronized (paramsRegistry) {
				paramsRegistry.put(nextParamsId, params);
				intent.putExtra(PARAMS_EXTRA, nextParamsId++);
			}
		}
		return intent;
	}

	public <T> T getParam(VParamKey<T> key) {
		VParams params;
		synchronized (paramsRegistry) {
			params = paramsRegistry.get(getIntent().getLongExtra(PARAMS_EXTRA, 0));
		}
		return params != null ? params.get(key) : key.getDefault();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(inflateLayout(getClass()));
		initData();
		View root = findViewById(android.R.id.content);
		for (View view : VViewBinder.bind(this, VActivity.class, root, this instanceof ViewUpdater ? (ViewUpdater) this : null)) {
			if (this instanceof ItemProvider && view instanceof ListView) {
				VListAdapter adapter = new VListAdapter(this, (ItemProvider) this, view);
				((ListView) view).setAdapter(adapter);
				((ListView) view).setOnItemClickListener(adapter);
			}
		}
		initView();
		if (isReady()) {
			loadData();
		}
		VNotificationTag notifications = getClass().getAnnotation(VNotificationTag.class);
		if (notifications != null && this instanceof ActionCallback) {
			for (String key : notifications.value()) {
				VNotificationCenter.register(key, (ActionCallback) this);
			}
		}
	}

	private View inflateLayout(Class<?> c) {
		while (!c.isAnnotationPresent(VLayoutTag.class)) {
			c = c.getSuperclass();
		}
		VLayoutTag tag = c.getAnnotation(VLayoutTag.class);
		if (!tag.initParent()) {
			return getLayoutInflater().inflate(tag.value(), null);
		}
		ViewGroup parent = (ViewGroup) inflateLayout(c.getSuperclass());
		getLayoutInflater().inflate(tag.value(), parent, true);
		return parent;
	}

	/** Reads the parameters; no view is bound yet. */
	protected void initData() {
	}

	/** Sets up the bound views. */
	protected void initView() {
	}

	protected boolean isReady() {
		return true;
	}

	protected void loadData() {
	}

	protected boolean isBackEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		if (isBackEnabled()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		closed = true;
		if (this instanceof ActionCallback) {
			VNotificationCenter.unregister((ActionCallback) this);
		}
		super.onDestroy();
	}

	public boolean isClosed() {
		return closed;
	}

	public Context getContext() {
		return this;
	}

	public void openActivity(Class<?> activityClass) {
		startActivity(createIntent(activityClass, null));
	}

	public void openDialog(VDialog dialog) {
		dialog.show(this);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
