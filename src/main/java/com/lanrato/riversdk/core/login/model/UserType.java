/*
 * Lists the account types a login can have, each with a display name and a numeric index, and
 * converts strings and PlatformInfo platforms into these types. Persisted values use the constant
 * names returned by name(), not the display names returned by getName.
 */
package com.lanrato.riversdk.core.login.model;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

public enum UserType {
	NULL_TYPE ("NULL", -1),   // 空类型
	NORMAL_TYPE ("37Acount", 0), // 普通账号
	ANYNOMOUS_TYPE ("Guest", 4),  // 匿名账号
	FACEBOOK_TYPE ("Facebook", 1), //FB 账号
	GOOGLE_TYPE	  ("Google", 2), // Google 账号
	TWITTER_TYPE  ("Twitter", 5),       // Twitter账号
	HUAWEI_TYPE    ("Huawei", 9),        // Huawei账号
	MIGRATE_CODE ("MigrateCode", 4),  // 迁移码账号
	LINE_TYPE     ("Line", 6),          // Line账号
	NAVER_TYPE    ("Naver", 7),         // Naver账号
	DMM_TYPE     ("Dmm", 4),          // Dmm账号
	VK_TYPE        ("VK", 10),           // VK账号
	EMAIL_TYPE     ("EMAIL", 11),           // EMAIL账号
	PHONE_TYPE     ("PHONE", 12),           // PHONE账号
	GOOGLE_GAME_TYPE     ("GoogleGame", 13);           // 谷歌游戏登录
	
	/**
	 * Holds a display name such as "Facebook". The built-in name() still returns the constant
	 * name, e.g. FACEBOOK_TYPE.
	 */
	private String name;
	private int index;
	private UserType(String name, int index) { // 初始化构造器（必须私有化）
		this.name = name;
		this.index = index;
	}
	/**
	 * 将传入的类型名称转换为对应类型并返回该类型
	 */
	public static UserType toUserType(String thisUserType){
		// Matches constant names, not display names. "FACEBOOK_TYPE" gives FACEBOOK_TYPE, while
		// "Facebook" throws inside valueOf and falls back to NORMAL_TYPE. An empty string gives
		// NULL_TYPE.
		try {
			if (StringUtils.isEmpty(thisUserType)){
				return NULL_TYPE;
			}
			return UserType.valueOf(thisUserType);
		}catch (Exception e){
			e.printStackTrace();
		}
		return NORMAL_TYPE;
	}

	/**
	 * 获取当前用户类型的索引
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * 获取当前用户类型的名字
	 */
	public String getName() {
		return name;
	}

	/**
	 * PlatformInfo.Platform转成UserType
	 */
	public static UserType toUserType(PlatformInfo.Platform platform){
		if(platform != null){
			switch (platform){
				case FACEBOOK:
					return FACEBOOK_TYPE;
				case GOOGLEPLAY:
					return GOOGLE_TYPE;
				case GOOGLE_PLAY_GAME:
					return GOOGLE_GAME_TYPE;
				case TWITTER:
					return TWITTER_TYPE;
				case LINE:
					return LINE_TYPE;
				case NAVER:
					return NAVER_TYPE;
				case HUAWEI:
					return HUAWEI_TYPE;
				case VK:
					return VK_TYPE;
				case DMM:
					return DMM_TYPE;
			}
		}
		// A null platform, or any platform without a case above, maps to NULL_TYPE.
		return NULL_TYPE;
	}
}
