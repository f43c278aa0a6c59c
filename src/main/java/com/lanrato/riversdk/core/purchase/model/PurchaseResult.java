package com.lanrato.riversdk.core.purchase.model;

/**
 * Outcome of one store or server step (deliver, consume) for a purchase: the result code and
 * message, whether it succeeded, and the purchase it was about.
 */
public class PurchaseResult {

    private int code;
    private String msg;
    private boolean success;
    private String productId;
    private StorePurchaseData purchaseData;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public StorePurchaseData getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(StorePurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }

    @Override
    public String toString() {
        return "PurchaseResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", success=" + success +
                ", productId='" + productId + '\'' +
                ", purchaseData=" + purchaseData +
                '}';
    }
}
