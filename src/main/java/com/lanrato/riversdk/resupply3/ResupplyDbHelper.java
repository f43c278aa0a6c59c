/*
 * Static, null-guarded wrappers over ResupplyDao for payment resupply records. Each method returns
 * early when dao is null or a required argument is null or empty, with null for queries and
 * nothing for writes, and otherwise forwards to one DAO call. Three kinds of record are handled:
 * OrderInfo orders, transactions keyed by transaction id, and StorePurchaseData purchases keyed by
 * Google order id. Because writes return void, callers cannot tell a skipped write from a
 * performed one.
 */
package com.lanrato.riversdk.resupply3;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.db.ResupplyDao;

/**
 * 数据库操作助手类，方便集中管理数据库访问层操作等
 */
public class ResupplyDbHelper {

    /**
     * Only null is rejected; no field of orderInfo is checked.
     */
    public static void saveOrder(ResupplyDao dao, OrderInfo orderInfo) {
        if (dao == null || orderInfo == null) {
            return;
        }

        dao.insertOrder(orderInfo);
    }

    public static void updateOrder(ResupplyDao dao, OrderInfo orderInfo) {
        if (dao == null || orderInfo == null) {
            return;
        }

        dao.updateOrder(orderInfo);
    }

    public static void removeOrder(ResupplyDao dao, OrderInfo orderInfo) {
        if (dao == null || orderInfo == null) {
            return;
        }

        dao.deleteOrder(orderInfo);
    }

    public static StorePurchaseData queryPurchase(ResupplyDao dao, String googleOrderId) {
        // Null here cannot be told apart from a null result returned by the DAO.
        if (dao == null || !StringUtils.isNotEmpty(googleOrderId)) {
            return null;
        }

        return dao.queryPurchase(googleOrderId);
    }

    /**
     * 保存支付流程信息到数据库
     * @param dao
     * @param transId           支付订单号
     * @param productId         商品Id
     * @param localMoney        本地货币金额
     * @param localCurrency     本地货币类型
     */
    public static void saveTransaction(ResupplyDao dao, String transId, String productId, String localMoney,
                                       String localCurrency) {
        // Only transId and productId are required; localMoney and localCurrency pass through even
        // when empty or null.
        if (dao == null
                || TextUtils.isEmpty(transId)
                || TextUtils.isEmpty(productId)) {
            return;
        }

        dao.insertTransaction(transId, productId, localMoney, localCurrency);
    }

    /**
     * 更新GP订单状态
     * @param dao
     * @param gpOrderId         GooglePlay订单Id
     * @param status            状态
     */
    public static void updateGpStatus(ResupplyDao dao, String gpOrderId, int status) {
        if (dao == null || TextUtils.isEmpty(gpOrderId)) {
            return;
        }
        // The status value is passed on unchecked.
        dao.updateGpStatus(gpOrderId, status);
    }

    public static void updateTransactionStatus(ResupplyDao dao, String transactionId, int status) {
        if (dao == null || TextUtils.isEmpty(transactionId)) {
            return;
        }

        dao.updateTransactionStatus(transactionId, status);
    }

    public static void bindOrderId(ResupplyDao dao, String transactionId, String orderId) {
        // Both ids must be non-empty before the order id is bound to the transaction.
        if (dao == null || TextUtils.isEmpty(transactionId) || TextUtils.isEmpty(orderId)) {
            return;
        }

        dao.bindOrderId(transactionId, orderId);
    }

    public static void removeTransaction(ResupplyDao dao, String transactionId) {
        if (dao == null || TextUtils.isEmpty(transactionId)) {
            return;
        }
        dao.deleteTransaction(transactionId);
    }

    public static void updatePurchaseData(ResupplyDao dao, StorePurchaseData purchaseData) {
        if (dao == null || purchaseData == null) {
            return;
        }

        // Only the order id and developer payload are used, and neither is checked for empty here,
        // unlike in updateDeveloperPayload.
        dao.updateDeveloperPayload(purchaseData.getOrderId(), purchaseData.getDeveloperPayload());
    }

    public static OrderInfo queryOrder(ResupplyDao dao, String transactionId) {
        if (dao == null || TextUtils.isEmpty(transactionId)) {
            return null;
        }
        return dao.queryOrder(transactionId);
    }

    public static void updateDeveloperPayload(ResupplyDao dao, String gpOrderId, String developerPayload) {
        // An empty payload is skipped, so this method cannot clear a stored payload.
        if (dao == null || TextUtils.isEmpty(gpOrderId) || TextUtils.isEmpty(developerPayload)) {
            return;
        }
        dao.updateDeveloperPayload(gpOrderId, developerPayload);
    }

    public static OrderInfo queryOrderByProduct(ResupplyDao dao, String productId, String purchaseTimestamp) {
        // Looks an order up by product id plus purchase timestamp string, and both must be
        // non-empty.
        if (dao == null || TextUtils.isEmpty(productId) || TextUtils.isEmpty(purchaseTimestamp)) {
            return null;
        }

        return dao.queryOrderByProduct(productId, purchaseTimestamp);
    }

    public static void removeGooglePurchase(ResupplyDao dao, String googleOrderId) {
        if (dao == null || !StringUtils.isNotEmpty(googleOrderId)) {
            return;
        }

        dao.deletePurchase(googleOrderId);
    }

    public static void savePurchase(ResupplyDao dao, StorePurchaseData purchaseData) {
        if (dao == null || purchaseData == null) {
            return;
        }

        // Inserts the whole purchase record; only a null purchaseData is rejected.
        dao.insertPurchase(purchaseData);
    }
}
