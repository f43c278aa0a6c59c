/*
 * Holds one purchase order as the SDK tracks it: role, product, identifiers and processing state.
 * Two orders count as equal when both carry the same non-empty transId, or both carry the same
 * non-empty cpOrderId. hashCode returns a constant so hashed collections stay consistent with that
 * rule. compareTo orders by timestamp, newest string first, and puts missing timestamps last.
 * isComplete reports whether the order has both a transId and a platform, and status is volatile
 * and takes the OrderStatus values.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SDK内部使用产生的订单信息都是OrderInfo
 */
public class OrderInfo implements Comparable<OrderInfo> {

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String cpOrderId;
    private String remark;
    /**
     * Starts at 1, the same default purchase type PurchaseInfo uses.
     */
    private int purchaseType = 1;
    private String loginAccount;
    private String userId;
    /**
     * Defaults to an empty string rather than null, so the getter returns "" until an id is set.
     */
    private String orderId = "";
    private String productId;
    private String timestamp; //改字段由服务器填充
    private String ext; //cp侧透传的自有信息，需要原样返回给cp
    /**
     * Starts empty; while it is empty, equals cannot match on it and isComplete returns false.
     */
    private String transId = "";//该笔订单的唯一标识
    private String cpProductId = "";//cp商品编号
    private String tagCurrency = ""; // 充值时透传的币种
    private String tagMoney = ""; //充值时透传的金额
    private String productDesc = ""; //商品描述信息
    private PurchaseProductDetails productDetails;
    /**
     * Starts at "0"; toString prints this field under the label isReward.
     */
    private String reward = "0";
    /**
     * Starts at -1, OrderStatus.STATUS_UNSET; volatile so a status written on one thread is seen
     * by reads on other threads without locking.
     */
    private volatile int status = -1;
    private String purchaseMode = "1";//充值流程,1:正常充值模式，0:只请求后台验证并完成订单 默认是正常充值模式
    /**
     * Null until setPlatform is called, which keeps isComplete false.
     */
    private PlatformInfo.Platform platform;

    @Override
    public boolean equals(Object obj) {

        // Any object that is not an OrderInfo, including null, falls back to Object identity, so
        // the result is false.
        if (!(obj instanceof OrderInfo)) {
            return super.equals(obj);
        }

        /*
         * 如果TransID一样，就是同一笔订单，
         * 如果CP传给的都是空的那么就不是同一笔订单
         */
        OrderInfo newOrder = (OrderInfo) obj;
        String newTransId = newOrder.getTransId();
        String newCpOrderId = newOrder.getCpOrderId();

        // A transId match counts only when both sides have one; two orders with empty transIds
        // fall through to the cpOrderId check.
        if (StringUtils.isNotEmpty(newTransId)
                && StringUtils.isNotEmpty(this.transId)) {

            if (this.transId.equals(newTransId)) {

                return true;
            }
        }

        // Reached even when the transIds differ, so orders with transIds "A" and "B" but the same
        // cpOrderId "c1" are still equal.
        if (StringUtils.isNotEmpty(newCpOrderId)
                && StringUtils.isNotEmpty(this.cpOrderId)) {

            if (this.cpOrderId.equals(newCpOrderId)) {

                return true;
            }
        }

        // Neither identifier matched with a non-empty value on both sides.
        return false;
    }

    public String getExt() {
        return ext;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getOrderId() {
        return orderId;
    }

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    public String getProductId() {
        return productId;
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

    public String getTimestamp() {
        return timestamp;
    }

    public String getTransId() {
        return transId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Every OrderInfo lands in the same hash bucket, so hash-based lookups are decided entirely by
     * equals.
     */
    @Override
    public int hashCode() {

        // equals 只要 transId 或 cpOrderId 任一相同即视为同一订单，
        // 哈希值无法只取其中某个字段，因此返回常量以与 equals 保持一致
        return 0;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductDetails(PurchaseProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setUserId(String cpUserId) {
        this.userId = cpUserId;
    }

    /**
     * 为了排序规则，按时间戳倒序
     */
    @Override
    public int compareTo(OrderInfo other) {

        // Returns 1, so this order sorts after a null one.
        if (other == null) return 1;

        if (StringUtils.isNotEmpty(this.timestamp)
                && StringUtils.isNotEmpty(other.getTimestamp())) {

            // The reversed operands give descending order: with this timestamp "1700" and the
            // other "1800", "1800".compareTo("1700") is positive, so this order sorts after the
            // newer one. The comparison is character by character on strings.
            return other.getTimestamp().compareTo(this.timestamp);
        }

        boolean thisEmpty = !StringUtils.isNotEmpty(this.timestamp);
        boolean otherEmpty = !StringUtils.isNotEmpty(other.getTimestamp());
        // When exactly one side lacks a timestamp, that side sorts last: 1 if this one is empty,
        // -1 if only the other is.
        if (thisEmpty && otherEmpty) return 0;
        return thisEmpty ? 1 : -1;
    }

    public boolean isComplete() {

        // Needs both a transId and a platform; status and orderId play no part.
        return StringUtils.isNotEmpty(this.transId) && null != this.platform;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public String getRemark() {
        return remark;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String result) {
        this.reward = result;
    }

    @Override
    public String toString() {
        return "OrderInfo{" +
                "roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", remark='" + remark + '\'' +
                ", purchaseType=" + purchaseType +
                ", loginAccount='" + loginAccount + '\'' +
                ", userId='" + userId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", ext='" + ext + '\'' +
                ", transId='" + transId + '\'' +
                ", cpProductId='" + cpProductId + '\'' +
                ", tagCurrency='" + tagCurrency + '\'' +
                ", tagMoney='" + tagMoney + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", productDetails=" + productDetails +
                ", isReward='" + reward + '\'' +
                ", status=" + status +
                ", purchaseMode='" + purchaseMode + '\'' +
                ", platform=" + platform +
                '}';
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public int getStatus() {
        return status;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
    }

    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    /**
     * Source-only annotation whose int constants are the values stored in status; the field itself
     * is not restricted to them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrderStatus {
        int STATUS_PENDING = 0; //PENDING状态待处理的
        int STATUS_SUCCESS = 1; //订单已经验证，并且验证结果为psersist = true 的
        int STATUS_FAILED = 2; //订单验证失败
        int STATUS_UNSET = -1; //用于标识该订单状态没有被特殊设置

    }
}
