/*
 * Stateless static helpers for the purchase flow. They fill empty identity fields of orders and
 * purchase requests from the current user store, copy fields between PurchaseInfo and OrderInfo,
 * and read product-cache and pre-register settings from the SDK settings. They also build and
 * recognise prefixed transaction ids and product ids. Each method reads singletons such as
 * SDKInformation and UserInfoStore at call time, so results follow whatever user and settings are
 * current.
 */
package com.lanrato.riversdk.purchase3;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.ProductCacheSettings;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

public class PurchaseUtils {

    private static final String TAG = "PurchaseUtils";

    private static final String ASYNC_PREFIX = "ASYNC_";// 异步补单前缀

    /**
     * Product ids with this prefix are treated as points products by isPlayPointsProduct and
     * tagPlayPointsPayloads.
     */
    private static final String PLAY_POINTS_PREFIX = "37points_";

    /**
     * Returns the store recorded in SDKInformation at call time.
     */
    public static PlatformInfo.Platform getPlatform(){
        return SDKInformation.getInstance().getStore();
    }

    /**
     * 一些自动填充的数据
     */
    public static void fillOrderInfoDefaults(OrderInfo orderInfo) {
        if (null == orderInfo) {
            return;
        }

        if (TextUtils.isEmpty(orderInfo.getLoginAccount())) {
            orderInfo.setLoginAccount(UserInfoStore.getInstance().getLoginAccount());
        }

        if (TextUtils.isEmpty(orderInfo.getUserId())) {
            orderInfo.setUserId(UserInfoStore.getInstance().getUserId());
        }

        if (TextUtils.isEmpty(orderInfo.getServerId())) {
            orderInfo.setServerId(UserInfoStore.getInstance().getServerId());
        }

        if (TextUtils.isEmpty(orderInfo.getRoleId())) {
            orderInfo.setRoleId(UserInfoStore.getInstance().getRoleId());
        }
    }

    public static boolean isPlayPointsProduct(String productId){

        // Example: "37points_gold" gives true, while "gold", "" and null give false.
        return StringUtils.isNotEmpty(productId) && productId.startsWith(PLAY_POINTS_PREFIX);
    }

    /**
     * 一些自动填充的数据
     */
    public static void fillPurchaseInfoDefaults(PurchaseInfo purchaseInfo) {
        if (null == purchaseInfo) {
            return;
        }

        if (TextUtils.isEmpty(purchaseInfo.getLoginAccount())) {
            purchaseInfo.setLoginAccount(UserInfoStore.getInstance().getLoginAccount());
        }

        if (TextUtils.isEmpty(purchaseInfo.getUserId())) {
            purchaseInfo.setUserId(UserInfoStore.getInstance().getUserId());
        }

        if (TextUtils.isEmpty(purchaseInfo.getServerId())) {
            purchaseInfo.setServerId(UserInfoStore.getInstance().getServerId());
        }

        if (TextUtils.isEmpty(purchaseInfo.getRoleId())) {
            purchaseInfo.setRoleId(UserInfoStore.getInstance().getRoleId());
        }
    }

    /**
     * 判断是否是异步的打标
     */
    public static boolean isAsyncTransId(String payload) {
        if (StringUtils.isEmpty(payload)) {
            return false;
        }
        // Matches ids made by buildAsyncTransId, e.g. "ASYNC_" followed by a digest; null or empty
        // payloads give false.
        return payload.startsWith(ASYNC_PREFIX);
    }

    /**
     * 构造订单信息
     */
    public static OrderInfo buildOrderInfo(String transId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {

        OrderInfo orderInfo = new OrderInfo();

        // The order id and transaction id are always the same value here.
        orderInfo.setOrderId(transId);
        orderInfo.setProductDetails(productDetails);
        // transId 与 orderId 相同
        orderInfo.setTransId(transId);
        // The timestamp is taken when the order is built, not when the purchase was made.
        orderInfo.setTimestamp(CommonUtils.getCurrentTimestamp());

        // With a null purchaseInfo, the order carries only the ids, product details and timestamp.
        if (null != purchaseInfo) {
            orderInfo.setPurchaseMode(purchaseInfo.getPurchaseMode());

            orderInfo.setProductId(purchaseInfo.getProductId());
            orderInfo.setCpOrderId(purchaseInfo.getCpOrderId());
            orderInfo.setRemark(purchaseInfo.getRemark());

            // 角色
            orderInfo.setRoleId(purchaseInfo.getRoleId());
            orderInfo.setRoleLevel(purchaseInfo.getRoleLevel());
            orderInfo.setRoleName(purchaseInfo.getRoleName());
            orderInfo.setServerId(purchaseInfo.getServerId());

            // 商品项
            orderInfo.setPurchaseType(purchaseInfo.getPurchaseType());
            orderInfo.setProductDesc(purchaseInfo.getProductDesc());
            orderInfo.setTagCurrency(purchaseInfo.getTagCurrency());
            orderInfo.setTagMoney(purchaseInfo.getTagMoney());

            orderInfo.setCpProductId(purchaseInfo.getCpProductId());

            // 登录相关
            orderInfo.setLoginAccount(purchaseInfo.getLoginAccount());
            orderInfo.setUserId(purchaseInfo.getUserId());
            orderInfo.setReward(purchaseInfo.isReward());
            orderInfo.setPlatform(purchaseInfo.getPlatform());
        }
        return orderInfo;
    }

    /**
     * 获取商品内存缓存，文件缓存设置
     */
    public static ProductCacheSettings getProductCacheSettings(Context context) {
        RiverSDKSettings sdkSettings = SDKInformation.getInstance().getRiverSdkSettings(context);
        // Only the exact string "1" enables caching; null or any other value disables it.
        boolean openProductCache = "1".equals(sdkSettings.getOpenProductCache());
        // 获取内存中缓存数据的过期时间
        long productMemoCacheExpiredTime = 0L;
        if (StringUtils.isNotEmpty(sdkSettings.getProductMemoCacheExpiredTime())) {
            try {
                // A value that does not parse, such as "abc", leaves the expiry at 0; "3600" gives
                // 3600.
                productMemoCacheExpiredTime = Long.parseLong(sdkSettings.getProductMemoCacheExpiredTime());
            } catch (Exception ignored) {

            }
        }
        // 获取文件中缓存数据的过期时间
        long productFileCacheExpiredTime = 0L;
        if (StringUtils.isNotEmpty(sdkSettings.getProductFileCacheExpiredTime())) {
            try {
                productFileCacheExpiredTime = Long.parseLong(sdkSettings.getProductFileCacheExpiredTime());
            } catch (Exception ignored) {

            }
        }
        return new ProductCacheSettings(openProductCache, productMemoCacheExpiredTime, productFileCacheExpiredTime);
    }

    /**
     * Reverses buildOrderInfo for the purchase fields; order id, transaction id, timestamp and
     * product details are not carried over. A null order gives null.
     */
    public static PurchaseInfo toPurchaseInfo(OrderInfo orderInfo) {
        if (null == orderInfo) {
            return null;
        }

        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setUserId(orderInfo.getUserId());
        purchaseInfo.setLoginAccount(orderInfo.getLoginAccount());
        purchaseInfo.setRoleId(orderInfo.getRoleId());
        purchaseInfo.setRoleName(orderInfo.getRoleName());
        purchaseInfo.setRoleLevel(orderInfo.getRoleLevel());
        purchaseInfo.setServerId(orderInfo.getServerId());

        purchaseInfo.setRemark(orderInfo.getRemark());
        purchaseInfo.setCpOrderId(orderInfo.getCpOrderId());
        purchaseInfo.setProductId(orderInfo.getProductId());
        purchaseInfo.setPurchaseType(orderInfo.getPurchaseType());
        purchaseInfo.setProductDesc(orderInfo.getProductDesc());
        purchaseInfo.setTagCurrency(orderInfo.getTagCurrency());
        purchaseInfo.setTagMoney(orderInfo.getTagMoney());
        purchaseInfo.setCpProductId(orderInfo.getCpProductId());
        purchaseInfo.setReward(orderInfo.getReward());
        purchaseInfo.setPlatform(orderInfo.getPlatform());

        purchaseInfo.setPurchaseMode(orderInfo.getPurchaseMode());
        return purchaseInfo;
    }

    /**
     * 预注册的商品Id
     */
    public static String getPreRegisterProductId2(Context context){
        // Read from the SDK settings on every call and logged, with no caching here.
        String productId = SDKInformation.getInstance()
                .getRiverSdkSettings(context)
                .getPreRegisterProductId();
        LogHelper.i(TAG, "getPreRegisterProductId productId:" + productId);
        return productId;
    }

    /**
     * 构造异步补单id
     *
     * @param productId  填入cp的productId
     * @return ASYNC_
     */
    public static String buildAsyncTransId(String gameId, String userId, String roleId, String serverId, String cpOrderId, String productId, String dateTime) {

        // Parts are joined with no separator, so userId "12" with roleId "3" gives the same digest
        // input as "1" with "23"; a null part becomes the text "null".
        String str = gameId + userId + roleId + serverId + cpOrderId + productId + dateTime;
        return ASYNC_PREFIX + DigestUtils.digest(str);
    }

    /**
     * 是否是周期性购买商品
     */
    public static boolean isRecurringPurchaseMode(String purchaseMode) {
        boolean ret = false;
        if (StringUtils.isEmpty(purchaseMode)) {
            return ret;
        }
        // Only modes "2" and "3" count as recurring; "1", null and empty give false.
        if ("2".equals(purchaseMode) || "3".equals(purchaseMode)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Changes the given list in place and returns the same list; a null or empty list is returned
     * unchanged.
     */
    public static List<StorePurchaseData> tagPlayPointsPayloads(List<StorePurchaseData> unConsumeDatas) {

        // 37点商品重新设置 developerPayload
        if (unConsumeDatas != null && !unConsumeDatas.isEmpty()) {
            for (StorePurchaseData purchaseData : unConsumeDatas) {
                LogHelper.i(TAG, "purchaseData:"+ StringUtils.toJson(purchaseData));

                if (isPlayPointsProduct(purchaseData.getProductId())) {
                    // The payload becomes the product id, an underscore and the current timestamp,
                    // e.g. "37points_gold_" followed by the timestamp.
                    purchaseData.setDeveloperPayload(purchaseData.getProductId() + "_" + CommonUtils.getCurrentTimestamp());
                    LogHelper.i(TAG, "found play points purchaseData:"+ StringUtils.toJson(purchaseData));
                }
            }
        }

        return unConsumeDatas;
    }
}
