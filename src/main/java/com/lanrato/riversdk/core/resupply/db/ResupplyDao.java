package com.lanrato.riversdk.core.resupply.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the orders the SDK created (keyed by transId) and the store purchases it saw (keyed by
 * the store's order id) across launches, so undelivered purchases can be delivered again later.
 */
public class ResupplyDao {

    private static final String TAG = "ResupplyDao";

    private static final String DB_NAME = "river_resupply.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_ORDER = "resupply_order";
    private static final String TABLE_PURCHASE = "resupply_purchase";

    // resupply_order
    private static final String COL_TRANS_ID = "TRANS_ID";
    private static final String COL_ORDER_ID = "ORDER_ID";
    private static final String COL_ROLE_ID = "ROLE_ID";
    private static final String COL_ROLE_NAME = "ROLE_NAME";
    private static final String COL_ROLE_LEVEL = "ROLE_LEVEL";
    private static final String COL_SERVER_ID = "SERVER_ID";
    private static final String COL_CP_ORDER_ID = "CP_ORDER_ID";
    private static final String COL_REMARK = "REMARK";
    private static final String COL_PURCHASE_TYPE = "PURCHASE_TYPE";
    private static final String COL_LOGIN_ACCOUNT = "LOGIN_ACCOUNT";
    private static final String COL_USER_ID = "USER_ID";
    private static final String COL_PRODUCT_ID = "PRODUCT_ID";
    private static final String COL_TIMESTAMP = "TIMESTAMP";
    private static final String COL_EXT = "EXT";
    private static final String COL_CP_PRODUCT_ID = "CP_PRODUCT_ID";
    private static final String COL_TAG_CURRENCY = "TAG_CURRENCY";
    private static final String COL_TAG_MONEY = "TAG_MONEY";
    private static final String COL_PRODUCT_DESC = "PRODUCT_DESC";
    private static final String COL_LOCAL_MONEY = "LOCAL_MONEY";
    private static final String COL_LOCAL_CURRENCY = "LOCAL_CURRENCY";
    private static final String COL_REWARD = "REWARD";
    private static final String COL_STATUS = "STATUS";
    private static final String COL_PURCHASE_MODE = "PURCHASE_MODE";
    private static final String COL_PLATFORM = "PLATFORM";

    // resupply_purchase (COL_ORDER_ID, COL_PRODUCT_ID, COL_TIMESTAMP, COL_PLATFORM, COL_PURCHASE_TYPE too)
    private static final String COL_ITEM_TYPE = "ITEM_TYPE";
    private static final String COL_PACKAGE_NAME = "PACKAGE_NAME";
    private static final String COL_PURCHASE_TIME = "PURCHASE_TIME";
    private static final String COL_PURCHASE_STATE = "PURCHASE_STATE";
    private static final String COL_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    private static final String COL_PURCHASE_TOKEN = "PURCHASE_TOKEN";
    private static final String COL_SIGNATURE = "SIGNATURE";
    private static final String COL_ORIGIN_DATA = "ORIGIN_DATA";
    private static final String COL_CONSUME_STATUS = "CONSUME_STATUS";

    private final DBHelper dbHelper;

    public ResupplyDao(Context context) {
        dbHelper = new DBHelper(context.getApplicationContext());
    }

    // ==================orders==================//

    /**
     * The most recently saved orders, newest first, at most limit of them.
     */
    public synchronized List<OrderInfo> queryOrderInfos(int limit) {
        return queryOrders(null, null, "rowid DESC", String.valueOf(limit));
    }

    public synchronized OrderInfo queryOrder(String transId) {
        List<OrderInfo> orders = queryOrders(COL_TRANS_ID + "=?", new String[]{transId}, null, "1");
        return orders.isEmpty() ? null : orders.get(0);
    }

    /**
     * The latest order of the product made no later than the purchase time, for a purchase that
     * lost its developer payload. Both times are decimal strings of the same unit.
     */
    public synchronized OrderInfo queryOrderByProduct(String productId, String purchaseTimestamp) {
        List<OrderInfo> orders = queryOrders(COL_PRODUCT_ID + "=? AND CAST(" + COL_TIMESTAMP + " AS INTEGER) <= CAST(? AS INTEGER)",
                new String[]{productId, purchaseTimestamp}, "CAST(" + COL_TIMESTAMP + " AS INTEGER) DESC", "1");
        return orders.isEmpty() ? null : orders.get(0);
    }

    public synchronized long countByStatus(int status) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT COUNT(*) FROM " + TABLE_ORDER + " WHERE " + COL_STATUS + "=?",
                    new String[]{String.valueOf(status)});
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (Exception e) {
            LogHelper.e(TAG, "countByStatus error:" + e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the count oldest orders that have the status and the reward.
     */
    public synchronized void deleteOrders(int status, String reward, int count) {
        if (count <= 0) {
            return;
        }
        try {
            dbHelper.getWritableDatabase().execSQL("DELETE FROM " + TABLE_ORDER + " WHERE rowid IN (SELECT rowid FROM "
                            + TABLE_ORDER + " WHERE " + COL_STATUS + "=? AND " + COL_REWARD + "=? ORDER BY rowid ASC LIMIT ?)",
                    new Object[]{status, reward, count});
        } catch (Exception e) {
            LogHelper.e(TAG, "deleteOrders error:" + e);
        }
    }

    public synchronized void insertOrder(OrderInfo orderInfo) {
        try {
            dbHelper.getWritableDatabase().insertWithOnConflict(TABLE_ORDER, null, toValues(orderInfo),
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            LogHelper.e(TAG, "insertOrder error:" + e);
        }
    }

    public synchronized void updateOrder(OrderInfo orderInfo) {
        try {
            dbHelper.getWritableDatabase().update(TABLE_ORDER, toValues(orderInfo), COL_TRANS_ID + "=?",
                    new String[]{orderInfo.getTransId()});
        } catch (Exception e) {
            LogHelper.e(TAG, "updateOrder error:" + e);
        }
    }

    public synchronized void deleteOrder(OrderInfo orderInfo) {
        deleteTransaction(orderInfo.getTransId());
    }

    /**
     * Records the product and its local price for the transId, adding an order row if there is
     * none yet.
     */
    public synchronized void insertTransaction(String transId, String productId, String localMoney, String localCurrency) {
        ContentValues values = new ContentValues();
        values.put(COL_PRODUCT_ID, productId);
        values.put(COL_LOCAL_MONEY, localMoney);
        values.put(COL_LOCAL_CURRENCY, localCurrency);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int rows = db.update(TABLE_ORDER, values, COL_TRANS_ID + "=?", new String[]{transId});
            if (rows == 0) {
                values.put(COL_TRANS_ID, transId);
                db.insert(TABLE_ORDER, null, values);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "insertTransaction error:" + e);
        }
    }

    public synchronized void updateTransactionStatus(String transId, int status) {
        ContentValues values = new ContentValues();
        values.put(COL_STATUS, status);
        updateOrderColumns(transId, values);
    }

    /**
     * Binds the SDK order id the server gave to the transId.
     */
    public synchronized void bindOrderId(String transId, String orderId) {
        ContentValues values = new ContentValues();
        values.put(COL_ORDER_ID, orderId);
        updateOrderColumns(transId, values);
    }

    public synchronized void deleteTransaction(String transId) {
        try {
            dbHelper.getWritableDatabase().delete(TABLE_ORDER, COL_TRANS_ID + "=?", new String[]{transId});
        } catch (Exception e) {
            LogHelper.e(TAG, "deleteTransaction error:" + e);
        }
    }

    // ==================purchases==================//

    public synchronized List<StorePurchaseData> queryPurchaseDatas() {
        return queryPurchases(null, null);
    }

    public synchronized StorePurchaseData queryPurchase(String orderId) {
        List<StorePurchaseData> purchases = queryPurchases(COL_ORDER_ID + "=?", new String[]{orderId});
        return purchases.isEmpty() ? null : purchases.get(0);
    }

    public synchronized void insertPurchase(StorePurchaseData purchaseData) {
        if (purchaseData.getOrderId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COL_ORDER_ID, purchaseData.getOrderId());
        values.put(COL_PLATFORM, purchaseData.getPlatform() != null ? purchaseData.getPlatform().name() : null);
        values.put(COL_ITEM_TYPE, purchaseData.getItemType());
        values.put(COL_PACKAGE_NAME, purchaseData.getPackageName());
        values.put(COL_PRODUCT_ID, purchaseData.getProductId());
        values.put(COL_PURCHASE_TIME, purchaseData.getPurchaseTime());
        values.put(COL_PURCHASE_STATE, purchaseData.getPurchaseState());
        values.put(COL_DEVELOPER_PAYLOAD, purchaseData.getDeveloperPayload());
        values.put(COL_PURCHASE_TOKEN, purchaseData.getPurchaseToken());
        values.put(COL_SIGNATURE, purchaseData.getSignature());
        values.put(COL_ORIGIN_DATA, purchaseData.getOriginPurchaseData());
        values.put(COL_TIMESTAMP, purchaseData.getTimestamp());
        values.put(COL_CONSUME_STATUS, purchaseData.getConsumeStatus());
        values.put(COL_PURCHASE_TYPE, purchaseData.getPurchaseType());
        try {
            dbHelper.getWritableDatabase().insertWithOnConflict(TABLE_PURCHASE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            LogHelper.e(TAG, "insertPurchase error:" + e);
        }
    }

    public synchronized void deletePurchase(String orderId) {
        try {
            dbHelper.getWritableDatabase().delete(TABLE_PURCHASE, COL_ORDER_ID + "=?", new String[]{orderId});
        } catch (Exception e) {
            LogHelper.e(TAG, "deletePurchase error:" + e);
        }
    }

    /**
     * Sets the consume status of the store purchase.
     */
    public synchronized void updateGpStatus(String orderId, int status) {
        ContentValues values = new ContentValues();
        values.put(COL_CONSUME_STATUS, status);
        updatePurchaseColumns(orderId, values);
    }

    public synchronized void updateDeveloperPayload(String orderId, String developerPayload) {
        ContentValues values = new ContentValues();
        values.put(COL_DEVELOPER_PAYLOAD, developerPayload);
        updatePurchaseColumns(orderId, values);
    }

    // ==================helpers==================//

    private void updateOrderColumns(String transId, ContentValues values) {
        try {
            dbHelper.getWritableDatabase().update(TABLE_ORDER, values, COL_TRANS_ID + "=?", new String[]{transId});
        } catch (Exception e) {
            LogHelper.e(TAG, "update order error:" + e);
        }
    }

    private void updatePurchaseColumns(String orderId, ContentValues values) {
        try {
            dbHelper.getWritableDatabase().update(TABLE_PURCHASE, values, COL_ORDER_ID + "=?", new String[]{orderId});
        } catch (Exception e) {
            LogHelper.e(TAG, "update purchase error:" + e);
        }
    }

    private static ContentValues toValues(OrderInfo orderInfo) {
        ContentValues values = new ContentValues();
        values.put(COL_TRANS_ID, orderInfo.getTransId());
        values.put(COL_ORDER_ID, orderInfo.getOrderId());
        values.put(COL_ROLE_ID, orderInfo.getRoleId());
        values.put(COL_ROLE_NAME, orderInfo.getRoleName());
        values.put(COL_ROLE_LEVEL, orderInfo.getRoleLevel());
        values.put(COL_SERVER_ID, orderInfo.getServerId());
        values.put(COL_CP_ORDER_ID, orderInfo.getCpOrderId());
        values.put(COL_REMARK, orderInfo.getRemark());
        values.put(COL_PURCHASE_TYPE, orderInfo.getPurchaseType());
        values.put(COL_LOGIN_ACCOUNT, orderInfo.getLoginAccount());
        values.put(COL_USER_ID, orderInfo.getUserId());
        values.put(COL_PRODUCT_ID, orderInfo.getProductId());
        values.put(COL_TIMESTAMP, orderInfo.getTimestamp());
        values.put(COL_EXT, orderInfo.getExt());
        values.put(COL_CP_PRODUCT_ID, orderInfo.getCpProductId());
        values.put(COL_TAG_CURRENCY, orderInfo.getTagCurrency());
        values.put(COL_TAG_MONEY, orderInfo.getTagMoney());
        values.put(COL_PRODUCT_DESC, orderInfo.getProductDesc());
        PurchaseProductDetails details = orderInfo.getProductDetails();
        if (details != null) {
            values.put(COL_LOCAL_MONEY, details.getPriceMicros());
            values.put(COL_LOCAL_CURRENCY, details.getCurrencyCode());
        }
        values.put(COL_REWARD, orderInfo.getReward());
        values.put(COL_STATUS, orderInfo.getStatus());
        values.put(COL_PURCHASE_MODE, orderInfo.getPurchaseMode());
        values.put(COL_PLATFORM, orderInfo.getPlatform() != null ? orderInfo.getPlatform().name() : null);
        return values;
    }

    private List<OrderInfo> queryOrders(String selection, String[] args, String orderBy, String limit) {
        List<OrderInfo> orders = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().query(TABLE_ORDER, null, selection, args, null, null, orderBy, limit);
            while (cursor.moveToNext()) {
                orders.add(readOrder(cursor));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "queryOrders error:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orders;
    }

    private static OrderInfo readOrder(Cursor cursor) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setTransId(getString(cursor, COL_TRANS_ID, ""));
        orderInfo.setOrderId(getString(cursor, COL_ORDER_ID, ""));
        orderInfo.setRoleId(getString(cursor, COL_ROLE_ID, null));
        orderInfo.setRoleName(getString(cursor, COL_ROLE_NAME, null));
        orderInfo.setRoleLevel(getString(cursor, COL_ROLE_LEVEL, null));
        orderInfo.setServerId(getString(cursor, COL_SERVER_ID, null));
        orderInfo.setCpOrderId(getString(cursor, COL_CP_ORDER_ID, null));
        orderInfo.setRemark(getString(cursor, COL_REMARK, null));
        orderInfo.setPurchaseType(getInt(cursor, COL_PURCHASE_TYPE, 1));
        orderInfo.setLoginAccount(getString(cursor, COL_LOGIN_ACCOUNT, null));
        orderInfo.setUserId(getString(cursor, COL_USER_ID, null));
        orderInfo.setProductId(getString(cursor, COL_PRODUCT_ID, null));
        orderInfo.setTimestamp(getString(cursor, COL_TIMESTAMP, null));
        orderInfo.setExt(getString(cursor, COL_EXT, null));
        orderInfo.setCpProductId(getString(cursor, COL_CP_PRODUCT_ID, ""));
        orderInfo.setTagCurrency(getString(cursor, COL_TAG_CURRENCY, ""));
        orderInfo.setTagMoney(getString(cursor, COL_TAG_MONEY, ""));
        orderInfo.setProductDesc(getString(cursor, COL_PRODUCT_DESC, ""));
        orderInfo.setReward(getString(cursor, COL_REWARD, "0"));
        orderInfo.setStatus(getInt(cursor, COL_STATUS, -1));
        orderInfo.setPurchaseMode(getString(cursor, COL_PURCHASE_MODE, "1"));
        PlatformInfo.Platform platform = toPlatform(getString(cursor, COL_PLATFORM, null));
        orderInfo.setPlatform(platform);
        String localMoney = getString(cursor, COL_LOCAL_MONEY, null);
        String localCurrency = getString(cursor, COL_LOCAL_CURRENCY, null);
        if (!TextUtils.isEmpty(localMoney) || !TextUtils.isEmpty(localCurrency)) {
            PurchaseProductDetails details = new PurchaseProductDetails(platform);
            details.setProductId(orderInfo.getProductId());
            details.setPriceMicros(localMoney);
            details.setCurrencyCode(localCurrency);
            orderInfo.setProductDetails(details);
        }
        return orderInfo;
    }

    private List<StorePurchaseData> queryPurchases(String selection, String[] args) {
        List<StorePurchaseData> purchases = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().query(TABLE_PURCHASE, null, selection, args, null, null, "rowid ASC");
            while (cursor.moveToNext()) {
                StorePurchaseData data = new StorePurchaseData(toPlatform(getString(cursor, COL_PLATFORM, null)));
                data.setOrderId(getString(cursor, COL_ORDER_ID, null));
                data.setItemType(getString(cursor, COL_ITEM_TYPE, null));
                data.setPackageName(getString(cursor, COL_PACKAGE_NAME, null));
                data.setProductId(getString(cursor, COL_PRODUCT_ID, null));
                data.setPurchaseTime(getString(cursor, COL_PURCHASE_TIME, null));
                data.setPurchaseState(getInt(cursor, COL_PURCHASE_STATE, 0));
                data.setDeveloperPayload(getString(cursor, COL_DEVELOPER_PAYLOAD, null));
                data.setPurchaseToken(getString(cursor, COL_PURCHASE_TOKEN, null));
                data.setSignature(getString(cursor, COL_SIGNATURE, null));
                data.setOriginPurchaseData(getString(cursor, COL_ORIGIN_DATA, null));
                data.setTimestamp(getString(cursor, COL_TIMESTAMP, null));
                data.setConsumeStatus(getInt(cursor, COL_CONSUME_STATUS, 0));
                data.setPurchaseType(getInt(cursor, COL_PURCHASE_TYPE, 1));
                purchases.add(data);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "queryPurchases error:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return purchases;
    }

    private static PlatformInfo.Platform toPlatform(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            return PlatformInfo.Platform.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String getString(Cursor cursor, String column, String defaultValue) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return defaultValue;
        }
        return cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String column, int defaultValue) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return defaultValue;
        }
        return cursor.getInt(index);
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ORDER + " ("
                    + COL_TRANS_ID + " TEXT PRIMARY KEY, "
                    + COL_ORDER_ID + " TEXT, "
                    + COL_ROLE_ID + " TEXT, "
                    + COL_ROLE_NAME + " TEXT, "
                    + COL_ROLE_LEVEL + " TEXT, "
                    + COL_SERVER_ID + " TEXT, "
                    + COL_CP_ORDER_ID + " TEXT, "
                    + COL_REMARK + " TEXT, "
                    + COL_PURCHASE_TYPE + " INTEGER, "
                    + COL_LOGIN_ACCOUNT + " TEXT, "
                    + COL_USER_ID + " TEXT, "
                    + COL_PRODUCT_ID + " TEXT, "
                    + COL_TIMESTAMP + " TEXT, "
                    + COL_EXT + " TEXT, "
                    + COL_CP_PRODUCT_ID + " TEXT, "
                    + COL_TAG_CURRENCY + " TEXT, "
                    + COL_TAG_MONEY + " TEXT, "
                    + COL_PRODUCT_DESC + " TEXT, "
                    + COL_LOCAL_MONEY + " TEXT, "
                    + COL_LOCAL_CURRENCY + " TEXT, "
                    + COL_REWARD + " TEXT DEFAULT '0', "
                    + COL_STATUS + " INTEGER DEFAULT -1, "
                    + COL_PURCHASE_MODE + " TEXT, "
                    + COL_PLATFORM + " TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PURCHASE + " ("
                    + COL_ORDER_ID + " TEXT PRIMARY KEY, "
                    + COL_PLATFORM + " TEXT, "
                    + COL_ITEM_TYPE + " TEXT, "
                    + COL_PACKAGE_NAME + " TEXT, "
                    + COL_PRODUCT_ID + " TEXT, "
                    + COL_PURCHASE_TIME + " TEXT, "
                    + COL_PURCHASE_STATE + " INTEGER, "
                    + COL_DEVELOPER_PAYLOAD + " TEXT, "
                    + COL_PURCHASE_TOKEN + " TEXT, "
                    + COL_SIGNATURE + " TEXT, "
                    + COL_ORIGIN_DATA + " TEXT, "
                    + COL_TIMESTAMP + " TEXT, "
                    + COL_CONSUME_STATUS + " INTEGER, "
                    + COL_PURCHASE_TYPE + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
