package com.lanrato.riversdk.core.model;

import android.text.TextUtils;

/**
 * The game role the player entered: server, role id and name, and the optional level, VIP level,
 * diamonds and castle level the game reports with it.
 */
public class RoleData {
    private String serverId = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String vipLevel = "";
    private String diamonds = "";
    private String castleLevel = "";

    public RoleData() {
    }

    public RoleData(String serverId, String roleId, String roleName) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public RoleData(String serverId, String roleId, String roleName, String roleLevel,
                    String vipLevel, String diamonds, String castleLevel) {
        this(serverId, roleId, roleName);
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.diamonds = diamonds;
        this.castleLevel = castleLevel;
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

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }

    public String getCastleLevel() {
        return castleLevel;
    }

    /**
     * True when no role is identified: server id, role id and role name are all empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(serverId) && TextUtils.isEmpty(roleId) && TextUtils.isEmpty(roleName);
    }

    @Override
    public String toString() {
        return "RoleData{" +
                "serverId='" + serverId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", vipLevel='" + vipLevel + '\'' +
                ", diamonds='" + diamonds + '\'' +
                ", castleLevel='" + castleLevel + '\'' +
                '}';
    }
}
