package com.lanrato.riversdk.core.share;

/**
 * 带奖励分享的参数：区服、角色和奖励（分享）id
 */
public class ShareAwardInfo {

    /**
     * Every field is final and has no setter, so the values are fixed at construction.
     */
    private final String serverId;
    private final String roleId;
    private final String roleName;
    /**
     * The share id the game passes; it is sent to the server as "achievementId".
     */
    private final String awardId;

    /**
     * Values are stored as given; nothing here checks for null or empty.
     */
    public ShareAwardInfo(String serverId, String roleId, String roleName, String awardId) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.awardId = awardId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getAwardId() {
        return awardId;
    }
}
