package com.v.zy.model;

/** The share settings of one share service: its app id and the web page shares link to. */
public class VZyShareConfig {
	private String appId;
	private String shareUrl;

	public String getAppId() {
		return appId;
	}

	public String getShareUrl() {
		return shareUrl;
	}
}
