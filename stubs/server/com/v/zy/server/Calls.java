// Stand-in for the app's backend (not available): the API calls of the stub server, computed from its data.
package com.v.zy.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Calls {
	private Calls() {
	}

	static JsonElement answer(StubServer server, String call, JsonObject args) {
		throw new IllegalArgumentException("未知请求: " + call);
	}
}
