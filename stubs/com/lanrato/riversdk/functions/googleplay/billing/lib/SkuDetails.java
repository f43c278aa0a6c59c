// Stand-in for the in-app billing helper library's SkuDetails: a product's store details.
package com.lanrato.riversdk.functions.googleplay.billing.lib;

public class SkuDetails {

    private String itemType;
    private String sku;
    private String type;
    private String price;
    private String title;
    private String description;
    private String json;
    private String currencyCode;
    private String priceMicros;

    public String getItemType() { return itemType; }
    public void setItemType(String itemType) { this.itemType = itemType; }
    public String getSku() { return sku; }
    public void setSku(String sku) { this.sku = sku; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getmJson() { return json; }
    public void setJson(String json) { this.json = json; }
    public String getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }
    public String getPriceMicros() { return priceMicros; }
    public void setPriceMicros(String priceMicros) { this.priceMicros = priceMicros; }
}
