/*
 * Keeps store purchases and their orders in two in-memory maps backed by a db, and redelivers
 * purchases whose orders are not yet delivered. Public methods mostly hand their work to one
 * single-thread executor, where the private Sync methods run in the order they were queued.
 * Purchases go into a deque as deliver tasks, through addTask, addTaskBatch, init or a
 * user-confirmed resupply. dispatchNextTask then runs those tasks one after another on the current
 * thread. Each server result rewrites the order's status and either deletes the delivered records,
 * re-queues the task or stores the status. init creates the dao that all db steps use; calls made
 * before it pass a null dao to the db helpers.
 */
package com.lanrato.riversdk.resupply2;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.ServerAction;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.db.ResupplyDao;
import com.lanrato.riversdk.v.DeliverTask;
import com.lanrato.riversdk.v.RetryDeliverTask;
import com.lanrato.riversdk.purchase3.PurchaseBusinessFactory;
import com.lanrato.riversdk.purchase3.PurchaseUtils;
import com.lanrato.riversdk.resupply.ResupplyCallback;
import com.lanrato.riversdk.resupply.ResupplyContactCallback;
import com.lanrato.riversdk.resupply.ResupplyErrorCallback;
import com.lanrato.riversdk.resupply3.ResupplyDbHelper;
import com.lanrato.riversdk.u.ResupplyInfo;
import com.lanrato.riversdk.u.ResupplyResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

public class ResupplyPlugin {
    private static final String TAG = "ResupplyPlugin";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor has finished.
     */
    private static volatile ResupplyPlugin instance = null;
    /**
     * Fifteen days in milliseconds, 15*24*60*60*1000 = 1,296,000,000; buildDeliverTask only logs
     * when a purchase is at least this old.
     */
    private static final long PENDING_EXPIRE_MS = 15L * 24 * 60 * 60 * 1000;
    /**
     * A failed task is put back at the tail of the deque only while its getResupplyTime() is below
     * 2.
     */
    private static final int MAX_RETRY_TIMES = 2;

    // 内存中只保存20条
    private static final int MAX_MEMORY_ORDERS = 20;
    // 上次查询 订购信息的最大条数 15 条
    private static final int QUERY_LIMIT = 15;

    // 每次清理最大数量，最多删除10条记录
    private static final int MAX_CLEAN_COUNT = 10;

    /**
     * Held only around trimOrderInfoMemory, so two threads putting orders cannot evict from the
     * map at the same time.
     */
    private final Object lock = new Object();
    /**
     * The head takes user-confirmed retries (offerFirst) and the tail takes restored and failed
     * tasks; duplicate checks use contains, so they rely on DeliverTask's equals.
     */
    private final Deque<DeliverTask> deliverQueue = new LinkedBlockingDeque<>();
    /**
     * A task is in here only while its run() call is executing; dispatchNextTask drops a polled
     * task equal to one that is still running.
     */
    private final Queue<DeliverTask> runningTasks = new ConcurrentLinkedQueue<>();
    // key: transId value: OrderInfo
    private final Map<String, OrderInfo> orderInfoMap = new ConcurrentHashMap<>(32);
    /**
     * Keyed by the store order id; each value's developer payload is the transId that links it to
     * orderInfoMap.
     */
    private final Map<String, StorePurchaseData> purchaseDataMap = new ConcurrentHashMap<>();
    /**
     * Runs the plugin's queued work one at a time in the order it was queued, so a later write
     * (a purchase's consume status after the purchase itself) never lands before an earlier one.
     */
    private final Executor executor = Executors.newSingleThreadExecutor(TaskExecutor.THREAD_FACTORY);
    /**
     * Assigned once in init on the caller's thread, before any executor work that reads it is
     * queued.
     */
    private ResupplyDao dbHelper;

    /**
     * Lets a caller choose the DeliverTask type built for each purchase; a null factory or a null
     * result falls back to DEFAULT_FACTORY.
     */
    public interface TaskFactory {
        DeliverTask create(String gpOrderId, ResupplyInfo resupplyInfo);
    }

    private static final TaskFactory DEFAULT_FACTORY = new TaskFactory() {
        @Override
        public DeliverTask create(String gpOrderId, ResupplyInfo resupplyInfo) {
            return new DeliverTask(gpOrderId, resupplyInfo);
        }
    };


    private ResupplyPlugin() {
    }


    public static ResupplyPlugin getInstance() {
        if (instance == null) {
            synchronized (ResupplyPlugin.class) {
                if (instance == null) {
                    instance = new ResupplyPlugin();
                }
            }
        }
        return instance;
    }


    /**
     * 从db 加载之前的订单信息
     */
    private void loadOrderInfosFromDb() {
        if (dbHelper != null) {
            List<OrderInfo> orderInfos = dbHelper.queryOrderInfos(QUERY_LIMIT);
            if (orderInfos == null || orderInfos.size() == 0) {
                return;
            }
            for (OrderInfo orderInfo : orderInfos) {
                orderInfoMap.put(orderInfo.getTransId(), orderInfo);
            }
        }
    }

    /**
     * 订单 数据 从db加载
     */
    private void loadPurchaseDataFromDb() {
        if (dbHelper != null) {
            List<StorePurchaseData> storeList = dbHelper.queryPurchaseDatas();
            if (storeList == null || storeList.size() == 0) {
                return;
            }
            for (StorePurchaseData storePurchaseData : storeList) {
                purchaseDataMap.put(storePurchaseData.getOrderId(), storePurchaseData);
            }
        }
    }

    private boolean isDeliverQueueEmpty() {
        return deliverQueue.isEmpty();
    }

    /**
     * Sorts by OrderInfo's natural order and walks from the last element backwards, removing at
     * most MAX_CLEAN_COUNT orders with status -1. Orders with any other status are never evicted,
     * so the map can stay above 20. For example, 20 entries of which 3 have status -1 shrink to
     * 17.
     */
    private void trimOrderInfoMemory() {
        List<OrderInfo> orderInfoList = new ArrayList<>();
        orderInfoList.addAll(orderInfoMap.values());
        Collections.sort(orderInfoList);
        int count = 0;
        for (int i = orderInfoList.size() - 1; i >= 0 && count != MAX_CLEAN_COUNT; i--) {
            OrderInfo orderInfo = orderInfoList.get(i);
            if (orderInfo.getStatus() == -1) {
                orderInfoMap.remove(orderInfo.getTransId());
                count++;
            }
        }
    }

    /**
     * Inserts only when the db has no row for the transId. It returns true on insert and false
     * when a row already exists, and syncOrderByTransId uses false to switch to an update.
     */
    private boolean saveOrderInfoSync(OrderInfo orderInfo) {
        LogHelper.d(TAG, "saveOrderInfoSync orderInfo=" + orderInfo);
        if (ResupplyDbHelper.queryOrder(dbHelper, orderInfo.getTransId()) == null) {
            ResupplyDbHelper.saveOrder(dbHelper, orderInfo);
            return true;
        }
        return false;
    }

    /**
     * 保存订单信息
     *
     * @param orderInfo 依赖的普通支付数据（订购必要字段信息需要先由普通支付保存）
     */
    public void saveOrderInfoIfNeed(OrderInfo orderInfo) {
        LogHelper.d(TAG, "saveOrderInfoIfNeed orderInfo=" + orderInfo);
        // An invalid order is null or not isComplete(); such orders are neither cached nor stored.
        if (!isOrderInfoValid(orderInfo)) {
            LogHelper.d(TAG, "saveOrderInfoIfNeed orderInfo invalid!!!");
            return;
        }
        // The memory entry is made before the db insert is queued, so a second call with the same
        // transId returns here even while the first insert is still pending.
        if (orderInfoMap.containsKey(orderInfo.getTransId())) {
            LogHelper.d(TAG, "saveOrderInfoIfNeed orderInfo already put!!!");
            return;
        }
        putOrderInfoInMemory(orderInfo);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                saveOrderInfoSync(orderInfo);
            }
        });
    }



    private boolean isTransIdValid(String transId) {
        return PurchaseUtils.isAsyncTransId(transId);
    }



    /**
     * 获取订单信息
     *
     * @return List<OrderInfo>
     */
    public List<OrderInfo> getUndeliveredOrderInfos() {
        List<OrderInfo> orderInfos = new ArrayList<>();
        List<StorePurchaseData> storePurchaseDatas = new ArrayList<>();
        if (purchaseDataMap.size() == 0) {
            return orderInfos;
        }
        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataMap.entrySet()) {
            StorePurchaseData storePurchaseData = entry.getValue();
            String transId = storePurchaseData.getDeveloperPayload();
            OrderInfo orderInfo = orderInfoMap.get(transId);
            if (orderInfo != null && orderInfo.getStatus() < 1) {
                storePurchaseDatas.add(storePurchaseData);
                orderInfos.add(orderInfo);
            }
        }
        if (storePurchaseDatas.size() > 0) {
            addTaskBatch(storePurchaseDatas);
        }
        return orderInfos;
    }

    private ServerAction getPurchaseHandler(String purchaseMode) {
        return PurchaseBusinessFactory.getBusinessByMode(purchaseMode);
    }

    /**
     * Keeps at most MAX_MEMORY_ORDERS status -1 orders in the db. For example, 27 such rows give
     * deleteNums = 7.
     */
    private void trimDbOrderInfos() {
        int dbCount = (int) dbHelper.countByStatus(-1);
        if (dbCount > MAX_MEMORY_ORDERS) {
            int deleteNums = dbCount - MAX_MEMORY_ORDERS;
            dbHelper.deleteOrders(-1, "0", deleteNums);
        }
    }

    /**
     * Deletes, from memory and db, each purchase whose order is delivered (status >= 1), is
     * consumed and has reward "0". Removing entries while iterating is allowed because
     * ConcurrentHashMap iterators are weakly consistent and do not throw
     * ConcurrentModificationException.
     */
    private void clearDeliveredPurchases() {
        if (purchaseDataMap.size() == 0) {
            return;
        }
        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataMap.entrySet()) {
            StorePurchaseData storePurchaseData = entry.getValue();
            String transId = storePurchaseData.getDeveloperPayload();
            // Falls back to the db when the order is not in memory, so delivered purchases are
            // cleared even after the order was trimmed from the map.
            OrderInfo orderInfo = getOrderInfoByTransId(transId);
            if (orderInfo != null && orderInfo.getStatus() >= 1
                    && storePurchaseData.isConsumed()
                    && "0".equals(orderInfo.getReward())
            ) {
                removeOrderAndDataSync(transId, entry.getKey());
            }
        }
    }

    /**
     * Runs on the executor. If the db has no row, it goes through saveOrderInfoIfNeed, which does
     * nothing when the transId is already in memory. Otherwise it fills in product details only
     * when the stored order lacks valid ones and the given order has them, and then writes the
     * status, which updateOrderStatusSync ignores outside -1..2.
     */
    public void updateOrderStatusOrInsert(final OrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderStatusOrInsert orderInfo=" + orderInfo);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (orderInfo == null) {
                    return;
                }
                OrderInfo dbOrderInfo = ResupplyDbHelper.queryOrder(dbHelper, orderInfo.getTransId());
                if (dbOrderInfo == null) {
                    saveOrderInfoIfNeed(orderInfo);
                } else {
                    if (!hasValidProductDetails(dbOrderInfo)
                            && hasValidProductDetails(orderInfo)) {
                        ResupplyDbHelper.saveTransaction(dbHelper,
                                orderInfo.getTransId(),
                                orderInfo.getProductId(),
                                orderInfo.getProductDetails().getPriceMicros(),
                                orderInfo.getProductDetails().getCurrencyCode());
                    }
                    updateOrderStatusSync(orderInfo.getTransId(), orderInfo.getStatus());
                }
            }
        });
    }

    /**
     * Reads the purchase's timestamp, or its purchaseTime when the timestamp is empty, as epoch
     * milliseconds. A value that does not parse counts as not expired. For example, a purchase 16
     * days old gives 1,382,400,000 >= 1,296,000,000, so it returns true.
     */
    private boolean isPendingOrderExpired(StorePurchaseData storePurchaseData) {
        if (storePurchaseData == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        String timestamp = storePurchaseData.getTimestamp();
        if (StringUtils.isEmpty(timestamp)) {
            timestamp = storePurchaseData.getPurchaseTime();
        }
        try {
            long purchaseTimestamp = Long.parseLong(timestamp);
            return (now - purchaseTimestamp) >= PENDING_EXPIRE_MS;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An order id not yet in memory is saved as a whole record, which carries its consume status.
     * A known one has only its status updated in memory and db.
     */
    private void updateConsumeStatusSync(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "updateConsumeStatusSync storePurchaseData=" + storePurchaseData);

        if (storePurchaseData != null && !StringUtils.isEmpty(storePurchaseData.getOrderId())) {
            if (purchaseDataMap.get(storePurchaseData.getOrderId()) == null) {
                savePurchaseDataSync(storePurchaseData);
            } else {
                updateConsumeStatusSync(storePurchaseData.getOrderId(), storePurchaseData.getConsumeStatus());
            }
        }
    }

    /**
     * Writes memory before the db, so lookups on the executor see the purchase even if the db
     * write fails.
     */
    private void savePurchaseDataSync(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "saveStorePurchaseDataSync storePurchaseData=" + storePurchaseData);
        if (storePurchaseData != null && !StringUtils.isEmpty(storePurchaseData.getOrderId())) {
            purchaseDataMap.put(storePurchaseData.getOrderId(), storePurchaseData);
            ResupplyDbHelper.savePurchase(dbHelper, storePurchaseData);
        }
    }

    /**
     * Caches the order with its filled-in role fields and passes it to
     * ResupplyDbHelper.removeOrder; incomplete orders are skipped.
     */
    private void updateOrderRoleInfoSync(OrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderRoleInfoSync orderInfo=" + orderInfo);
        if (!isOrderInfoValid(orderInfo)) {
            return;
        }
        putOrderInfoInMemory(orderInfo);
        ResupplyDbHelper.removeOrder(dbHelper, orderInfo);
    }

    /**
     * The returned mode chooses the ServerAction through PurchaseBusinessFactory. No order gives
     * "1". An order with an empty mode and an async transId in the purchase's payload gives "2".
     * Otherwise the order's mode is returned as is, even when it is empty.
     */
    private String resolveOrderStatus(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        String status = orderInfo != null ? orderInfo.getPurchaseMode() : "1";
        if (StringUtils.isEmpty(status) && isTransIdValid(storePurchaseData.getDeveloperPayload())) {
            status = "2";
        }
        return status;
    }

    /**
     * 更新sdkOrderId
     *
     * @param transId  transId
     * @param orderId orderId
     */
    public void updateSdkOrderIdAsync(final String transId, final String orderId) {
        LogHelper.d(TAG, "updateSDKOrderIdAsync transId=" + transId
                + " orderId=" + orderId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ResupplyDbHelper.bindOrderId(dbHelper, transId, orderId);
            }
        });
    }

    /**
     * The argument is used as the transId key of orderInfoMap and is passed to removeTransaction.
     */
    private void removeOrderInfoSync(String sdkOrderId) {
        LogHelper.d(TAG, "removeOrderInfoSync sdkOrderId=" + sdkOrderId);
        if (StringUtils.isEmpty(sdkOrderId)) {
            return;
        }
        orderInfoMap.remove(sdkOrderId);
        ResupplyDbHelper.removeTransaction(dbHelper, sdkOrderId);
    }

    public void removeOrderInfo(String sdkOrderId) {
        final String fixSdkOrderId = sdkOrderId;
        LogHelper.d(TAG, "removeOrderInfo sdkOrderId=" + fixSdkOrderId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                removeOrderInfoSync(fixSdkOrderId);
            }
        });
    }

    /**
     * 保存购买数据
     */
    public void savePurchaseData(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "saveStorePurchaseData storePurchaseData=" + storePurchaseData);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                savePurchaseDataSync(storePurchaseData);
            }
        });
    }

    /**
     * Polls the head of the deque; an empty deque ends the dispatch chain. A task equal to one
     * already running is dropped, not put back. Otherwise runDeliverTask runs it and calls back
     * here when done, so one call drains the whole deque on the current thread.
     */
    private void dispatchNextTask() {
        LogHelper.d(TAG, "dispatchTask");
        LogHelper.e(TAG, "dispatchTask remain size:" + deliverQueue.size());
        DeliverTask runnable = deliverQueue.pollFirst();
        if (runnable == null) {
            return;
        }
        if (runningTasks.contains(runnable)) {
            LogHelper.e(TAG, "DeliverTask is running!!!");
            LogHelper.e(TAG, "deliverTask:" + StringUtils.toJson(runnable));
            return;
        }
        runDeliverTask(runnable);
    }

    /**
     * Posts the drain onto the executor so that it runs after db writes already queued there.
     */
    private void scheduleDispatch() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                dispatchNextTask();
            }
        });
    }

    /**
     * The purchase and order records are deleted only when the purchase is not pending, is
     * consumed, has reward "0", and its order is delivered (status >= 1) or missing (-100). In
     * every other case the status is written. A missing order's -100 is then rejected by
     * updateOrderStatusSync's -1..2 range check, so nothing is stored.
     */
    private void handleResupplySuccess(ResupplyResult serverResult, ResupplyInfo resupplyInfo) {
        LogHelper.d(TAG, "resupplySuccess serverResult=" + serverResult + " resupplyInfo=" + resupplyInfo);
        if (resupplyInfo == null || resupplyInfo.getStorePurchaseData() == null) {
            return;
        }
        // 没有订单信息时按 -100 处理
        int status = resupplyInfo.getOrderInfo() == null ? -100 : resupplyInfo.getOrderInfo().getStatus();
        String reward = resupplyInfo.getOrderInfo() == null ? "0" : resupplyInfo.getOrderInfo().getReward();
        StorePurchaseData data = resupplyInfo.getStorePurchaseData();
        if (!data.isPendingOrder() && data.isConsumed() && (status >= 1 || status == -100) && "0".equals(reward)) {
            removeOrderAndDataSync(data.getDeveloperPayload(), data.getOrderId());
        } else {
            updateOrderStatusSync(data.getDeveloperPayload(), status);
        }
    }

    /**
     * Runs on the caller's thread, not the executor. The db update happens even when the order id
     * is not in memory.
     */
    public void bindDeveloperPayload(String orderId, String developerPayload) {
        if (purchaseDataMap.get(orderId) != null) {
            purchaseDataMap.get(orderId).setDeveloperPayload(developerPayload);
        }
        ResupplyDbHelper.updateDeveloperPayload(dbHelper, orderId, developerPayload);
    }

    /**
     * Trims only when the size equals MAX_MEMORY_ORDERS exactly, and also when the transId is
     * already a key and would simply be replaced.
     */
    private void putOrderInfoInMemory(OrderInfo orderInfo) {
        LogHelper.d(TAG, "putOrderInfoInMemory orderInfo=" + orderInfo);
        if (!isOrderInfoValid(orderInfo)) {
            return;
        }
        if (orderInfoMap.size() == MAX_MEMORY_ORDERS) {
            synchronized (lock) {
                trimOrderInfoMemory();
            }
        }
        orderInfoMap.put(orderInfo.getTransId(), orderInfo);
    }

    /**
     * Maps the server code onto the order's status in place: 1 to 1, 10001 to 0, 20060 to 2 and
     * anything else to -1. When the order came from orderInfoMap, this also changes the cached
     * object.
     */
    private void applyServerResult(ResupplyResult serverResult, OrderInfo orderInfo) {
        if (orderInfo == null) {
            return;
        }
        // 服务器返回码映射为订单状态
        switch (serverResult.getCode()) {
            case 1:
                orderInfo.setStatus(1);
                break;
            case 10001:
                orderInfo.setStatus(0);
                break;
            case 20060:
                orderInfo.setStatus(2);
                break;
            default:
                orderInfo.setStatus(-1);
                break;
        }
    }

    /**
     * Appends to the tail without dispatching. buildDeliverTask returns null only for orders
     * already delivered, and an equal task already queued is skipped.
     */
    private void addDeliverTask(StorePurchaseData storePurchaseData, TaskFactory factory) {
        LogHelper.d(TAG, "addDeliverTask storePurchaseData=" + storePurchaseData
                + " factory=" + factory);
        DeliverTask deliverTask = buildDeliverTask(storePurchaseData, factory);
        if (deliverTask == null) {
            return;
        }
        if (deliverQueue.contains(deliverTask)) {
            LogHelper.w(TAG, "DeliverTask already in queue!!!" + storePurchaseData.getDeveloperPayload());
            return;
        }
        LogHelper.i(TAG, "DeliverTask:" + StringUtils.toJson(deliverTask));
        deliverQueue.offer(deliverTask);
    }

    /**
     * Holds the activity through a WeakReference so the queued task does not keep it strongly
     * reachable. It builds a RetryDeliverTask, puts it at the head of the deque and starts
     * dispatch on the executor. If an equal task is already queued, it returns without registering
     * the callback, so the caller hears nothing.
     */
    private void addResupplyTask(Activity activity, StorePurchaseData storePurchaseData,
                                 ResupplyContactCallback<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "addResupplyTask activity=" + activity
                + " storePurchaseData=" + storePurchaseData
                + " contactServiceAction=" + contactServiceAction);

        final WeakReference<Activity> weakReference = new WeakReference<>(activity);
        final StorePurchaseData fixPurchaseData = storePurchaseData;
        final ResupplyContactCallback<JSONObject> fixCallback = contactServiceAction;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DeliverTask deliverTask = buildDeliverTask(fixPurchaseData, new TaskFactory() {
                    @Override
                    public DeliverTask create(String gpOrderId, ResupplyInfo resupplyInfo) {
                        return new RetryDeliverTask(gpOrderId, resupplyInfo);
                    }
                });
                if (deliverTask == null) {
                    return;
                }
                if (deliverQueue.contains(deliverTask)) {
                    LogHelper.w(TAG, "DeliverTask already in queue!!!" + fixPurchaseData.getDeveloperPayload());
                    return;
                }
                deliverTask.registerCallback(new ResupplyCallbackWrapper(weakReference, fixCallback));
                deliverQueue.offerFirst(deliverTask);
                dispatchNextTask();
            }
        });
    }

    private void removePurchaseDataSync(String orderId) {
        LogHelper.d(TAG, "removeStorePurchaseDataSync googleOrderId=" + orderId);
        if (StringUtils.isEmpty(orderId)) {
            return;
        }
        purchaseDataMap.remove(orderId);
        ResupplyDbHelper.removeGooglePurchase(dbHelper, orderId);
    }

    /**
     * Accepts only statuses -1..2, so -100 or 3 change nothing. It updates the cached order if
     * there is one and writes the db either way.
     */
    private void updateOrderStatusSync(String transId, int orderStatus) {
        LogHelper.d(TAG, "updateOrderStatusSync transId=" + transId + " status=" + orderStatus);
        if (StringUtils.isEmpty(transId) || orderStatus < -1 || orderStatus > 2) {
            return;
        }
        if (orderInfoMap.get(transId) != null) {
            orderInfoMap.get(transId).setStatus(orderStatus);
        }
        ResupplyDbHelper.updateTransactionStatus(dbHelper, transId, orderStatus);
    }

    /**
     * A purchase already in memory by order id is ignored. Otherwise it is saved, tasks are
     * rebuilt for every stored purchase (equal tasks already queued are skipped) and draining
     * starts on the executor thread.
     */
    public void addTask(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "addTask storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null) {
            return;
        }
        final StorePurchaseData fixStorePurchaseData = storePurchaseData;
        Runnable addTaskRunnable = new Runnable() {
            @Override
            public void run() {
                if (purchaseDataMap.containsKey(fixStorePurchaseData.getOrderId())) {
                    return;
                }
                savePurchaseDataSync(fixStorePurchaseData);
                restorePendingTasks(null);
                dispatchNextTask();
            }
        };
        executor.execute(addTaskRunnable);
    }

    /**
     * 初始化数据
     */
    public void init(Context context) {
        LogHelper.d(TAG, "init context=" + context);
        dbHelper = new ResupplyDao(context);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadPurchaseDataFromDb();
                loadOrderInfosFromDb();
                restorePendingTasks(null);
                trimDbOrderInfos();
            }
        });
    }

    private void removeOrderAndDataSync(String transId, String orderId) {
        LogHelper.d(TAG, "removeOrderAndDataSync developerPayload=" + transId + " gpOrderId=" + orderId);
        removeOrderInfoSync(transId);
        removePurchaseDataSync(orderId);
    }

    /**
     * Acts only when the purchase has no developer payload. It looks up an order in the db by
     * product id and timestamp, falling back to purchaseTime. A complete match gets its transId
     * written into the purchase, the cache and, when the map holds an equal value, the stored
     * copy. The queried order is returned even when it is incomplete.
     */
    private OrderInfo fixMissingDeveloperPayload(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "fixMissingDevPayload storePurchaseData=" + storePurchaseData);
        OrderInfo orderInfo = null;
        if (StringUtils.isEmpty(storePurchaseData.getDeveloperPayload())) {
            String productId = storePurchaseData.getProductId();
            String timestamp = storePurchaseData.getTimestamp();
            if (StringUtils.isEmpty(timestamp)) {
                timestamp = storePurchaseData.getPurchaseTime();
            }
            orderInfo = ResupplyDbHelper.queryOrderByProduct(dbHelper, productId, timestamp);
            if (isOrderInfoValid(orderInfo) ) {
                storePurchaseData.setDeveloperPayload(orderInfo.getTransId());
                putOrderInfoInMemory(orderInfo);
                // containsValue compares by equals, so the stored copy is updated only when an
                // equal purchase object is in the map under any key.
                if (purchaseDataMap.containsValue(storePurchaseData)) {
                    purchaseDataMap.get(storePurchaseData.getOrderId()).setDeveloperPayload(orderInfo.getTransId());
                }
            }
        }
        return orderInfo;
    }

    /**
     * Clears delivered purchases first so they never get tasks, then offers one task per remaining
     * purchase to the tail of the deque.
     */
    private void restorePendingTasks(TaskFactory factory) {
        clearDeliveredPurchases();
        if (purchaseDataMap.size() > 0) {
            for (Map.Entry<String, StorePurchaseData> entry : purchaseDataMap.entrySet()) {
                StorePurchaseData storePurchaseData = entry.getValue();
                addDeliverTask(storePurchaseData, factory);
            }
        }
    }

    /**
     * Maps the contact dialog's outcome onto the callback: cancel to onResupplyCancel, confirm to
     * onContactService, and an error to onResupplyFailure with the deliver error that opened the
     * dialog.
     */
    private void showRemindDialog(Activity activity, String originalError, ResupplyInfo resupplyInfo,
                                  final ResupplyContactCallback<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "showRemindDialog activity=" + activity
                + " originalError=" + originalError
                + " resupplyInfo=" + resupplyInfo
                + " contactServiceAction=" + contactServiceAction);

        ResupplyHelper.asyncContactService(activity, new ResupplyErrorCallback() {
            @Override
            public void onCancel() {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyCancel();
                }
            }

            @Override
            public void onConfirm() {
                if (contactServiceAction != null) {
                    contactServiceAction.onContactService();
                }
            }

            @Override
            public void onError(Exception e) {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(originalError, resupplyInfo);
                }
            }
        });
    }

    private boolean isOrderInfoValid(OrderInfo orderInfo) {
        return orderInfo != null && orderInfo.isComplete();
    }

    /**
     * Finds the order by payload, or recovers the payload from the db when it is empty. With a
     * payload, a missing order becomes a stub queued for saving, which saveOrderInfoIfNeed drops
     * unless it is complete; an incomplete order is filled in and updated. A delivered order
     * yields null, and its records are removed when the purchase is consumed and has reward "0".
     * For example, payload "T1" with status 1, consumed and reward "0" removes T1 and its purchase
     * and returns null. Otherwise the purchase is stored or rebound and a task is built.
     */
    private DeliverTask buildDeliverTask(final StorePurchaseData storePurchaseData,
                                         TaskFactory factory) {
        String transId = storePurchaseData.getDeveloperPayload();

        String orderId = storePurchaseData.getOrderId();

        OrderInfo orderInfo;
        if (StringUtils.isNotEmpty(transId)) {
            orderInfo = getOrderInfoByTransId(transId);
        } else {
            orderInfo = fixMissingDeveloperPayload(storePurchaseData);
            // Re-read after recovery, so the removal and the rebind below use the recovered
            // transId.
            transId = storePurchaseData.getDeveloperPayload();
        }
        if (StringUtils.isNotEmpty(storePurchaseData.getDeveloperPayload())) {
            final OrderInfo fixOrderInfo;
            if (orderInfo == null) {
                orderInfo = new OrderInfo();
                orderInfo.setTransId(storePurchaseData.getDeveloperPayload());
                orderInfo.setTimestamp(storePurchaseData.getTimestamp());
                orderInfo.setPlatform(storePurchaseData.getPlatform());
                fixOrderInfo = orderInfo;
                saveOrderInfoIfNeed(fixOrderInfo);
            } else if (!orderInfo.isComplete()) {
                orderInfo.setTransId(storePurchaseData.getDeveloperPayload());
                orderInfo.setTimestamp(storePurchaseData.getTimestamp());
                orderInfo.setPlatform(storePurchaseData.getPlatform());
                fixOrderInfo = orderInfo;
                updateOrderInfoSync(fixOrderInfo);
            }
        }

        DeliverTask deliverTask = null;
        if (orderInfo != null && orderInfo.getStatus() >= 1) {
            LogHelper.w(TAG, "order already deliver!!!orderInfo:" + StringUtils.toJson(orderInfo));
            if (storePurchaseData.isConsumed() && "0".equals(orderInfo.getReward())) {
                LogHelper.d(TAG, "clear invalid info!!!");
                removeOrderAndDataSync(transId, orderId);
            }
            return deliverTask;
        }

        if (isPendingOrderExpired(storePurchaseData)) {
            LogHelper.i(TAG, "pending order is expired!!");
        }

        // Stores the purchase when the db lacks it; otherwise it rebinds the payload, which also
        // covers a payload that was just recovered.
        if (ResupplyDbHelper.queryPurchase(dbHelper, orderId) == null) {
            ResupplyDbHelper.savePurchase(dbHelper, storePurchaseData);
        }else if (StringUtils.isNotEmpty(transId)){
            bindDeveloperPayload(orderId, transId);
        }

        ResupplyInfo resupplyInfo = new ResupplyInfo(orderInfo, storePurchaseData);
        if (factory != null) {
            deliverTask = factory.create(storePurchaseData.getOrderId(), resupplyInfo);
        }
        if (deliverTask == null) {
            deliverTask = DEFAULT_FACTORY.create(storePurchaseData.getOrderId(), resupplyInfo);
        }
        return deliverTask;
    }

    private void updateOrderInfoSync(OrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderInfoSync orderInfo=" + orderInfo);
        if (!isOrderInfoValid(orderInfo)) {
            return;
        }
        putOrderInfoInMemory(orderInfo);
        ResupplyDbHelper.updateOrder(dbHelper, orderInfo);
    }

    /**
     * Expects a non-null order; callers pass only orders they have already checked.
     */
    private boolean hasValidProductDetails(OrderInfo orderInfo) {
        return orderInfo.getProductDetails() != null
                && orderInfo.getProductDetails().isValid();
    }

    /**
     * @param storePurchaseData StorePurchaseData
     * @param dispatch 是否是启动立即执行所有的任务
     */
    public void addTaskBatch(List<StorePurchaseData> storePurchaseData,  boolean dispatch) {
        addTaskBatchWithFactory(storePurchaseData, dispatch, null);
    }

    public void addTaskBatch(List<StorePurchaseData> storePurchaseData) {
        addTaskBatch(storePurchaseData, true);
    }


    /**
     * Saves the purchases not yet in memory, iterating from the last to the first, then restores
     * tasks for all purchases with the given factory. Purchases whose equal tasks are already
     * queued keep those tasks. With dispatch true, the deque is drained on the executor thread.
     */
    public void addTaskBatchWithFactory(final List<StorePurchaseData> storePurchaseDataList,
                                        final boolean dispatch,
                                        final TaskFactory factory) {
        LogHelper.d(TAG, "addTaskBatch storePurchaseDataList=" + storePurchaseDataList
                + " dispatch=" + (dispatch ? 1 : 0) + " factory=" + factory);
        if (storePurchaseDataList == null || storePurchaseDataList.isEmpty()) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (int i = storePurchaseDataList.size() - 1; i >= 0; i--) {
                    StorePurchaseData storePurchaseData = storePurchaseDataList.get(i);
                    if (!purchaseDataMap.containsKey(storePurchaseData.getOrderId())) {
                        savePurchaseDataSync(storePurchaseData);
                    }
                }
                restorePendingTasks(factory);
                if (dispatch) {
                    dispatchNextTask();
                }
            }
        };
        executor.execute(runnable);
    }

    /**
     *  保存具体价格商品信息 和订单建立获取关联，
     */
    public void updateProductDetailsAsync(final String transId,
                                          final String productId,
                                          final String localMoney,
                                          final String localCurrency) {
        LogHelper.d(TAG, "updateProductDetailsAsync transId=" + transId
                + " productId=" + productId
                + " localMoney=" + localMoney
                + " localCurrency=" + localCurrency);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ResupplyDbHelper.saveTransaction(dbHelper, transId, productId, localMoney, localCurrency);
            }
        });
    }

    /**
     * 获取订单信息
     */
    public OrderInfo getOrderInfoByTransId(String transId) {
        LogHelper.d(TAG, "getOrderInfoByTransId transId=" + transId);
        if (StringUtils.isEmpty(transId)) {
            return null;
        }
        if(orderInfoMap.get(transId)!=null){
            return orderInfoMap.get(transId);
        }
        return ResupplyDbHelper.queryOrder(dbHelper, transId);
    }


    /**
     * The db update runs even when the order id is not in memory.
     */
    private void updateConsumeStatusSync(String orderId, int consumeStatus) {
        LogHelper.d(TAG, "updateConsumeStatusSync gpOrderId=" + orderId
                + " consumeStatus=" + consumeStatus);
        if (StringUtils.isEmpty(orderId)) {
            return;
        }
        if (purchaseDataMap.get(orderId) != null) {
            purchaseDataMap.get(orderId).setConsumeStatus(consumeStatus);
        }
        ResupplyDbHelper.updateGpStatus(dbHelper, orderId, consumeStatus);
    }


    public void updateOrderStatus(final String transId, final int orderStatus) {
        LogHelper.d(TAG, "updateOrderStatus transId=" + transId
                + " status=" + orderStatus);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                updateOrderStatusSync(transId, orderStatus);
            }
        });
    }


    public void removeOrderAndPurchaseData(String transId, String orderId) {
        final String fixTransId = transId;
        final String fixOrderId = orderId;
        LogHelper.d(TAG, "removeOrderAndPurData developerPayload=" + fixTransId + " gpOrderId=" + fixOrderId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                removeOrderAndDataSync(fixTransId, fixOrderId);
            }
        });
    }


    /**
     * A null purchase is reported as cancelled at once. In the prompt, confirm queues a priority
     * retry, error reports onResupplyFailure with the exception message and no info, and cancel
     * notifies no one.
     */
    public void showResupplyDialog(final Activity activity,
                                      final StorePurchaseData storePurchaseData,
                                      final ResupplyContactCallback<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "showResupplyDialog activity=" + activity
                + " storePurchaseData=" + storePurchaseData
                + " contactServiceAction=" + contactServiceAction);
        if (storePurchaseData == null) {
            if (contactServiceAction != null) {
                contactServiceAction.onResupplyCancel();
            }
            return;
        }

        ResupplyHelper.asyncPurchaseResupplyCallback(activity, new ResupplyErrorCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                addResupplyTask(activity, storePurchaseData, contactServiceAction);
            }

            @Override
            public void onError(Exception e) {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(e.getMessage(), null);
                }
            }
        });
    }


    /**
     * 进服时，若队列中有待补单任务则开始派发
     */
    public void checkResupply(final Activity activity) {
        LogHelper.d(TAG, "checkResupply activity=" + activity);
        if (isDeliverQueueEmpty()) {
            return;
        }
        scheduleDispatch();
    }

    /**
     * Runs the task synchronously on the current thread and writes the result code into the
     * order's status. Data means success handling. A failure is either requeued at the tail while
     * needRetry() holds and fewer than 2 attempts were made, or its new status is written. For
     * example, code 10001 with no data after one attempt sets status 0 and requeues the task. The
     * callback is posted to the UI thread, and then the next task is dispatched.
     */
    private void runDeliverTask(final DeliverTask deliverTask) {
        LogHelper.d(TAG, "reDeliver task=" + deliverTask);
        final DeliverTask fixDeliverTask = deliverTask;
        runningTasks.add(deliverTask);

        final ResupplyResult result = deliverTask.run(getPurchaseHandler(resolveOrderStatus
                (deliverTask.getResupplyInfo().getOrderInfo(), deliverTask.getResupplyInfo().getStorePurchaseData())));

        runningTasks.remove(deliverTask);
        applyServerResult(result, fixDeliverTask.getResupplyInfo().getOrderInfo());
        if (result.hasData()) {
            handleResupplySuccess(result, fixDeliverTask.getResupplyInfo());
        } else {
            if (deliverTask.needRetry()
                    && deliverTask.getResupplyTime() < MAX_RETRY_TIMES) {
                deliverQueue.offerLast(deliverTask);
            } else {
                updateOrderStatusSync(deliverTask.getResupplyInfo().getStorePurchaseData().getDeveloperPayload(),
                        fixDeliverTask.getResupplyInfo().getOrderInfo().getStatus());
            }
        }

        if (deliverTask.getResupplyCallback() != null) {
            final ResupplyCallback resupplyCallback = deliverTask.getResupplyCallback();
            TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result.hasData()) {
                        resupplyCallback.onResupplySuccess(result.getData(), deliverTask.getResupplyInfo());
                    } else {
                        resupplyCallback.onResupplyFailure(result.getMsg(), deliverTask.getResupplyInfo());
                    }
                }
            });
        }
        dispatchNextTask();
    }

    /**
     * @param storePurchaseData 需要补全 developerPayload 的购买数据
     * @return 修改成功返回true 否则返回false
     */
    public boolean ensureDeveloperPayload(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "setDeveloperPayload storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null
                || StringUtils.isNotEmpty(storePurchaseData.getDeveloperPayload())) {
            return false;
        }
        return fixMissingDeveloperPayload(storePurchaseData) != null;
    }


    public void updateConsumeStatus(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "updateConsumeStatus storePurchaseData=" + storePurchaseData);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                updateConsumeStatusSync(storePurchaseData);
            }
        });
    }

    /**
     * Only purchases already in memory are updated; unknown order ids are skipped, unlike the
     * single-purchase variant, which saves them.
     */
    private void updateConsumeStatusBatchSync(List<StorePurchaseData> storePurchaseDataList) {
        LogHelper.d(TAG, "updateConsumeStatusBatchSync storePurchaseDataList="
                + storePurchaseDataList);
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) {
            return;
        }
        for (StorePurchaseData data : storePurchaseDataList) {
            if (purchaseDataMap.get(data.getOrderId()) != null) {
                updateConsumeStatusSync(data.getOrderId(), data.getConsumeStatus());
            }
        }
    }

    public void updateConsumeStatusBatch(List<StorePurchaseData> storePurchaseDataList) {
        LogHelper.d(TAG, "updateConsumeStatusBatch storePurchaseDataList="
                + storePurchaseDataList);
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) {
            return;
        }
        final List<StorePurchaseData> fixList = storePurchaseDataList;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                updateConsumeStatusBatchSync(fixList);
            }
        });
    }

    /**
     * 更新订单对应的角色信息
     * @param orderInfo orderInfo
     * @param roleInfo roleInfo
     * @param userId userId
     * @param loginAccount loginAccount
     */
    public void updateRoleInfo(final OrderInfo orderInfo, RoleData roleInfo, String userId, String loginAccount) {
        if (orderInfo == null || roleInfo == null || roleInfo.isEmpty() ) {
            return;
        }
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(loginAccount)) {
            return;
        }
        if (!(StringUtils.isEmpty(orderInfo.getServerId())
                || StringUtils.isEmpty(orderInfo.getRoleId()) )){
            return;
        }
        orderInfo.setServerId(roleInfo.getServerId());
        orderInfo.setRoleId(roleInfo.getRoleId());
        orderInfo.setRoleName(roleInfo.getRoleName());
        orderInfo.setRoleLevel(roleInfo.getRoleLevel());
        orderInfo.setUserId(userId);
        orderInfo.setLoginAccount(loginAccount);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                updateOrderRoleInfoSync(orderInfo);
            }
        });

    }



    /**
     * Writes the order kept in memory for transId to the db (inserting it if it is not there
     * yet), so what a purchase flow changed on it before it stopped is kept for a later resupply.
     */
    public void syncOrderByTransId(final String transId) {
        LogHelper.d(TAG, "syncOrderByTransId transId=" + transId);
        if (StringUtils.isEmpty(transId)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                OrderInfo orderInfo = orderInfoMap.get(transId);
                if (orderInfo == null) {
                    return;
                }
                // False means a row already exists, so the cached order is written as an update;
                // updateOrderInfoSync skips incomplete orders.
                if (!saveOrderInfoSync(orderInfo)) {
                    updateOrderInfoSync(orderInfo);
                }
            }
        });
    }

    /**
     * Runs on the executor and discards the returned list; the effect is the addTaskBatch it
     * queues, which dispatches.
     */
    public void checkPendingOrders() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                getUndeliveredOrderInfos();
            }
        });
    }

    /**
     * Links a retry task to the caller. A failure opens the contact dialog while the activity is
     * still reachable, and otherwise it is reported as a cancel; success and cancel are passed
     * straight through.
     */
    private class ResupplyCallbackWrapper implements ResupplyCallback<JSONObject> {

        private ResupplyContactCallback<JSONObject> contactServiceAction;
        private WeakReference<Activity> activityRef;


        public ResupplyCallbackWrapper(WeakReference<Activity> weakReference,
                                       ResupplyContactCallback<JSONObject> contactServiceAction) {
            this.contactServiceAction = contactServiceAction;
            this.activityRef = weakReference;
        }

        @Override
        public void onResupplyCancel() {
            if (contactServiceAction != null) {
                contactServiceAction.onResupplyCancel();
            }
        }

        @Override
        public void onResupplyFailure(String errorMsg, ResupplyInfo resupplyInfo) {
            if (activityRef.get() != null) {
                showRemindDialog(activityRef.get(), errorMsg, resupplyInfo, contactServiceAction);
            } else {
                onResupplyCancel();
            }
        }

        @Override
        public void onResupplySuccess(JSONObject content, ResupplyInfo resupplyInfo) {
            if (contactServiceAction != null) {
                contactServiceAction.onResupplySuccess(content, resupplyInfo);
            }
        }
    }
}
