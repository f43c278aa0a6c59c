/*
 * Caches request events of a given type in a local table and uploads them as one batch when the
 * network allows. When leisure mode is on, init creates the DAO. A background task then loads the
 * pending count, tries an upload, purges uploaded rows and registers a listener that retries on
 * every reconnect. saveEntry bumps the shared unconsumedCount and inserts off the caller's thread.
 * An upload reads the pending rows, joins, compresses and encodes them, sends them through
 * DataReportRequester, and on success marks exactly those timestamps consumed. Until such an init
 * has run, saveEntry and reportPendingEntries do nothing.
 */
package com.lanrato.riversdk.core.datastore;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.EncodeUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CompressUtils;
import com.lanrato.riversdk.common.utils.NetworkUtil;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.firebase.AppInstanceIdHelper;
import com.lanrato.riversdk.core.login.cache.LoginCacheManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkStateManager;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * DatastorePlugin，数据存储
 * 负责存储启动和登录之后的部分事件，有三个主要作用。
 * 1.存储数据。
 * 2.实现网络改变监听，当检测到网络改变时，调用离线缓存数据接口。
 * 3.缓存数据，本地会缓存部分启动和登录之后的事件。分别是启动、登录、选角、选服。
 */
public class DatastorePlugin {
    private static final String TAG = "DatastorePlugin";
    /**
     * volatile keeps other threads from seeing a partly built instance through the double-checked
     * lock in getInstance.
     */
    private static volatile DatastorePlugin instance;
    private DatastoreDao dao;
    /**
     * This is set by init and stays null until then, which makes reportOfflineEntries return
     * early.
     */
    private DataReportRequester requestUtils;

    /**
     * 缓存的数据总量
     */
    private AtomicLong unconsumedCount = new AtomicLong(0);

    private DatastorePlugin() {
    }

    public static DatastorePlugin getInstance() {
        if (instance == null) {
            synchronized (DatastorePlugin.class) {
                if (instance == null) {
                    instance = new DatastorePlugin();
                }
            }
        }
        return instance;
    }

    /**
     * Seeds the counter from rows still at status 0 so an upload can happen right after init. A
     * count of 0 leaves the counter untouched and returns false.
     */
    private boolean loadUnconsumedCount() {
        if (null != dao) {
            long unconsumedCount = dao.getDataCountByStatus(0);
            if (unconsumedCount > 0) {
                this.unconsumedCount.set(unconsumedCount);
                LogHelper.i(TAG, "exist UnConsume Entries size:" + this.unconsumedCount.get());
                return true;
            }
        }
        return false;
    }

    /**
     * Sends all pending rows as one batch. The same map is later used to mark only those
     * timestamps consumed, so rows saved in the meantime stay pending.
     */
    private void reportOfflineEntries(Context context) {
        LogHelper.d(TAG, "reportBizEntries context=" + context);
        if (null == dao || null == requestUtils) {
            return;
        }

        // 获取未被消耗的离线日志
        final Map<String, String> bizDataEntries = getPendingEntries();
        // 处理离线日志
        TaskExecutor taskExecutor = TaskExecutor.getInstance();
        Future<String> future = taskExecutor.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return encodeEntries(bizDataEntries);
            }
        }, null);

        String reportDatum = null;
        try {
            // This blocks the calling thread for up to 3 seconds. A timeout or a failure in
            // encoding leaves reportDatum null, the task is not cancelled, and nothing is sent or
            // marked.
            reportDatum = future.get(3000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | CancellationException e) {
            LogHelper.exception(TAG, e);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }
        // An empty table also ends here: getPendingEntries gives null, encodeEntries throws on it,
        // and future.get surfaces that as an exception.
        if (null == reportDatum) {
            return;
        }

        requestUtils.sendOfflineReport(context, reportDatum, new RequestCallback<String>() {

            // onError and onFailure leave the rows at status 0 and the counter unchanged, so the
            // same rows go out again on the next reportPendingEntries.
            @Override
            public void onError(int errCode, String errorMsg) {
                LogHelper.i(TAG, "reportOfflineDatum onError errorMsg:" + errorMsg);
            }

            // The marking is posted to the executor, so the callback thread does no database work.
            @Override
            public void onSuccess(int responseCode, String data) {
                LogHelper.i(TAG, "reportOfflineDatum onSuccess,then update datastore");
                // 异步更新已经提交的离线日志的状态
                updateConsumeStatusAsync(bizDataEntries);
            }

            @Override
            public void onFailure(int errCode, String errorMsg) {

            }
        });
    }

    /**
     * This must run before saveEntry or any upload can do anything. Leisure mode is checked only
     * here, so turning it on later needs another init call.
     */
    public void init(final Context context, DataReportRequester requestUtils) {
        LogHelper.d(TAG, "init context=" + context + " requestUtils=" + requestUtils);
        // 未开启闲时模式时不启用
        if (!LoginCacheManager.INSTANCE.isOpenLeisureMode()) {
            return;
        }
        dao = new DatastoreDao(context);
        this.requestUtils = requestUtils;
        // 加载缓存的日志数量
        // 一次性启动离线日志上传
        // 一次性的删除已经被消耗的日志
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Order matters here: the count must be loaded first, because reportPendingEntries
                // returns early while it is 0.
                loadUnconsumedCount();
                reportPendingEntries(context);
                // This posts a separate task that removes only the rows already at status 1 when
                // it runs. Rows marked later stay until init triggers it again.
                deleteConsumedEntries();

                // 维护观察网络连接状态
                NetworkStateManager.getInstance().registerListener(new NetworkConnectionListener());
            }
        });
    }

    /**
     * The count is bumped before the insert task runs, so it can exceed the real row count, for
     * example when an insert is ignored or fails. It only gates reportPendingEntries, so a high
     * count just costs a query that finds fewer rows.
     */
    public void saveEntry(String type, RequestEntity requestEntity) {
        if (null == dao) {
            return;
        }
        if (null == requestEntity) {
            return;
        }

        LogHelper.d(TAG, "saveBizDataSync type:" + type + " uniqueId:" + requestEntity.getValue("timeStamp"));
        // 记录缓存起来的离线日志的数量
        unconsumedCount.incrementAndGet();
        // 保存启动登录日志
        final DataEntry entry = buildDataEntry(type, requestEntity);
        // The DataEntry, including its data string, is built on the caller's thread, so later
        // changes to requestEntity do not reach the stored row.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                persistEntry(entry);
            }
        });
    }

    private void persistEntry(DataEntry dataEntry) {
        if (null != dao) {
            dao.insertEntry(dataEntry);
        }
    }

    private DataEntry buildDataEntry(String type, RequestEntity requestEntity) {
        // The type is added to requestEntity itself before serializing, so the stored data string
        // carries it and the caller's object keeps the extra key.
        requestEntity.put("type", type);
        String data = requestEntity.toString();
        DataEntry bizDataEntry = new DataEntry();
        bizDataEntry.setEventType(type);
        bizDataEntry.setTimestamp(requestEntity.getValue("timeStamp"));
        bizDataEntry.setUserId(requestEntity.getValue("uid"));
        bizDataEntry.setServerId(requestEntity.getValue("gameServerId"));
        bizDataEntry.setRoleId(requestEntity.getValue("roleId"));
        bizDataEntry.setData(data);
        bizDataEntry.setEventType(type);
        return bizDataEntry;
    }


    /**
     * 有网络的环境下，若有未被处理的离线日志，则进行处理
     */
    public void reportPendingEntries(Context context) {
        LogHelper.d(TAG, "checkNetReportEntries context=" + context);
        // Both conditions must hold: the network is available and the counter is positive. This is
        // called from init's task and from every reconnect.
        if (!NetworkUtil.isNetworkAvailable(context) || unconsumedCount.get() <= 0) {
            return;
        }
        LogHelper.i(TAG, "checkNetReportEntries has offline Datum need report");
        reportOfflineEntries(context);
    }


    /**
     * 更新离线日志的状态为已提交
     */
    private void updateConsumeStatus(Map<String, String> consumedDatum) {
        // This runs on the executor after a successful upload and receives the map that was sent.
        if (null == dao || null == consumedDatum) {
            return;
        }
        if (consumedDatum.size() <= 0) {
            return;
        }
        LogHelper.d(TAG, "updateBizEntriesConsumeStatusSync consumedDatum size:" + consumedDatum.size());
        // Each key marks every row with that timestamp, in one transaction per key.
        for (Map.Entry<String, String> entry : consumedDatum.entrySet()) {
            String timeStamp = entry.getKey();
            dao.updateEntryStatus(timeStamp);
        }
        // Lowers the counter by the number of keys sent; for example, 5 pending and 3 sent leaves
        // 2. A timestamp shared by several rows counts only once here.
        long count = unconsumedCount.get();
        unconsumedCount.set(count - consumedDatum.size());
    }

    private String encodeEntries(Map<String, String> dataEntries) {
        StringBuilder dataSb = new StringBuilder();
        // Each data string is followed by the platform line separator, so values A and B become A,
        // separator, B, separator. The whole text is then compressed and encoded into one string
        // for sendOfflineReport.
        for (Map.Entry<String, String> entry : dataEntries.entrySet()) {
            dataSb.append(entry.getValue());
            dataSb.append(System.getProperty("line.separator"));
        }
        LogHelper.w(TAG, "encodeBizDatum reportData before compress size:" + dataSb.length());
        return EncodeUtils.encode(CompressUtils.compress(dataSb.toString()));
    }

    /**
     * 获取未被消耗的日志，没有时返回null
     */
    private Map<String, String> getPendingEntries() {
        // dao.getDataEntries gives an empty map rather than null, and that empty map is turned
        // into null here.
        Map<String, String> datum = dao.getDataEntries();
        if (null == datum || datum.size() == 0) {
            LogHelper.d(TAG, "reportBizEntries-bizDataEntries empty, break func");
            return null;
        }
        return datum;
    }

    /**
     * 删除已经被消耗的日志
     */
    private void deleteConsumedEntries() {
        // This runs on the executor. Status 1 means the rows have already been uploaded and
        // marked.
        if (null == dao) {
            return;
        }
        // 删除已经消耗的日志
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogHelper.i(TAG, "execute delConsumedBizEntriesSync");
                dao.deleteEntriesByStatus(1);
            }
        });
    }

    /**
     * 异步更新离线日志的状态为已提交
     */
    private void updateConsumeStatusAsync(final Map<String, String> consumedDatum) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateConsumeStatus(consumedDatum);
            }
        });
    }

    /**
     * 初始化 firebase
     */
    private void initFirebase(Context context) {
        // This is called on every reconnect, so the instance id is reported again each time the
        // network comes back.
        AppInstanceIdHelper.reportInstanceId(context);
    }

    /**
     * One listener is registered per init call, and each onConnected retries the upload.
     */
    private class NetworkConnectionListener implements NetworkStateManager.NetworkStateListener {

        @Override
        public void onConnected() {
            LogHelper.d(TAG, "DatastoreNetworkListener onConnected");
            // 有网时提交被缓存住的离线日志，并且初始化 firebase
            Context ctx = RiverSDKApplicationProxy.getContext();
            reportPendingEntries(ctx);
            initFirebase(ctx);
        }

        @Override
        public void onDisconnected() {

        }
    }
}
