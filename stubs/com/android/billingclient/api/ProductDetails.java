// Stand-in for Play Billing's com.android.billingclient.api.ProductDetails: a product read from the store's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetails {

    private final String originalJson;
    private final JSONObject parsedJson;

    ProductDetails(String jsonString) throws JSONException {
        this.originalJson = jsonString;
        this.parsedJson = new JSONObject(jsonString);
    }

    public String getProductId() {
        return parsedJson.optString("productId");
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + originalJson + "'}";
    }
}
