// Stand-in for the org.vwork framework (not served): receives the notifications named in @VNotificationTag.
package org.vwork.notify.listener;

public interface ActionCallback {
	void onNotify(String key, Object data);
}
