/*
 * Holds a user's id and nickname and the lists of followed and subscribed books. Both lists start
 * empty, and the getters return the lists themselves, so changing a returned list changes the
 * user.
 */
package com.v.zy.model;

import java.util.ArrayList;
import java.util.List;

/** A signed-in user, with the books followed and subscribed. */
public class VZyUser {
	private Long id;
	private String nickname;
	private List<VZyConcern> concerns = new ArrayList<VZyConcern>();
	private List<VZySubscribe> subscribes = new ArrayList<VZySubscribe>();

	public long getId() {
		return id == null ? 0 : id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public List<VZyConcern> getConcerns() {
		return concerns;
	}

	public List<VZySubscribe> getSubscribes() {
		return subscribes;
	}
}
