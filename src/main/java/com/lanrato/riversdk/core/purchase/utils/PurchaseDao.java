/*
 * Stores and loads PurchaseProductDetails as Gson JSON in an application preferences file, keyed
 * by order id. saveProductDetails writes the serialized object under the order id, and
 * getProductDetails reads it back with the same key, so a later lookup with that id recovers what
 * was saved.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class PurchaseDao {

    public static final String RIVERSDK_PURCHASE_INFO_FILE_NAME = "RIVERSDK_PURCHASE_INFO_FILE_NAME";
    public static final String TAG = "PurchaseDao";

    public static PurchaseProductDetails getProductDetails(Context context, String orderId) {
        PurchaseProductDetails productDetails = null;

        try {
            if (StringVerifyUtil.isNotEmpty(orderId)) {
                // The empty default makes a missing key behave like having no saved details, and
                // null is returned.
                String jsonVal = ApplicationPrefUtils.getString(context,
                        RIVERSDK_PURCHASE_INFO_FILE_NAME,
                        orderId, "");
                if (StringVerifyUtil.isNotEmpty(jsonVal)) {
                    Gson gson = new Gson();
                    try {
                        productDetails = gson.fromJson(jsonVal, PurchaseProductDetails.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, "getProductDetails parse json error!");
                    }
                }
            }
        } catch (Throwable e) {
            // Any other error is rethrown unchanged, so preference access failures still reach the
            // caller.
            throw e;
        }

        return productDetails;
    }

    public static void saveProductDetails(Context context, String orderId, PurchaseProductDetails productDetails) {
        // An empty order id or null details skips the write without any signal to the caller.
        if (StringVerifyUtil.isNotEmpty(orderId) && productDetails != null) {
            Gson gson = new Gson();
            String jsonVal = gson.toJson(productDetails);
            ApplicationPrefUtils.setString(context,
                    RIVERSDK_PURCHASE_INFO_FILE_NAME, orderId, jsonVal);
        }
    }
}
