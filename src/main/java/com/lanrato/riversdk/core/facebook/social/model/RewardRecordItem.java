/*
 * Holds one reward history entry parsed from a JSON object: date, name, reward type with its
 * display text, and a state display text.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

public class RewardRecordItem {
	private String date;
	private String name;
	private String rewardTypeDisplay;
	private String stateDisplay;
	private int rewardType;
	
	/**
	 * Every field is read with the opt methods, so a missing key gives an empty string or 0
	 * instead of throwing. The date stays the raw server string.
	 */
	public RewardRecordItem(JSONObject jsonObject){
		date = jsonObject.optString("DATE");
		name = jsonObject.optString("NAME");
		rewardTypeDisplay = jsonObject.optString("REWARD_TYPE_DISPLAY");
		stateDisplay = jsonObject.optString("STATE_DISPLAY");
		rewardType = jsonObject.optInt("REWARD_TYPE");
	}

	public String getDate() {
		return date;
	}

	public String getName() {
		return name;
	}

	public String getRewardTypeDisplay() {
		return rewardTypeDisplay;
	}

	public String getStateDisplay() {
		return stateDisplay;
	}

	public int getRewardType() {
		return rewardType;
	}

	/**
	 * These setters let callers overwrite any parsed value after construction.
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRewardTypeDisplay(String rewardTypeDisplay) {
		this.rewardTypeDisplay = rewardTypeDisplay;
	}

	public void setStateDisplay(String stateDisplay) {
		this.stateDisplay = stateDisplay;
	}

	public void setRewardType(int rewardType) {
		this.rewardType = rewardType;
	}

	/**
	 * Lists every field, for logging.
	 */
	@Override
	public String toString() {
		return "RewardRecordItem{" +
				"date='" + date + '\'' +
				", name='" + name + '\'' +
				", rewardTypeDisplay='" + rewardTypeDisplay + '\'' +
				", stateDisplay='" + stateDisplay + '\'' +
				", rewardType=" + rewardType +
				'}';
	}
}
