/*
 * String key names for timestamp, player id, player level and signature parameters.
 */
package com.lanrato.riversdk.d0;

/**
 * @ClassName PlayerParamKeys
 */

public class PlayerParamKeys {
    public static final String TS = "ts"; //时间戳
    public static final String PLAYER_ID = "playerId"; //游戏角色ID
    public static final String PLAYER_LEVEL = "playerLevel";
    public static final String PLAYER_SIGN = "playerSign"; //签名
}
