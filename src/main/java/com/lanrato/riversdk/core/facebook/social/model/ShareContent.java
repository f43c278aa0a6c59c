/*
 * Parses the share settings from JSON: fan page, invite and notice texts, the accepted-invite
 * total, and an on/off status for each of the two share channels. The count and both statuses have
 * setters, so they can be updated after parsing.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

public class ShareContent {
	private String fansPage;
	private String inviteTitle;
	private String inviteMessage;
	private String noticeTitle;
	private String noticeMessage;
	private int acceptNum;
	private int facebookShareStatus;
	private int lineShareStatus;
	
	/**
	 * Absent keys give empty strings and 0. A status of 0 matches neither STATUS_ENABLED nor
	 * STATUS_DISABLED.
	 */
	public ShareContent(JSONObject jsonObject){
		fansPage = jsonObject.optString("FANS_PAGE");
		inviteTitle = jsonObject.optString("INVITE_TITLE");
		inviteMessage = jsonObject.optString("INVITE_MESSAGE");
		noticeTitle = jsonObject.optString("NOTICE_TITLE");
		noticeMessage = jsonObject.optString("NOTICE_MESSAGE");
		// acceptNum comes from the ACCEPT_TOTAL key, not from a key of its own name.
		acceptNum = jsonObject.optInt("ACCEPT_TOTAL");
		facebookShareStatus = jsonObject.optInt("FACEBOOK_SHARE_STATUS");
		lineShareStatus = jsonObject.optInt("LINE_SHARE_STATUS");
	}

	public int getAcceptNum() {
		return acceptNum;
	}

	public String getFansPage() {
		return fansPage;
	}

	public int getFacebookShareStatus() {
		return facebookShareStatus;
	}

	public String getInviteMessage() {
		return inviteMessage;
	}

	public String getInviteTitle() {
		return inviteTitle;
	}

	public int getLineShareStatus() {
		return lineShareStatus;
	}

	public String getNoticeMessage() {
		return noticeMessage;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setAcceptNum(int acceptNum) {
		this.acceptNum = acceptNum;
	}

	public void setFacebookShareStatus(int fbShareStatus) {
		this.facebookShareStatus = fbShareStatus;
	}

	
	
	public void setLineShareStatus(int lineShareStatus) {
		this.lineShareStatus = lineShareStatus;
	}

	/**
	 * These are the possible values of the two share status fields.
	 */
	public static final int STATUS_ENABLED = 1;
	public static final int STATUS_DISABLED = 2;
	/**
	 * Leaves out both share statuses.
	 */
	@Override
	public String toString() {
		return "ShareContent [fansPage=" + fansPage + ", inviteTitle="
		       + inviteTitle + ", inviteMessage=" + inviteMessage
		       + ", noticeTitle=" + noticeTitle + ", noticeMessage="
		       + noticeMessage + ", acceptNum=" + acceptNum + "]";
	}

}
