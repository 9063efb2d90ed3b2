// Stand-in for the JPush SDK (a push service: its served SDK needs device libraries and the push server).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** code 0: the alias and tags are set. */
	void gotResult(int code, String alias, Set<String> tags);
}
