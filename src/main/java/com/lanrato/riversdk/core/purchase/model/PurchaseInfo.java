/*
 * Carries the details of one purchase request: role and server, product, the CP's order id and
 * product id, and pass-through currency, amount, description and remark. It also holds reward
 * state, purchase type, mode, platform and a limit switch. The overloaded constructors fill
 * different subsets of these fields and leave the rest at their field defaults, and setters can
 * change any field afterward. isValid reports whether five required fields are filled in. The
 * class is Serializable.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PurchaseInfo implements Serializable {

    /**
     * Changing this value makes Java serialization reject instances written with the old value.
     */
    private static final long serialVersionUID = 138912381290388976L;
    /**
     * Source-only, so these constants are plain strings with no runtime annotation data.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchasePageType{
        String DEFAULT_PAGE = "0"; //充值页 CP充值
        String THIRD_PAGE = "thirdPage"; //第三方充值页 单独的充值页面
    }

    /**
     * Codes stored in isReward as strings; annotating a parameter with this does not stop other
     * strings at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RewardState {
        String REWARDED = "1";//有订阅奖励，并且用户已经领取
        String NOT_REWARDED = "0";//无订阅奖励
        String REWARD_PENDING = "2";//有订阅奖励，用户登录game就可以获取
        String REWARD_CLAIMED = "3";//有订阅奖励，并且用户已经领取，主要是GP的
    }

    private String loginAccount;
    private String userId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String productId;
    private String cpOrderId; //CP的订单信息
    private String cpProductId = ""; //CP的商品编号
    private String remark;    //充值时CP透传过来的信息
    /**
     * “1”表示有订阅奖励，并且用户已经领取，GP的在这种状态
     * “2”表示有订阅奖励，用户登录game就可以获取
     * “0”表示无订阅奖励
     * “3”表示有订阅奖励，并且用户已经领取，主要是GP的
     */
    private String isReward = "0";
    private int purchaseType = 1;//游戏自定的充值标识符,现在默认都是1,默认是CP充值
    private String channelSource = "0";//充值的渠道来源
    private String tagCurrency = ""; //充值时透传的币种
    private String tagMoney = "";   //充值时透传的金额
    private String productDesc = "";  //商品描述信息
    private String transId = "";
    private String purchaseMode = "1";//充值流程,1:正常充值流程，0:只请求后台验证并完成订单 默认是正常充值流程
    /**
     * Defaults to GOOGLEPLAY, unlike OrderInfo, whose platform starts null.
     */
    private PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;//平台信息，该订单的来源，默认是GooglePlay
    /**
     * Defaults to false, only setOpenLimited changes it, and toString does not print it.
     */
    private boolean openLimited = false; //标识当前游戏的充值是否需要开启常规的防刷

    /**
     * Leaves cpProductId, tagCurrency, tagMoney and productDesc as "", isReward as "0" and
     * platform as GOOGLEPLAY; loginAccount and userId stay null.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        this.purchaseType = 1;//默认都是CP购买
    }

    /**
     * Runs the seven-argument constructor first, then replaces the default "0" with the given
     * reward code, which may be null.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, @RewardState String isReward) {
        this(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark);
        this.isReward = isReward;
    }


    /**
     * Same as the seven-argument constructor, except the caller chooses purchaseType instead of 1.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        this.purchaseType = purchaseType;
    }

    /**
     * cpProductId comes before remark here; both are Strings, so swapping them still compiles and
     * stores each value in the other's field.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpProductId = cpProductId;
        this.remark = remark;
        this.purchaseType = purchaseType;
    }

    /**
     * The only constructor that sets tagCurrency, tagMoney and productDesc; unlike the other
     * overloads, purchaseType comes first.
     */
    public PurchaseInfo(int purchaseType, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String tagCurrency, String tagMoney, String productDesc, String remark) {
        this.purchaseType = purchaseType;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpProductId = cpProductId;
        this.tagCurrency = tagCurrency;
        this.tagMoney = tagMoney;
        this.productDesc = productDesc;
        this.remark = remark;
    }

    /**
     * All role, server, product and order fields stay null, so isValid returns false until setters
     * fill them.
     */
    public PurchaseInfo() {
    }

    public String getChannelSource() {
        return channelSource;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public PlatformInfo.Platform getPlatform() {
        return this.platform;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseMode() {
        return this.purchaseMode;
    }

    public int getPurchaseType() {
        return this.purchaseType;
    }

    public String getRemark() {
        return remark;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getTagCurrency() {
        return this.tagCurrency;
    }

    public String getTagMoney() {
        return this.tagMoney;
    }

    public String getTransId() {
        return transId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the RewardState code string, not a boolean; it is "0" by default.
     */
    public String isReward() {
        return isReward;
    }

    public boolean isOpenLimited() {
        return openLimited;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setOpenLimited(boolean openLimited) {
        this.openLimited = openLimited;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReward(String reward) {
        isReward = reward;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
    }

    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "PurchaseInfo{" +
                "loginAccount='" + loginAccount + '\'' +
                ", userId='" + userId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", productId='" + productId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", cpProductId='" + cpProductId + '\'' +
                ", remark='" + remark + '\'' +
                ", isReward='" + isReward + '\'' +
                ", purchaseType=" + purchaseType +
                ", channelSource='" + channelSource + '\'' +
                ", tagCurrency='" + tagCurrency + '\'' +
                ", tagMoney='" + tagMoney + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", transId='" + transId + '\'' +
                ", purchaseMode='" + purchaseMode + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }

    /**
     * 参数完整性校验
     */
    public boolean isValid() {
        // roleName is not checked, so an info with roleName null and the other five fields filled
        // is valid; any one of roleId, roleLevel, serverId, productId or cpOrderId failing
        // StringUtils.isNotEmpty makes it invalid.
        if (!StringUtils.isNotEmpty(this.roleId)
                || !StringUtils.isNotEmpty(this.roleLevel)
                || !StringUtils.isNotEmpty(this.serverId)
                || !StringUtils.isNotEmpty(this.productId)
                || !StringUtils.isNotEmpty(this.cpOrderId)) {

            return false;
        }

        return true;
    }
}
