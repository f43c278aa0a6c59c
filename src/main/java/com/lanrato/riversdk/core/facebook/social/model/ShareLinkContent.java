/*
 * Read-only link share payload parsed from JSON: title, link, thumbnail and description, each an
 * empty string when its key is missing.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

public class ShareLinkContent {
	private String title;
	private String link;
	private String thumb;
	private String description;

	public ShareLinkContent(JSONObject jsonObject){
		title = jsonObject.optString("TITLE");
		link = jsonObject.optString("LINK");
		thumb = jsonObject.optString("THUMB");
		description = jsonObject.optString("DESCRIPTION");
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public String getThumb() {
		return thumb;
	}

	public String getTitle() {
		return title;
	}
}
