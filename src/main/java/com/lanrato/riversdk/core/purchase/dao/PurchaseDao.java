/*
 * Stores purchase-related values for the SDK in one named preference store through
 * ApplicationPrefUtils. The typed accessors at the end implement SharePrefUtil and bind every key
 * to RIVERSDK_PURCHASE_SP_STORAGE; each named getter and setter above is a thin wrapper over them
 * with a fixed key. The values fall into three groups: details of the last purchase started on the
 * device (product, server, role, order id, remark), which hasPurchaseData tests and
 * clearPurchaseData removes together; boolean flags that outlive that clearing; and a pre-register
 * StorePurchaseData kept as JSON. Per-product info uses the product id itself as the key.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.SharePrefUtil;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

public class PurchaseDao implements SharePrefUtil {
    public static final String TAG = "PurchaseDao";
    /**
     * Name of the preference store every accessor in this class reads and writes; it is not final,
     * so changing it redirects all later reads and writes.
     */
    protected static String RIVERSDK_PURCHASE_SP_STORAGE = "RIVERSDK_PURCHASE_SP_STORAGE";

    // ------> cpOrderId 方法
    public void setCpOrderId(Context context, String cpOrderId) {
        // clearPurchaseData removes this same key by name, so the two strings must stay identical;
        // the same holds for the server, role, product id and remark keys.
        setString(context, "PREF_CP_ORDERID", cpOrderId);
    }

    public String getCpOrderId(Context context) {
        // Empty when no order id is stored.
        return getString(context, "PREF_CP_ORDERID", "");
    }

    public void setRemark(Context context, String remark) {
        setString(context, "PREF_REMARK", remark);
    }

    public String getRemark(Context context) {
        return getString(context, "PREF_REMARK", "");
    }

    // -------> serverId 缓存
    public String getServerId(Context context) {
        return getString(context, "PREF_SERVER_CODE", "");
    }

    public void setServerId(Context context, String serverId) {
        setString(context, "PREF_SERVER_CODE", serverId);
    }

    // -------> roleId 缓存
    public String getRoleId(Context context) {
        return getString(context, "PREF_ROLE_ID", "");
    }

    public void setRoleId(Context context, String str) {
        setString(context, "PREF_ROLE_ID", str);
    }

    // -------> roleName 缓存
    public String getRoleName(Context context) {
        return getString(context, "PREF_ROLE_NAME", "");
    }

    public void setRoleName(Context context, String str) {
        setString(context, "PREF_ROLE_NAME", str);
    }

    // -------> roleLevle 缓存
    public String getRoleLevel(Context context) {
        return getString(context, "PREF_ROLE_LEVEL", "");
    }

    public void setRoleLevel(Context context, String s) {
        setString(context, "PREF_ROLE_LEVEL", s);
    }

    // -------> ProductId 缓存
    public String getProductId(Context context) {
        return getString(context, "PREF_PRODUCTID", "");
    }

    public void setProductId(Context context, String productId) {
        setString(context, "PREF_PRODUCTID", productId);
    }

    // ------- ThridPayment 付款成功是否成功的检测 start------------
    public void setThirdPaymentStatus(Context context, boolean isSuccess) {
        setBool(context, "PREF_THRIDPAYMENT_STATUS", isSuccess);
    }

    public boolean getThirdPaymentStatus(Context context) {
        return getBool(context, "PREF_THRIDPAYMENT_STATUS", false);
    }

    // ------- ThridPayment 付款成功是否成功的检测 end------------

    // ------- upgrade bill 用户升级的账单 start--------------
    public void setUpgradeBill(Context context, boolean isUpgradePurchase) {
        setBool(context, "PREF_UPGRADE_BILL", isUpgradePurchase);
    }

    public boolean getUpgradeBill(Context context) {
        return getBool(context, "PREF_UPGRADE_BILL", false);
    }

    // ------- upgrade bill 用户升级的账单 end------------

    // ------- first purchase 用户第一次购买 start-------
    public void setFirstPurchase(Context context, boolean isfirstPurchase) {
        setBool(context, "PREF_FIRST_PURCHASE", isfirstPurchase);
    }

    public boolean getFirstPurchase(Context context) {
        // Defaults to true, so a device with no stored flag counts as a first purchase until
        // setFirstPurchase(false) is called.
        return getBool(context, "PREF_FIRST_PURCHASE", true);
    }

    // ------- first purchase 用户第一次购买 end-------

    public void setProductInfo(Context context, String productId, String purchaseInfo) {
        // The product id itself is the key, so info for different products is kept side by side; a
        // product id equal to one of the fixed keys here, such as PREF_PRODUCTID, would overwrite
        // that entry.
        setString(context, productId, purchaseInfo);
    }

    public String getProductInfo(Context context, String productId) {
        return getString(context, productId, "");
    }

    public void setGetPreRegisterReward(Context context) {
        // Only ever sets the flag to true; no method in this class writes false to this key.
        setBool(context, "PREF_IS_GET_PRE_REGISTER_REWEARD", true);
    }

    public boolean hasPreRegisterReward(Context context) {
        return getBool(context, "PREF_IS_GET_PRE_REGISTER_REWEARD", false);
    }

    public void savePreRegisterFlag(Context context, boolean fromPreRegister) {
        setBool(context, "PREF_IS_FROM_PRE_REGISTER", fromPreRegister);
    }

    public boolean loadPreRegisterFlag(Context context) {
        return getBool(context, "PREF_IS_FROM_PRE_REGISTER", false);
    }

    // ------- 上次发起的购买（cachePurchaseBundle 存入的 PREF_PRODUCTID 等） start-------

    /**
     * True when a purchase started on this device is stored, that is a product id was saved.
     */
    public boolean hasPurchaseData(Context context) {
        // A stored empty string counts as no purchase, the same as a missing key.
        return StringUtils.isNotEmpty(getProductId(context));
    }

    /**
     * Removes the stored purchase (product, server, role, cp order id, remark and purchase type).
     * The flags in this file are kept.
     */
    public void clearPurchaseData(Context context) {
        // Collecting the keys in one bundle clears them with a single setBundle call.
        Bundle bundle = new Bundle();
        // PreferenceUtils removes the keys whose value is null.
        bundle.putString("PREF_PRODUCTID", null);
        bundle.putString("PREF_SERVER_CODE", null);
        bundle.putString("PREF_ROLE_ID", null);
        bundle.putString("PREF_ROLE_NAME", null);
        bundle.putString("PREF_ROLE_LEVEL", null);
        bundle.putString("PREF_CP_ORDERID", null);
        bundle.putString("PREF_REMARK", null);
        bundle.putString("PREF_PURCHASE_TYPE", null);
        setBundle(context, bundle);
    }

    // ------- 预注册的商店购买数据，存为 json start-------

    public void savePrePurchaseData(Context context, StorePurchaseData purchaseData) {
        // A null purchase is stored as an empty string, which loadPrePurchaseData reads back as
        // null, so saving null acts like clearPrePurchaseData.
        String json = purchaseData == null ? "" : GsonUtil.getGson().toJson(purchaseData);
        setString(context, "PRE_STORE_PURCHASE_DATA", json);
    }

    /**
     * The stored pre-register purchase, or null when none is stored or it cannot be parsed.
     */
    public StorePurchaseData loadPrePurchaseData(Context context) {
        String json = getString(context, "PRE_STORE_PURCHASE_DATA", "");
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A parse failure is logged and turned into null, so callers need only a null check
            // for both the missing and the unreadable case.
            return GsonUtil.getGson().fromJson(json, StorePurchaseData.class);
        } catch (Exception e) {
            LogHelper.e(TAG, "loadPrePurchaseData parse error: " + e);
            return null;
        }
    }

    public void clearPrePurchaseData(Context context) {
        // Writing an empty string is enough to clear, because loadPrePurchaseData treats an empty
        // value as absent.
        setString(context, "PRE_STORE_PURCHASE_DATA", "");
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_PURCHASE_SP_STORAGE, key, value);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_PURCHASE_SP_STORAGE, key, defaultValue);
    }

    @Override
    public void setString(Context context, String key, String value) {
        ApplicationPrefUtils.setString(context, RIVERSDK_PURCHASE_SP_STORAGE, key, value);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_PURCHASE_SP_STORAGE, key, "");
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return ApplicationPrefUtils.getInt(context, RIVERSDK_PURCHASE_SP_STORAGE, key, defaultValue);
    }


    @Override
    public void setInt(Context context, String key, int value) {
        ApplicationPrefUtils.setInt(context, RIVERSDK_PURCHASE_SP_STORAGE, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle extral) {
        ApplicationPrefUtils.setBundle(context, RIVERSDK_PURCHASE_SP_STORAGE, extral);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return ApplicationPrefUtils.getLong(context, RIVERSDK_PURCHASE_SP_STORAGE, key, defaultValue);
    }


    @Override
    public void setLong(Context context, String key, long value) {
        ApplicationPrefUtils.setLong(context, RIVERSDK_PURCHASE_SP_STORAGE, key, value);
    }
}
