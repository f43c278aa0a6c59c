/*
 * Static entry point that lets SDK code read and write connection statistics without holding a
 * DAO. init must run first: before it, the write methods return without doing anything and the
 * read returns an empty list. Writes are posted to TaskExecutor so they leave the calling thread,
 * while getAllConnectInfo queries on the caller's thread.
 */
package com.lanrato.riversdk.db;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;

import java.util.ArrayList;
import java.util.List;

public class DnsQueryManager {

    /**
     * Set only by init and read both by the static methods and by the tasks they post when those
     * tasks run.
     */
    private static DnsDaoImpl dao;

    /**
     * 初始化DnsDAO接口实现
     *
     * @param applicationContext
     */
    public static void init(Context applicationContext) {
        LogHelper.d("QueryManager", "init applicationContext=" + applicationContext);
        dao = new DnsDaoImpl(applicationContext);
    }

    public static void insertConnectInfoAsync(final ConnectInfo connectInfo) {
        LogHelper.d("QueryManager", "insertIPConnectInfoAsync ipConnectInfo=" + connectInfo);
        if (connectInfo != null && dao != null) {
            // Only entries that pass isValid are stored; others are dropped without logging.
            if (connectInfo.isValid()) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (dao == null) {
                            return;
                        }
                        // Acts as an upsert keyed by hostname, IP and date.
                        ConnectInfo localConnectInfo = dao.queryConnectInfo(connectInfo.getHostname(), connectInfo.getIp(), connectInfo.getDate());
                        if (localConnectInfo == null) {
                            dao.insertConnectInfo(connectInfo);
                        } else {
                            // Updates only when the incoming success or error count is higher, so
                            // an older or equal snapshot never overwrites stored data; for
                            // example, stored 3 successes and 1 error with incoming 3 and 2
                            // updates, while incoming 2 and 1 is skipped.
                            if (localConnectInfo.getSuccCount() < connectInfo.getSuccCount() || localConnectInfo.getErrorCount() < connectInfo.getErrorCount()) {
                                dao.updateConnectInfo(connectInfo);
                            }
                        }

                    }
                };
                TaskExecutor.getInstance().execute(runnable);
            }
        }
    }

    public static void updateConnectInfoAsync(final ConnectInfo connectInfo) {
        LogHelper.d("QueryManager", "updateIPConnectInfoAsync ipConnectInfo=" + connectInfo);

        if (connectInfo != null && dao != null) {
            if (connectInfo.isValid()) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (dao != null) {
                            // No existence check is made, so an entry without a stored row is not
                            // inserted here.
                            dao.updateConnectInfo(connectInfo);
                        }
                    }
                };
                TaskExecutor.getInstance().execute(runnable);
            }
        }
    }

    /**
     * Runs the query on the calling thread; an empty startDate returns every row.
     */
    public static List<ConnectInfo> getAllConnectInfo(String startDate) {
        LogHelper.d("QueryManager", "getAllConnectInfo date=" + startDate);

        if (dao == null) {
            return new ArrayList<>();
        }
        return dao.queryConnectInfos(startDate);
    }

    public static void deleteTableAsync() {
        LogHelper.d("QueryManager", "deleteTableAsync");

        if (dao == null) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (dao != null) {
                    dao.deleteAllConnectInfos();
                }
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }

    public static void clearExpiredConnectInfoAsync(final String beforeDate) {
        LogHelper.d("QueryManager", "clearExpiredConnectInfoAsync beforeDate=" + beforeDate);

        // Empty dates are rejected before any task is posted.
        if (StringUtils.isEmpty(beforeDate)) {
            return;
        }

        if (dao == null) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (dao != null) {
                    dao.deleteConnectInfosBefore(beforeDate);
                }
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }
}
