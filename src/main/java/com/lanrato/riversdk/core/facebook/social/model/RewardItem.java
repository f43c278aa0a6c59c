/*
 * Parses one reward entry from a JSON object into an id, name, target count, state and display
 * text. Only the state can change after parsing.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

public class RewardItem {
	private int id;
	private String name;
	private int targetCount;
	private int rewardState;
	private String rewardText;
	
	/**
	 * Missing keys yield 0 or an empty string, so an absent REWARD_STATE reads as STATE_PENDING.
	 */
	public RewardItem(JSONObject jsonObject){
		id = jsonObject.optInt("ID");
		name = jsonObject.optString("NAME");
		targetCount = jsonObject.optInt("TARGET");
		rewardState = jsonObject.optInt("REWARD_STATE");
		rewardText = jsonObject.optString("REWARD_STATE_DISPLAY");
	}

	@Override
	public String toString() {
		return "RewardItem{" +
				"id=" + id +
				", name='" + name + '\'' +
				", targetCount=" + targetCount +
				", rewardState=" + rewardState +
				", rewardText='" + rewardText + '\'' +
				'}';
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getTargetCount() {
		return targetCount;
	}

	public int getRewardState() {
		return rewardState;
	}

	public void setRewardState(int rewardState) {
		this.rewardState = rewardState;
	}

	public String getRewardText() {
		return rewardText;
	}

	/**
	 * Values of rewardState. Any other number from the server is kept as is.
	 */
	public final class RewardState{
		public static final int STATE_PENDING = 0;
		public static final int STATE_RECEIVED = 1;
		public static final int STATE_EXPIRED = 2;
	}

}
