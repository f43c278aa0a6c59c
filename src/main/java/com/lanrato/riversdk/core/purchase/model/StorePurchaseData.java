package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.util.Objects;

/**
 * A purchase as the store reports it (order id, token, signature, original JSON), plus the SDK's
 * own bookkeeping: the developer payload (the SDK transaction id), the consume status and the
 * purchase type of the order it belongs to.
 */
public class StorePurchaseData {

    /**
     * purchaseState of a purchase the store has not completed yet (the Billing library's
     * Purchase.PurchaseState.PENDING).
     */
    public static final int PURCHASE_STATE_PENDING = 2;

    /**
     * consumeStatus once the purchase has been consumed or acknowledged.
     */
    public static final int CONSUME_STATUS_CONSUMED = 1;

    private PlatformInfo.Platform platform;
    private String itemType;
    private String orderId;
    private String packageName;
    private String productId;
    private String purchaseTime; // 购买时间（毫秒，十进制字符串）
    private int purchaseState;
    private String developerPayload;
    private String purchaseToken;
    private String signature;
    private String originPurchaseData; // 商店返回的原始json
    private String timestamp; // SDK记录该笔购买的时间（毫秒，十进制字符串）
    private int consumeStatus;
    private int purchaseType = 1;

    public StorePurchaseData(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public void setOriginPurchaseData(String originPurchaseData) {
        this.originPurchaseData = originPurchaseData;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getConsumeStatus() {
        return consumeStatus;
    }

    public void setConsumeStatus(int consumeStatus) {
        this.consumeStatus = consumeStatus;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public boolean isConsumed() {
        return consumeStatus == CONSUME_STATUS_CONSUMED;
    }

    public boolean isPendingOrder() {
        return purchaseState == PURCHASE_STATE_PENDING;
    }

    /**
     * Two records are the same purchase when the store gave them the same platform, order id and
     * token. The payload and consume status are left out, since the SDK changes them while the
     * record sits in lists and maps.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StorePurchaseData)) {
            return false;
        }
        StorePurchaseData other = (StorePurchaseData) obj;
        return platform == other.platform
                && Objects.equals(orderId, other.orderId)
                && Objects.equals(purchaseToken, other.purchaseToken);
    }

    @Override
    public int hashCode() {
        return Objects.hash(platform, orderId, purchaseToken);
    }

    @Override
    public String toString() {
        return "StorePurchaseData{" +
                "platform=" + platform +
                ", itemType='" + itemType + '\'' +
                ", orderId='" + orderId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseTime='" + purchaseTime + '\'' +
                ", purchaseState=" + purchaseState +
                ", developerPayload='" + developerPayload + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", consumeStatus=" + consumeStatus +
                ", purchaseType=" + purchaseType +
                '}';
    }
}
