package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * A product as the store describes it (id, title, price text, price in micros, currency, JSON),
 * tagged with the store it came from and the time the SDK cached it.
 */
public class PurchaseProductDetails {

    private PlatformInfo.Platform platform;
    private String itemType;
    private String productId;
    private String type;
    private String price; // 带货币符号的价格文本
    private String title;
    private String description;
    private String jsonData; // 商店返回的原始json
    private String currencyCode;
    private String priceMicros; // 价格 * 1000000
    /**
     * When the SDK cached these details, in ms; 0 means never cached.
     */
    private long timestamp;

    public PurchaseProductDetails(PlatformInfo.Platform platform) {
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

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    public void setPriceMicros(String priceMicros) {
        this.priceMicros = priceMicros;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * True when the details name a product and carry its price and currency, which is what the
     * order and the server reports need from them.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(productId)
                && StringUtils.isNotEmpty(priceMicros)
                && StringUtils.isNotEmpty(currencyCode);
    }

    @Override
    public String toString() {
        return "PurchaseProductDetails{" +
                "platform=" + platform +
                ", itemType='" + itemType + '\'' +
                ", productId='" + productId + '\'' +
                ", type='" + type + '\'' +
                ", price='" + price + '\'' +
                ", title='" + title + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", priceMicros='" + priceMicros + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
