package com.v.zy.mobile.activity;

import android.view.View;
import android.widget.Button;

import com.v.study.R;
import com.v.zy.mobile.AVUMActivity;
import com.v.zy.mobile.AppSession;
import com.v.zy.mobile.listener.RequestListener;
import com.v.zy.model.VZyUser;

import org.vwork.mobile.ui.adapter.ViewUpdater;
import org.vwork.mobile.ui.utils.VLayoutTag;
import org.vwork.mobile.ui.utils.VViewTag;
import org.vwork.notify.VNotificationCenter;

/**
 * Stand-in for the third-party sign-in service (not rebuilt, README): the button signs in the user
 * the settings name (login_user_id, login_user_nickname), reads that user's followed and subscribed
 * books, posts "9046" and closes.
 */
@VLayoutTag(R.layout.other_login)
public class VZyOtherLoginActivity extends AVUMActivity implements ViewUpdater {
	@VViewTag(R.id.btn_login)
	private Button loginButton;

	@Override
	public void onClick(View view) {
		if (view == loginButton) {
			VZyUser user = new VZyUser();
			user.setId(Long.parseLong(getString(R.string.login_user_id)));
			user.setNickname(getString(R.string.login_user_nickname));
			AppSession.setUser(user);
			AppSession.getService().refreshUser("h", user.getId(), new RequestListener(this) {
				@Override
				public void onSuccess(Object result) {
					VNotificationCenter.post("9046", null);
					finish();
				}

				@Override
				public void onFailed(Object result) {
					showToast((String) result);
				}

				@Override
				public void onException(Object exObj) {
					showToast("网络请求错误");
				}
			});
		}
	}
}
